// Stand-in for the Alibaba Wukong IM SDK's com.alibaba.wukong.auth.AuthService: the sign-in is
// kept in memory, no IM server checks it.
package com.alibaba.wukong.auth;

/**
 * IM sign-in of this process.
 */
public class AuthService {

    private ALoginParam authInfo = null;

    /**
     * Signs in with param, replacing an earlier sign-in.
     */
    public void login(ALoginParam param) {
        authInfo = param;
    }

    /**
     * The param of the latest sign-in, or null before any.
     */
    public ALoginParam latestAuthInfo() {
        return authInfo;
    }
}
