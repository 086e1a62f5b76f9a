/*
 * Loads the stored id, or creates and stores a random one first, so all instances within one
 * install give an equal UUID.
 */
package com.lanleria.common.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One id per install: made once, kept in the app's preferences.
 */
public class DeviceUDIDFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";

    private final UUID uuid;

    public DeviceUDIDFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is saved before the constructor returns.
            prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
        }
        // A stored value that is not a UUID string makes fromString throw
        // IllegalArgumentException.
        uuid = UUID.fromString(id);
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
