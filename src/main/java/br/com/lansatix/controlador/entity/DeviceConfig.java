/*
 * Stores, reads and removes the device's patrimonio string in the private "device_settings"
 * SharedPreferences file, and each static method fetches the preferences from the Context it is
 * given.
 */
package br.com.lansatix.controlador.entity;

import android.content.Context;
import android.content.SharedPreferences;

import static android.content.Context.MODE_PRIVATE;

public class DeviceConfig {

    private static String config = "device_settings";

    public static String getPatrimonio(Context context){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);
        // Returns null when nothing has been stored.
        return sett.getString("patrimonio", null);
    }

    public static void setPatrimonio(Context context, String patrimonio){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("patrimonio", patrimonio);
        // apply writes to disk in the background, but getPatrimonio sees the new value at once.
        prefsEditor.apply();
    }

    public static void deletePatrimonio(Context context){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        if (settings == null) {
            return;
        } else {
            SharedPreferences.Editor prefsEditor = settings.edit();
            prefsEditor.remove("patrimonio");
            prefsEditor.apply();
        }
    }
}
