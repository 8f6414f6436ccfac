/*
 * Returning true from onClose keeps the ad shown; false lets it hide.
 */
package ru.brinobex.videooffer;

public interface OnCloseListener {
    boolean onClose();
}
