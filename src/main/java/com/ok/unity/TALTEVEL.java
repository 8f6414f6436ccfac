package com.ok.unity;

import com.unity3d.player.UnityPlayer;

/**
 * State shared with the Unity object TALTEVEL. Unity sets appID and pubKey before it starts
 * OKLoginActivity; the setters push a value back to the Unity object.
 */
public class TALTEVEL {
    public static String appID = "";
    public static String pubKey = "";
    public static boolean isInit;
    public static boolean globalStop;

    public static void SetGlobalStop(String value) {
        UnityPlayer.UnitySendMessage("TALTEVEL", "SetGlobalStop", value);
    }

    public static void SetIsInit(String value) {
        UnityPlayer.UnitySendMessage("TALTEVEL", "SetIsInit", value);
    }
}
