/*
 * Width and height of the player, nested inside the availability response.
 */
package ru.brinobex.videooffer.net.model;

public class PlayerSize {
    public int width;
    public int height;
}
