/*
 * Holds the check.php answer, mapped field by field from the response.
 */
package ru.brinobex.videooffer.net.model;

public class Available {
    public Boolean videoAvailable;
    public String playerURL;
    public PlayerSize playerSize;
    public int cost;
}
