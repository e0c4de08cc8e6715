// Stand-in for the WiEngine 2D engine (no drawing): engine dialog type, only used as a field type.
package com.wiyun.engine.dialog;

public class Dialog {
}
