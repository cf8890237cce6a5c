// Stand-in for the Alibaba Wukong IM SDK's com.alibaba.wukong.im.IMEngine: no IM server is reached;
// it only holds the sign-in service.
package com.alibaba.wukong.im;

import android.content.Context;

import com.alibaba.wukong.auth.AuthService;

/**
 * Entry point of the IM services. launch must run before getIMService.
 */
public class IMEngine {

    private static AuthService authService = null;

    /**
     * There are no user features to switch in this stand-in.
     */
    public static void setUserAvailable(boolean available) {
    }

    /**
     * Starts the engine for this process with a sign-in service that is not yet signed in.
     */
    public static void launch(Context context) {
        authService = new AuthService();
    }

    /**
     * The service of the given class; AuthService is the only one.
     */
    public static <T> T getIMService(Class<T> serviceClass) {
        return serviceClass.cast(authService);
    }
}
