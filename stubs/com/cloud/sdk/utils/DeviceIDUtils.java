// Stand-in for the maker's cloud SDK utilities (com.cloud.sdk.utils.DeviceIDUtils): only the members this project calls.
package com.cloud.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import java.util.UUID;

/**
 * Device ids made on the device: the install id is a random UUID made once and kept in the app's
 * preferences (the identifier is the same id); the Android id is the system's, or "" when there is none.
 */
public final class DeviceIDUtils {
    private static final String PREFS = "device_id_stand_in";
    private static final String KEY_UUID = "uuid";

    private DeviceIDUtils() {}

    public static synchronized String getUUID(Context context) {
        SharedPreferences prefs =
                context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    public static String getIdentifier(Context context) {
        return getUUID(context);
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
