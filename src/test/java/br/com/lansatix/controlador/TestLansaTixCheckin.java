package br.com.lansatix.controlador;

import android.content.Context;
import android.provider.Settings;

/**
 * The app under Robolectric. A device always has an ANDROID_ID and Robolectric gives none, so
 * every run gets one before the app reads it.
 */
public class TestLansaTixCheckin extends LansaTixCheckin {

    public static final String DEVICE_ID = "a1b2c3d4e5f60718";

    @Override
    protected void attachBaseContext(Context base) {
        Settings.Secure.putString(base.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        super.attachBaseContext(base);
    }
}
