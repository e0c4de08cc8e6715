/*
 * Callback that receives the new state as an int when notified.
 */
package com.soltarel.linker;

public interface OnStateListener {
        public void OnStateChanged(int newState);
}
