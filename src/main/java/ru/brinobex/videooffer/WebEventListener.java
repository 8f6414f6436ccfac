package ru.brinobex.videooffer;

public interface WebEventListener {
    /**
     * Receives every raw JSON event string from the ad page, after the built-in handling.
     */
    void onEvent(String data);
}
