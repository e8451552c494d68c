/*
 * Holds show-wide constants, taking the title, client key and project id from BuildConfig and
 * building the base web-service URL from fixed code and database version values.
 */
package com.jalralor.showcase.constant;

import android.text.TextUtils;

import com.jalralor.showcase.BuildConfig;

public class Defines {

    public static final String APP_TITLE = BuildConfig.TITLE;
    public static final String CLIENT_KEY_VALUE = BuildConfig.CLIENT_KEY;
    public static final String PROJECT_ID = BuildConfig.PROJECT_ID;
    public static final String DB_VERSION_VALUE = "1.1";
    public static final String CODE_VERSION_VALUE = "1.0";
    /**
     * The URL ends with an empty client_key parameter, so a key must be appended for the request
     * to carry one.
     */
    public static final String INITIAL_WEB_SERVICES = "https://s2.events-service.example/webservices/mobile/mobile_services_ios7.cfc?method=client_server&CODE_VERSION=" + CODE_VERSION_VALUE + "&DB_VERSION=" + DB_VERSION_VALUE + "&client_key=";


    /**
     * True when the build carries a non-empty client key.
     */
    public static boolean isClientApps() {
        return !TextUtils.isEmpty(CLIENT_KEY_VALUE);
    }

}
