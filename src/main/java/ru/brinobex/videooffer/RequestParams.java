/*
 * Carries the user and device values handed to NetProvider. Builder gathers device data from a
 * Context and starts each caller-supplied field at an undefined marker. build throws until
 * socialId, appId, uid, sex, country, city, age and autoPlay have all been set. The
 * package-private constructor gives defaults only, and instances are read through getters.
 */
package ru.brinobex.videooffer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

public class RequestParams {

    private String platform;
    private String sdkVersion;
    private String socialId;
    private String appId;
    private String uid;
    private String sex;
    private String country;
    private String city;
    private String age;
    private int autoPlay;
    private int width;
    private int height;
    private String bundleId;
    private String manufacturer;
    private String model;
    private String platformVersion;
    private String androidId;
    private String connectionType;

    /**
     * Used by BrinobexVideoOffer.init(Context): social and user strings are empty, uid and age are
     * null, size and autoPlay are zero, and device and connection fields stay null.
     */
    RequestParams() {
        platform = "ANDROID";
        sdkVersion = "0.1";
        socialId = "";
        appId = "";
        uid = null;
        sex = "";
        country = "";
        city = "";
        age = null;
        width = 0;
        height = 0;
    }

    public String getSocialId() {
        return socialId;
    }

    /**
     * Typed as Object although the stored value is a String; getSex and getCountry do the same.
     */
    public Object getAppId() {
        return appId;
    }

    public String getUid() {
        return uid;
    }

    public Object getSex() {
        return sex;
    }

    public Object getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getAge() {
        return age;
    }

    public int getAutoPlay() {
        return autoPlay;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPlatformVersion() {
        return platformVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public static class Builder {

        /**
         * A field holding this text counts as unset, even when a caller passes the literal string
         * undefine.
         */
        public static final String UNDEFINE_STRING = "undefine";
        /**
         * Compared with equals in hasUndefine, so a real age of -1 also counts as unset.
         */
        public static final Integer UNDEFINE_INT = -1;
        private String socialId;
        private String appId;
        private String uid;
        private String sex;
        private String country;
        private String city;
        private Integer age;
        private String platform;
        private String bundleId;
        private Integer autoPlay;
        private String manufacturer;
        private String model;
        private String platform_version;
        private String androidId;
        private String connectionType;
        private int width;
        private int height;

        /**
         * Device, screen and network values are read here, so they describe the moment the Builder
         * is created rather than when build runs.
         */
        public Builder(Context context) {
            platform = "ANDROID";

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            bundleId = context.getPackageName();
            manufacturer = android.os.Build.MANUFACTURER;
            model = android.os.Build.MODEL;
            platform_version = Build.VERSION.RELEASE;
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Left null, as a device field of plain construction, while no network is active.
            connectionType = activeNetwork != null ? activeNetwork.getTypeName() : null;

            width = metrics.widthPixels;
            height = metrics.heightPixels;

            socialId = UNDEFINE_STRING;
            appId = UNDEFINE_STRING;
            uid = UNDEFINE_STRING;
            sex = UNDEFINE_STRING;
            country = UNDEFINE_STRING;
            city = UNDEFINE_STRING;
            age = UNDEFINE_INT;
            autoPlay = UNDEFINE_INT;
        }

        public Builder setSocialId(String socialId) {
            this.socialId = socialId;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public Builder setSex(String sex) {
            this.sex = sex;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setCity(String city) {
            this.city = city;
            return this;
        }

        /**
         * Null counts as set because hasUndefine only compares with -1; build then stores the text
         * "null" via String.valueOf.
         */
        public Builder setAge(Integer age) {
            this.age = age;
            return this;
        }

        public Builder setAutoPlay(boolean autoPlay) {
            // Stored as 1 or 0, and either value replaces the -1 marker.
            this.autoPlay = autoPlay ? 1 : 0;
            return this;
        }

        public RequestParams build() throws RuntimeException{
            // Any required field still at its marker aborts the build; string setters given null
            // pass this check.
            if (hasUndefine()) {
                throw new RuntimeException(ExceptionStrings.UNDEFINED_PARAMETERS);
            }

            RequestParams requestParams = new RequestParams();
            requestParams.socialId = socialId;
            requestParams.appId = appId;
            requestParams.uid = uid;
            requestParams.sex = sex;
            requestParams.country = country;
            requestParams.city = city;
            // Age is stored as text, so 25 becomes "25".
            requestParams.age = String.valueOf(age);
            requestParams.width = width;
            requestParams.height = height;
            requestParams.autoPlay = autoPlay;
            requestParams.bundleId = bundleId;
            requestParams.platform = platform;
            requestParams.platformVersion = platform_version;
            requestParams.manufacturer = manufacturer;
            requestParams.model = model;
            requestParams.androidId = androidId;
            requestParams.connectionType = connectionType;

            return requestParams;
        }

        private boolean hasUndefine() {
            // Only caller-supplied fields are checked; device fields such as connectionType may be
            // null and still build.
            return UNDEFINE_STRING.equals(socialId) || UNDEFINE_STRING.equals(appId) || UNDEFINE_STRING.equals(sex) ||
                    UNDEFINE_STRING.equals(country) || UNDEFINE_STRING.equals(city) || UNDEFINE_STRING.equals(uid) ||
                    UNDEFINE_INT.equals(age) || UNDEFINE_INT.equals(autoPlay);
        }
    }
}
