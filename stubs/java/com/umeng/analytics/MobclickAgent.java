// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent: nothing is reported
// anywhere, the calls only let the app's screens run.
package com.umeng.analytics;

import android.content.Context;

/**
 * Analytics entry points the app calls. No statistics leave the device.
 */
public class MobclickAgent {

    public static void setSessionContinueMillis(long millis) {
    }

    /**
     * No online configuration is served, so there is nothing to fetch.
     */
    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }
}
