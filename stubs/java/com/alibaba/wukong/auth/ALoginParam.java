// Stand-in for the Alibaba Wukong IM SDK's com.alibaba.wukong.auth.ALoginParam.
package com.alibaba.wukong.auth;

/**
 * The signed IM sign-in the app server hands out (its "imSignModel").
 */
public class ALoginParam {
    public String domain;
    public String nonce;
    public long timestamp;
    public String signature;
    public long openId;
}
