/*
 * Gson target for a page event; only its event name is read.
 */
package ru.brinobex.videooffer;

class JavaScripEvent {
    public String event;

    public JavaScripEvent() {
    }
}
