/*
 * Reads and writes strings in the private preferences file named quamelia, with each getter
 * supplying its own default.
 */
package com.quamelia.storage;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps the signed-in user's settings and cached values in one SharedPreferences file. */
public class AppPreferences {

    private SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("quamelia", Context.MODE_PRIVATE);
    }

    public String getUsername() {
        return preferences.getString("username", null);
    }

    public String getSecurityLevel() {
        return preferences.getString("securityLevel", null);
    }

    public String getClientUpdatesApp() {
        // Defaults to "N" when the setting was never stored.
        return preferences.getString("clientUpdatesApp", "N");
    }

    public String getIconColor() {
        return preferences.getString("iconColor", null);
    }

    public String getValueForKey(String key) {
        // Defaults to "0", so an unset key reads as zero; the tests key cached counter values by
        // their full URL.
        return preferences.getString(key, "0");
    }

    public void setKeyValue(String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }
}
