package ru.brinobex.videooffer;

/**
 * Messages for the RuntimeExceptions thrown by BrinobexVideoOffer and RequestParams.Builder.
 */
class ExceptionStrings {
    public static final String NOT_AVAILABLE = "Not available video player!";
    public static final String NOT_INITIALIZATION = "Not called initialization method.";
    public static final String UNDEFINED_PARAMETERS = "Undefined some request parameters!";
}
