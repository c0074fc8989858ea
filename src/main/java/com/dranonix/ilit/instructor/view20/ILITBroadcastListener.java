/*
 * Callbacks a listener gets when a broadcast begins and when it ends.
 */
package com.dranonix.ilit.instructor.view20;

public interface ILITBroadcastListener {
    void onBroadcastStart();

    void onBroadcastStop();
}
