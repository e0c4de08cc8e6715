package com.soltarel.linker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
