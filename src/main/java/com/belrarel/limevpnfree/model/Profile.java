/*
 * Reads and writes one SOCKS profile in preferences that the caller supplies. Several profiles can
 * share one file because their keys differ by name. Nothing is cached, so every getter reads the
 * preferences again and every setter writes with apply.
 */
package com.belrarel.limevpnfree.model;

import android.content.SharedPreferences;

/**
 * A SOCKS server profile kept in the given preferences, each value under a key prefixed by the
 * profile's name.
 */
public class Profile {
    private final SharedPreferences pref;
    private final String name;

    public Profile(SharedPreferences pref, String name) {
        this.pref = pref;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getServer() {
        // Until something is stored, the getters return the loopback address, port 1080, no
        // user/password, and empty credentials.
        return pref.getString(key("server"), "127.0.0.1");
    }

    public void setServer(String server) {
        pref.edit().putString(key("server"), server).apply();
    }

    public int getPort() {
        return pref.getInt(key("port"), 1080);
    }

    public void setPort(int port) {
        pref.edit().putInt(key("port"), port).apply();
    }

    public boolean isUserpw() {
        return pref.getBoolean(key("userpw"), false);
    }

    public void setUserpw(boolean userpw) {
        pref.edit().putBoolean(key("userpw"), userpw).apply();
    }

    public String getUsername() {
        return pref.getString(key("username"), "");
    }

    public void setUsername(String username) {
        pref.edit().putString(key("username"), username).apply();
    }

    public String getPassword() {
        return pref.getString(key("password"), "");
    }

    public void setPassword(String password) {
        pref.edit().putString(key("password"), password).apply();
    }

    private String key(String field) {
        // For example, name main and field port give the key main_port.
        return name + "_" + field;
    }
}
