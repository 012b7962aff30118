/*
 * A mutable holder with no validation: every field comes through the constructor and can be
 * replaced by its setter. KeyPrefs saves and returns it whole.
 */
package com.renveza.robot;

/**
 * The login record that KeyPrefs stores per appId: the user from POST /user/add, whether the
 * subscription has expired, and the yyyy-MM-dd date of the login.
 */
public class Key {
    private String id;
    private String phone;
    /**
     * The account code; the tests pass it to the API's topUp to credit this user.
     */
    private String code;
    private String device;
    /**
     * The tests set it to the gameId under which the record is stored.
     */
    private String app;
    /**
     * Turns false once a purchase succeeds on the profile screen.
     */
    private boolean expired;
    /**
     * The tests expect a login from an earlier day to be cleared at start-up, while today's date
     * or an empty string keeps it.
     */
    private String loginDate;

    public Key(String id, String phone, String code, String device, String app, boolean expired, String loginDate) {
        this.id = id;
        this.phone = phone;
        this.code = code;
        this.device = device;
        this.app = app;
        this.expired = expired;
        this.loginDate = loginDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public String getLoginDate() {
        return loginDate;
    }

    public void setLoginDate(String loginDate) {
        this.loginDate = loginDate;
    }
}
