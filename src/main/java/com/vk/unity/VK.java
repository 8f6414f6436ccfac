package com.vk.unity;

import android.content.res.Resources;

/**
 * What VKLoginActivity learns about the app and the signed-in user.
 */
public class VK {
    public static String packName;
    public static Resources mApkResources;
    public static int appID;
    public static boolean isPayments;
    public static String userID;
}
