/*
 * Runs the selected SyncLeituras implementation inside a foreground IntentService and exposes it
 * through static helpers that go through a shared SyncLeiturasBinder. start sends the START
 * intent, and onStartCommand posts the notification and queues that intent. onHandleIntent then
 * runs startAndWait on the worker thread, which replaces the static implementation and starts it
 * with values from UserSettings. onDestroy shuts the implementation down and, if
 * SyncLeiturasServiceStatus.keepRunning is still set, starts the service again; restart relies on
 * this, and stop clears the flag first to avoid it.
 */
package br.com.lansatix.controlador.services.sync.leitura;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.entity.UserSettings;
import br.com.lansatix.controlador.services.sync.leitura.googlenearby.SyncLeiturasGoogleNearby;
import br.com.lansatix.controlador.util.Uteis;
import br.com.lansatix.controlador.views.OperatingSettingsActivity;

import io.swagger.client.model.Leitura;

public class SyncLeiturasService extends IntentService {

    private static final String CHANNEL_ID = "SyncLeiturasServiceChannel";
    private static final int SERVICE_FOREGROUD_ID = 2;
    private static final SyncLeiturasBinder mBinder = new SyncLeiturasBinder();
    private static String START = "SyncLeiturasService.start";
    /**
     * Shared with SyncLeiturasBinder; startAndWait replaces it and onDestroy sets it to null.
     */
    protected static SyncLeituras syncLeituras;

    public SyncLeiturasService() {
        super("SyncLeiturasService");
    }

    public static void start(Context context) {

        // When the setting is DESATIVADO the service is not started at all, and keepRunning is
        // left unchanged.
        if (UserSettings.getModoOperacaoSyncP2P(context).equals(SyncLeituras.ModoOperacao.DESATIVADO)) {
            return;
        }

        SyncLeiturasServiceStatus instance = SyncLeiturasServiceStatus.getInstance();

        Intent intent = new Intent(context, SyncLeiturasService.class);
        intent.setAction(START);
        instance.setKeepRunning(true);

        // From Android 8 on, a service started this way must call startForeground soon after
        // starting, which onStartCommand does.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }

    public static void restart(Context context) {

        SyncLeiturasServiceStatus instance = SyncLeiturasServiceStatus.getInstance();

        // A running service is stopped with keepRunning set, so its onDestroy starts a fresh
        // service that reads the settings again.
        if (instance.isRunning()) {
            instance.setKeepRunning(true);
            context.stopService(new Intent(context, SyncLeiturasService.class));
        } else {
            start(context);
        }

    }

    public static int qtdLeitoresConectados() {
        return mBinder.qtdLeitoresConectados();
    }

    public static int qtdLeitoresDescobertos() {
        return mBinder.qtdLeitoresDescobertos();
    }

    public static SyncLeituras.Status getStatus() {
        return mBinder.getStatus();
    }

    public static void stop(Context context) {
        // The flag is cleared before stopping so that onDestroy does not start the service again.
        SyncLeiturasServiceStatus.getInstance().setKeepRunning(false);
        context.stopService(new Intent(context, SyncLeiturasService.class));
    }

    public static SyncLeituras.ModoOperacao getModoOperacao() {
        return mBinder.getModoOperacao();
    }

    public static void enviarLeitura(Leitura leitura) {

        if (mBinder != null) {
            mBinder.enviarLeitura(leitura);
        }

    }

    public static AdvertisingAgent.Grupo getGrupo() {
        return mBinder.getGrupo();
    }

    public static String getCurrentIp() {
        return mBinder.getCurrentIp();
    }

    public static void setQtdLeitoresNoGrupo(int qtdLeitores) {
        mBinder.setQtdLeitoresNoGrupo(qtdLeitores);
    }

    private SyncLeituras createSyncLeituras(Context context, SyncLeituras.ModoOperacao modoOperacao) {

        // Every ModoOperacao constant maps to one of these two classes, so the null return is not
        // reached for any of them.
        if (modoOperacao.getKlass().equals(SyncLeiturasGoogleNearby.class)) {
            return new SyncLeiturasGoogleNearby(context, modoOperacao);
        } else if (modoOperacao.getKlass().equals(SyncLeiturasDesativado.class)) {
            return new SyncLeiturasDesativado(context);
        }

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        if (syncLeituras != null) {
            syncLeituras.shutdown();
        }

        syncLeituras = null;

        stopSelf();

        SyncLeiturasServiceStatus instance = SyncLeiturasServiceStatus.getInstance();

        instance.setRunning(false);

        // keepRunning is set by start, restart and onHandleIntent, so any of them leads here to a
        // new start; only stop clears it.
        if (instance.isKeepRunning()) {
            start(this);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        createNotificationChannel();

        Intent notificationIntent = new Intent(this, OperatingSettingsActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, Uteis.getPendingIntentFlags(false));

        Notification notification =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setContentTitle("Serviço de Sincronismo de Leituras")
                        .setSmallIcon(R.drawable.ic_qr_code)
                        .setContentIntent(pendingIntent)
                        .build();

        // Runs before super.onStartCommand, which queues the intent for onHandleIntent on the
        // worker thread.
        startForeground(SERVICE_FOREGROUD_ID, notification);

        return super.onStartCommand(intent, flags, startId);
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID,
                    "SyncLeituras Service Channel",
                    NotificationManager.IMPORTANCE_LOW
            );

            getSystemService(NotificationManager.class).createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Only the START action is handled; any other action does nothing.
        if (intent.getAction().equals(START)) {
            SyncLeiturasServiceStatus.getInstance().setKeepRunning(true);
            startAndWait();
        }

    }

    private void startAndWait() {

        // The service is marked running before the implementation is created, so restart treats
        // this service as running while the start is still in progress.
        SyncLeiturasServiceStatus.getInstance().setRunning(true);

        // Any implementation left from an earlier run is shut down before the static field is
        // replaced.
        if (syncLeituras != null) {
            syncLeituras.shutdown();
        }

        final SyncLeituras.ModoOperacao modoOperacao = UserSettings.getModoOperacaoSyncP2P(this);

        AdvertisingAgent.Grupo grupo = UserSettings.getGrupoSyncP2P(this);

        syncLeituras = createSyncLeituras(this, UserSettings.getModoOperacaoSyncP2P(this));

        try {
            // An interrupt here is swallowed; once onHandleIntent returns, IntentService stops
            // itself, which leads to onDestroy.
            syncLeituras.start(modoOperacao, grupo, UserSettings.getQtdLeitoresDoGrupo(this));
        } catch (InterruptedException e) {

        }
    }
}
