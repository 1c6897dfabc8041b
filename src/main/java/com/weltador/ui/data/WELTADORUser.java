/*
 * Holds the app ids from init and, once a login succeeds, the account's name, session id, phone,
 * real-name state and card id. Each string field starts as "", so a getter returns null only after
 * null has been set. The class is Serializable with a fixed serialVersionUID, so serialized copies
 * stay readable while fields are added.
 */
package com.weltador.ui.data;

import java.io.Serializable;

/**
 * The player as the SDK knows them: the app's ids and, after a login, the account.
 */
public class WELTADORUser implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appId = "";
    private String appKey = "";
    private String channel = "";
    private String platform = "";
    private String version = "";
    /**
     * The account name; after an SMS login it is the phone number itself, as the tests check.
     */
    private String uName = "";
    private String ssid = "";
    private boolean switchFlag;
    private String phoneNum = "";
    /**
     * Holds "0" before the real-name check passes and "1" after it, as the login callback sees it
     * in the tests.
     */
    private String realName = "";
    private String autoReg = "";
    /**
     * The ID card number accepted by the real-name check; it stays on the user for later logins.
     */
    private String cardid = "";
    private String pi = "";

    public WELTADORUser() {
    }

    /**
     * version and pi are not among the arguments, so they keep "" until their setters run.
     */
    public WELTADORUser(String appId, String appKey, String channel, String platform, String uName, String ssid,
                        boolean switchFlag, String phoneNum, String realName, String autoReg, String cardid) {
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
        this.platform = platform;
        this.uName = uName;
        this.ssid = ssid;
        this.switchFlag = switchFlag;
        this.phoneNum = phoneNum;
        this.realName = realName;
        this.autoReg = autoReg;
        this.cardid = cardid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUName() {
        return uName;
    }

    public void setUName(String uName) {
        this.uName = uName;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    /**
     * Has no setter; only the long constructor gives it a value, otherwise it is false.
     */
    public boolean getSwitchFlag() {
        return switchFlag;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAutoReg() {
        return autoReg;
    }

    public void setAutoReg(String autoReg) {
        this.autoReg = autoReg;
    }

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }
}
