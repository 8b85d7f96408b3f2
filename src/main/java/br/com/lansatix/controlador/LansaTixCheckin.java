/*
 * Application class holding process-wide static state that the API wrappers read when building
 * request headers. attachBaseContext stores the device ID before onCreate, which prepares the
 * shared swagger invoker; a static flag remembers whether the update check already ran in this
 * process.
 */
package br.com.lansatix.controlador;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import io.swagger.client.ApiInvoker;

public class LansaTixCheckin extends MultiDexApplication {

    private static String deviceId = "";
    private static boolean devMode;
    private static boolean updatedAlreadyCheched;

    public static String getAndroidId() {
        return deviceId;
    }

    public static boolean isUpdatedAlreadyCheched() {
        return updatedAlreadyCheched;
    }

    public static void setUpdatedAlreadyCheched(boolean checked) {
        updatedAlreadyCheched = checked;
    }

    public static boolean isDevMode() {
        return false;
    }

    public static String getAppVersion(Context context) {
        try {
            // Looks up this app's own package; a failed lookup returns a fixed fallback version
            // string instead.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "99.0.0";
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ApiInvoker.initializeInstance();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the ID is already set when any wrapper reads it.
        deviceId = Settings.Secure.getString(base.getContentResolver(), Settings.Secure.ANDROID_ID);

        MultiDex.install(this);
    }
}
