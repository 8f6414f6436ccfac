package com.vk.unity;

import android.app.Application;

import com.vk.sdk.VKSdk;

/**
 * The app's Application: the VK SDK must first be initialised from here before VKLoginActivity
 * initialises it again with its own settings.
 */
public class VKApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        VKSdk.initialize(this);
    }
}
