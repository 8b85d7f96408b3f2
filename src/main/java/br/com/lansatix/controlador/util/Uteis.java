/*
 * Groups small app helpers: PendingIntent flags chosen by Android level, a Segredo wrapper that
 * AES-encrypts or decrypts a string with a key tied to the device's Android ID, and a toast helper
 * that posts to the main thread. Encryption and decryption derive the key and IV the same way. A
 * value therefore round-trips only when the Android ID and the padding field match those used to
 * encrypt it.
 */
package br.com.lansatix.controlador.util;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import br.com.lansatix.controlador.LansaTixCheckin;
import br.com.lansatix.controlador.entity.UserSettings;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Uteis {

    public static String padding = "YOUR_PADDING_KEY";

    public static int getPendingIntentFlags(boolean mutable){
        // From Android 12 a PendingIntent must declare its mutability, so one of the two flags is
        // added there. Below that level the mutable argument is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if(mutable) {
                return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            }else {
                return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            }
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    public static class Segredo {
        String segredo;

        public Segredo (String segredo){
            this.segredo = segredo;
        }

        public String getDecrypted(){
            try {
                // The IV is the first 16 characters of padding followed by the Android ID, and the
                // key is the first 16 characters of the Android ID followed by padding. Sixteen
                // ASCII bytes give AES-128. A combined string shorter than 16 characters makes
                // substring throw, which the catch turns into null.
                IvParameterSpec iv = new IvParameterSpec((padding + LansaTixCheckin.getAndroidId()).substring(0, 16).getBytes("UTF-8"));
                SecretKeySpec skeySpec =
                        new SecretKeySpec((LansaTixCheckin.getAndroidId() + padding)
                                .substring(0, 16).getBytes("UTF-8"), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
                // The stored text is read as URL-safe Base64, and the plaintext is rebuilt with
                // the platform default charset.
                byte[] original = cipher.doFinal(Base64.decode(segredo,Base64.URL_SAFE));
                return new String(original);

            } catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            return null;
        }

        public String getEncrypted(){
            try {
                IvParameterSpec iv = new IvParameterSpec((padding + LansaTixCheckin.getAndroidId()).substring(0, 16).getBytes("UTF-8"));
                SecretKeySpec skeySpec =
                        new SecretKeySpec((LansaTixCheckin.getAndroidId() + padding)
                                .substring(0, 16).getBytes("UTF-8"), "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
                cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
                byte[] encrypted = cipher.doFinal(segredo.getBytes());
                // Without NO_WRAP the Android encoder appends a newline, which trim strips from
                // the end.
                String transmit = Base64.encodeToString(encrypted, Base64.URL_SAFE);
                return transmit.trim();
            } catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            return null;
        }
    }

    public static void showMessage(final Context context, final String mensagem, boolean timeout) {

        // Messages flagged as timeout are shown only in debug mode, while the others are shown
        // whenever this is called.
        if(!UserSettings.usarModoDebug(context) && timeout){
            return;
        }

        // Posting to the main looper lets this be called from background threads, because a Toast
        // must be shown from a looper thread.
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {

                    String mensagem;

                    public Runnable init(String mensagem){
                        this.mensagem = mensagem;
                        return this;
                    }

                    @Override
                    public void run() {
                        Toast.makeText(context, mensagem, Toast.LENGTH_SHORT).show();
                    }
                }.init(mensagem)
        );
    }

}
