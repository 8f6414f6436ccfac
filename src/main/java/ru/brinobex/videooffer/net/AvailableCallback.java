/*
 * Receives a yes-or-no answer on whether a video offer is ready.
 */
package ru.brinobex.videooffer.net;

public interface AvailableCallback {
    void onResult(boolean ready);
}
