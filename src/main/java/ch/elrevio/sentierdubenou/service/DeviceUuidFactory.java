/*
 * Gives each installation one random UUID. The first construction makes it and writes it to the
 * default shared preferences under device_id. Later constructions read that string back, so
 * instances agree while the preference is kept.
 */
package ch.elrevio.sentierdubenou.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * One random UUID per installation, made on first use and kept in the app's preferences.
 */
public class DeviceUuidFactory
{
    private static final String PREFS_DEVICE_ID = "device_id";

    private UUID uuid;

    public DeviceUuidFactory(Context context)
    {
        // The class-wide lock stops two threads constructing at once from each making and storing
        // a different id.
        synchronized (DeviceUuidFactory.class)
        {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String id = preferences.getString(PREFS_DEVICE_ID, null);
            if (id == null)
            {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(PREFS_DEVICE_ID, id).commit();
            }
            uuid = UUID.fromString(id);
        }
    }

    public UUID getDeviceUuid()
    {
        return uuid;
    }
}
