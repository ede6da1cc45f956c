/*
 * Wraps one private preferences file and the API base URL, which is read from resources once. The
 * file holds the launch count, the two ad statuses, the rate flag, a seconds counter, the last
 * proxy id and the chosen country and server. Every setter writes with apply, so getters see the
 * new value at once while the disk write happens later. The country and the server round-trip
 * through Gson, so each getter call returns a new object rather than the one that was stored.
 */
package com.belrarel.limevpnfree.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrarel.limevpnfree.R;
import com.belrarel.limevpnfree.model.CountryServer;
import com.belrarel.limevpnfree.model.ServerItem;
import com.google.gson.Gson;

/**
 * The app's stored values in the "key_storage" preferences. The chosen country and server are
 * kept as Gson JSON; null means nothing chosen.
 */
public class KeyStorage {
    private static final String PREFS_NAME = "key_storage";

    private static final String AMOUNT_LAUNCH = "amount_launch";
    private static final String INTER_STATUS = "inter_status";
    private static final String NATIVE_STATUS = "native_status";
    private static final String NEED_SHOW_RATE = "need_show_rate";
    private static final String COUNT_SECONDS = "count_seconds";
    private static final String PROXY_ID = "proxy_id";
    private static final String COUNTRY_SERVER = "country_server";
    private static final String SERVER_ITEM = "server_item";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();
    private final String apiBaseUrl;

    public KeyStorage(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        apiBaseUrl = context.getString(R.string.api_base_url);
    }

    /**
     * The proxy API's base URL (ends with "/"), the string resource api_base_url.
     */
    public String getApiBaseUrl() {
        return apiBaseUrl;
    }

    public int getAmountLaunch() {
        // Starts at 0 on a fresh install; MainActivity shows the rate dialog once this is at least
        // 2.
        return preferences.getInt(AMOUNT_LAUNCH, 0);
    }

    public void setAmountLaunch(int amountLaunch) {
        preferences.edit().putInt(AMOUNT_LAUNCH, amountLaunch).apply();
    }

    public int getInterStatus() {
        return preferences.getInt(INTER_STATUS, 0);
    }

    public void setInterStatus(int interStatus) {
        preferences.edit().putInt(INTER_STATUS, interStatus).apply();
    }

    public int getNativeStatus() {
        return preferences.getInt(NATIVE_STATUS, 0);
    }

    public void setNativeStatus(int nativeStatus) {
        preferences.edit().putInt(NATIVE_STATUS, nativeStatus).apply();
    }

    public boolean getNeedShowRate() {
        // Defaults to true, so the rate dialog can show before anything has stored a value here.
        return preferences.getBoolean(NEED_SHOW_RATE, true);
    }

    public void setNeedShowRate(boolean needShowRate) {
        preferences.edit().putBoolean(NEED_SHOW_RATE, needShowRate).apply();
    }

    public int getCountSeconds() {
        return preferences.getInt(COUNT_SECONDS, 0);
    }

    public void setCountSeconds(int countSeconds) {
        preferences.edit().putInt(COUNT_SECONDS, countSeconds).apply();
    }

    public int getProxyId() {
        // Stays -1 until an id is stored, and DataRepository.loadProxy then sends last=-1.
        return preferences.getInt(PROXY_ID, -1);
    }

    public void setProxyId(int proxyId) {
        preferences.edit().putInt(PROXY_ID, proxyId).apply();
    }

    public CountryServer getCountryServer() {
        // With nothing stored the string is null, and Gson returns null for null input, so null
        // means no country was chosen.
        return gson.fromJson(preferences.getString(COUNTRY_SERVER, null), CountryServer.class);
    }

    public void setCountryServer(CountryServer countryServer) {
        // Passing null stores a null string, which SharedPreferences treats as removing the key,
        // so the getter returns null again.
        preferences.edit().putString(COUNTRY_SERVER, countryServer == null ? null : gson.toJson(countryServer)).apply();
    }

    public ServerItem getServerItem() {
        return gson.fromJson(preferences.getString(SERVER_ITEM, null), ServerItem.class);
    }

    public void setServerItem(ServerItem serverItem) {
        preferences.edit().putString(SERVER_ITEM, serverItem == null ? null : gson.toJson(serverItem)).apply();
    }
}
