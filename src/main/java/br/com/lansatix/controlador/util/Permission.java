/*
 * Builds the arrays of runtime permission names the app requests, adding each permission only on
 * the Android levels that define it. Each call fills a fresh list, so callers get a new array
 * every time.
 */
package br.com.lansatix.controlador.util;

import android.Manifest;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class Permission {

    public static String[] getGoogleNearByPermissions(){
        List<String> listPermisions = new ArrayList<>();
        listPermisions.add(Manifest.permission.BLUETOOTH);
        listPermisions.add(Manifest.permission.BLUETOOTH_ADMIN);
        // Android 12 split Bluetooth access into scan, advertise and connect permissions, so these
        // three are added only from that level up.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            listPermisions.add(Manifest.permission.BLUETOOTH_SCAN);
            listPermisions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
            listPermisions.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        // NEARBY_WIFI_DEVICES exists only from Android 13, while the Wi-Fi state and location
        // permissions after it are added on every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            listPermisions.add(Manifest.permission.NEARBY_WIFI_DEVICES);
        }
        listPermisions.add(Manifest.permission.ACCESS_WIFI_STATE);
        listPermisions.add(Manifest.permission.CHANGE_WIFI_STATE);
        listPermisions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        listPermisions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        return listPermisions.toArray(new String[0]);
    }

    public static String[] getBasicPermissions(){
        List<String> listPermisions = new ArrayList<>();
        listPermisions.add(Manifest.permission.CAMERA);
        listPermisions.add(Manifest.permission.VIBRATE);
        listPermisions.add(Manifest.permission.WAKE_LOCK);
        listPermisions.add(Manifest.permission.INTERNET);
        // FOREGROUND_SERVICE is requested only from Android 9 (API level P) up.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            listPermisions.add(Manifest.permission.FOREGROUND_SERVICE);
        }
        return listPermisions.toArray(new String[0]);
    }
}
