package com.urlabsent;

/**
 * The server's addresses. The server is a setting, the system property "absent.server", that
 * defaults to this machine.
 */
public class ConfigAbsent {
    public static final String SERVER_PROPERTY = "absent.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8765";

    private static ConfigAbsent instance = null;

    public static ConfigAbsent getInstance() {
        if (instance == null) {
            instance = new ConfigAbsent();
        }
        return instance;
    }

    private String server() {
        return System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public String getURL_PAY_LOG() {
        return server() + "/pay_log";
    }

    public String getURL_SEND_GAME_MESSAGE() {
        return server() + "/game_log";
    }

    public String getURL_AD_DATA() {
        return server() + "/ad_data";
    }
}
