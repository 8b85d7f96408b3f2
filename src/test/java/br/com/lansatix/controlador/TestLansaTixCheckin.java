package br.com.lansatix.controlador;

import android.content.Context;
import android.provider.Settings;

import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.services.sync.SyncServiceStatus;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeiturasServiceStatus;

import java.lang.reflect.Field;

/**
 * The app under Robolectric. A device always has an ANDROID_ID and Robolectric gives none, so
 * every run gets one before the app reads it. Each test is a new process on a fresh install, so
 * the singletons of the previous test's app are dropped.
 */
public class TestLansaTixCheckin extends LansaTixCheckin {

    public static final String DEVICE_ID = "a1b2c3d4e5f60718";

    @Override
    protected void attachBaseContext(Context base) {
        Settings.Secure.putString(base.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        try {
            Field database = LansatixCheckinDbHelper.class.getDeclaredField("instance");
            database.setAccessible(true);
            database.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SyncServiceStatus.instance = null;
        SyncLeiturasServiceStatus.instance = null;
        setUpdatedAlreadyCheched(false);
        super.onCreate();
    }
}
