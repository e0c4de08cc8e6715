/*
 * Callback that receives the current time as an int on each call.
 */
package com.soltarel.linker;

public interface OnTimerListener {
	public void onTimer(int currentTime);
}
