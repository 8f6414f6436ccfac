/*
 * Target of Gson parsing in onEvent: event holds the name, which is compared against these
 * constants.
 */
package unity.pfads.com.brinobex;

public class WebEvent {
    public String event;
    public static final String ON_PLAY_START = "onPlayStart";
    public static final String ON_PLAY_COMPLETE = "onPlayComplete";
    public static final String ON_OFFER_COMPLETE = "onOfferComplete";
    public static final String ON_CAN_CLOSE = "onCanClose";
    public static final String ON_ERROR = "onError";
}
