/*
 * Self-rescheduling alarm chain that triggers sync: reagendar serializes an Anuncio to JSON and
 * sets a one-shot alarm aimed at this receiver, and onReceive decodes it, starts the sync and
 * schedules the next alarm while the user stays authenticated.
 */
package br.com.lansatix.controlador.broadcasts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.com.lansatix.controlador.entity.UserSettings;
import br.com.lansatix.controlador.services.sync.SyncService;
import br.com.lansatix.controlador.util.Uteis;

import io.swagger.client.JsonUtil;
import io.swagger.client.model.Anuncio;

public class BroadcastSyncServerStartReceiver extends BroadcastReceiver {

    public static void reagendar(Context context, Anuncio advertisement, long intervalMillis) {
        Intent i = new Intent(context, BroadcastSyncServerStartReceiver.class);
        i.putExtra("advertisement", JsonUtil.getGson().toJson(advertisement));
        // Request code 0 with the same explicit intent means a new call replaces any pending alarm
        // for this receiver rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent
                .getBroadcast(context, 0, i, Uteis.getPendingIntentFlags(false));
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, pendingIntent);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Anuncio advertisement;
        String json = intent.getStringExtra("advertisement");
        advertisement = JsonUtil.getGson().fromJson(json, Anuncio.class);
        // reagendar never sets start, so alarms it schedules always read false here and run a
        // sync.
        boolean start = intent.getBooleanExtra("start", false);
        if (!start) {
            SyncService.startSyncWithBroadcast(context, advertisement);
        }
        if (UserSettings.isAuthed(context)) {
            reagendar(context, advertisement, UserSettings.getSyncInterval(context));
        }
    }
}
