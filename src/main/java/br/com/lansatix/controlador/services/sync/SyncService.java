/*
 * Runs a foreground job that syncs one ad with the server, one job at a time.
 * startSyncWithBroadcast serializes the ad into an intent, and onStartCommand puts the service in
 * the foreground. onHandleIntent, on the worker thread, parses the ad and calls handleSync, which
 * runs sync and broadcasts success or failure. sync reads local state, uploads unsent readings,
 * fetches updates, posts the reader nickname and hands the data to SyncUtil.sync, repeating itself
 * until the initial sync is done. A shared running flag drops overlapping starts.
 */
package br.com.lansatix.controlador.services.sync;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import br.com.lansatix.controlador.LansaTixCheckin;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.api.AtualizacoesApi;
import br.com.lansatix.controlador.api.LeitorAnuncioApi;
import br.com.lansatix.controlador.api.LeiturasApi;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.AnuncioConfigDAO;
import br.com.lansatix.controlador.database.dao.AnuncioDAO;
import br.com.lansatix.controlador.database.dao.LeituraDAO;
import br.com.lansatix.controlador.database.dao.SessaoDAO;
import br.com.lansatix.controlador.entity.AnuncioConfig;
import br.com.lansatix.controlador.entity.UserSettings;
import br.com.lansatix.controlador.util.Uteis;
import br.com.lansatix.controlador.views.MainActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.JsonUtil;
import io.swagger.client.model.Anuncio;
import io.swagger.client.model.AtualizacoesResp;
import io.swagger.client.model.LeitorAnuncio;
import io.swagger.client.model.Leitura;
import io.swagger.client.model.LeituraPostItem;
import io.swagger.client.model.LeiturasParams;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class SyncService extends IntentService {

    /**
     * Intent actions broadcast with no extras: a step after each initial-sync page, then success
     * or fail once per handled sync.
     */
    public static String BROADCAST_STEP = "sync.step";
    public static String BROADCAST_SUCCESS = "sync.success";
    public static String BROADCAST_FAIL    = "sync.fail";

    private static String ACTION_SYNC_WITH_BROADCAST = "sync_with_broadcast";
    private static final String CHANNEL_ID = "SyncServiceChannel";
    private static final int SERVICE_FOREGROUD_ID = 2;
    /**
     * Single static slot, replaced by each call to onUpdateListener and run after every handled
     * sync, whether it succeeded or failed.
     */
    private static Runnable onUpdate;

    public SyncService() {
        super("SyncService");
    }

    public static void onUpdateListener(Runnable onUpdateParam) {
        onUpdate = onUpdateParam;
    }

    ///////////////////////////////////////////////////////////////////////
    // ACTIONS
    ///////////////////////////////////////////////////////////////////////

    public static void startSyncWithBroadcast(Context context, Anuncio anuncio) {

        SyncServiceStatus status = SyncServiceStatus.getInstance();
        // A start request made while a sync is flagged as running is dropped, not queued.
        if (status.isRunning()) {
            Log.i("sync", "Sync descartado por já estar rodando");
            return;
        }

        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(ACTION_SYNC_WITH_BROADCAST);
        // The ad travels as Gson JSON in this extra, and onHandleIntent parses it back; only its
        // id is used afterwards, because sync reloads the ad from the database.
        intent.putExtra("advertisement", JsonUtil.getGson().toJson(anuncio));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // A service started this way must call startForeground soon after it starts, which
            // onStartCommand does on every start.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }

    }

    ///////////////////////////////////////////////////////////////////////
    // CALLBACK
    ///////////////////////////////////////////////////////////////////////

    @Override
    protected void onHandleIntent(Intent intent) {

        SyncServiceStatus status = SyncServiceStatus.getInstance();
        // The flag is set before the auth check and cleared afterwards, so it covers the whole
        // handling of this intent, including when nothing runs because the user is not logged in.
        status.setRunning(true);

        // Checar se está logado
        if (intent != null && UserSettings.isAuthed(this)) {
            final String action = intent.getAction();
            if (ACTION_SYNC_WITH_BROADCAST.equals(action)) {
                String json = intent.getStringExtra("advertisement");
                Anuncio anuncio = JsonUtil.getGson().fromJson(json, Anuncio.class);
                Log.i("teste", "Mandou iniciar o service com " + anuncio.getDescricao());
                handleSync(anuncio);
            }
        }

        status.setRunning(false);

    }

    private void handleSync(Anuncio anuncio) {

        Log.i("sync", "SyncService: HANDLE SYNC");

        try {
            sync(anuncio.getId());
            sendSuccessBroadcast();
            Log.i("sync", "SYNC FINALIZADO SOM SUCESSO");

        } catch (Exception e) {
            Log.w("sync", "SYNC FALHOU");
            SyncServiceStatus.getInstance().setRunning(false);
            sendFailBroadcast();
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);

        } finally {
            if (onUpdate != null) {
                onUpdate.run();
            }
        }
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    CHANNEL_ID, "Sync Service Channel", NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel must exist before the notification that uses it is built; before Android O
        // no channel is created.
        createNotificationChannel();

        int flag = Uteis.getPendingIntentFlags(false);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, flag);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("Buscando atualizações...")
                .setSmallIcon(R.drawable.ic_find)
                .setContentIntent(pendingIntent)
                .build();

        startForeground(SERVICE_FOREGROUD_ID, notification);

        // The superclass call queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    ///////////////////////////////////////////////////////////////////////
    // BROADCAST
    ///////////////////////////////////////////////////////////////////////

    private void sendSuccessBroadcast() {
        Intent intent = new Intent(BROADCAST_SUCCESS);
        sendBroadcast(intent);
    }

    private void sendFailBroadcast() {
        Intent intent = new Intent(BROADCAST_FAIL);
        sendBroadcast(intent);
    }

    ///////////////////////////////////////////////////////////////////////
    // SYNC
    ///////////////////////////////////////////////////////////////////////

    private void sync(Integer anuncioId)
            throws InterruptedException, ExecutionException, TimeoutException,
            ApiException, SyncUtil.SyncException {

        List<LeituraPostItem> leituras;
        List<Leitura> leiturasOld;
        String apelidoLeitor;
        String syncToken;
        String dataSync;
        Boolean syncAll;
        Boolean isSyncInicial;
        List<Integer> sessoesIds;
        AnuncioConfig anuncioConfig;
        Anuncio anuncio;

        try {

            // All local reads happen under one open database, which the finally closes before any
            // network call.
            final LansatixCheckinDbHelper dbHelper = LansatixCheckinDbHelper.getInstance(this);
            final SQLiteDatabase db = dbHelper.openDatabase();
            final AnuncioConfigDAO anuncioConfigDAO = new AnuncioConfigDAO(db);

            final AnuncioDAO anuncioDAO     = new AnuncioDAO(db);
            final LeituraDAO leituraDAO     = new LeituraDAO(db);
            final SessaoDAO sessaoDAO       = new SessaoDAO(db);
            anuncioConfig = anuncioConfigDAO.getByAdvertisementId(anuncioId);

            anuncio = anuncioDAO.getById(anuncioId);
            syncToken = anuncio.getSyncToken();
            dataSync  = anuncio.getDataUltimaSincronizacao();
            sessoesIds = null;
            apelidoLeitor = anuncioConfig!=null?anuncioConfig.getApelido():null;

            int countSessoes = sessaoDAO.countByAnuncioId(anuncioId);
            // An ad with no stored sessions gets the initial sync. Its syncAll is false, and that
            // value is what SyncUtil.sync receives as its own isSyncInicial parameter.
            isSyncInicial = (countSessoes==0);
            syncAll = !isSyncInicial;

            // Once sessions exist, the user must have selected some. Without a config or a
            // selection, the toast is shown and the method returns without contacting the server,
            // and handleSync still reports success.
            if(!isSyncInicial){

                boolean naoSelecionouSessoes = true;
                if(anuncioConfig!=null) {
                    sessoesIds = anuncioConfig.getSectionsIds();
                    naoSelecionouSessoes = !anuncioConfig.isSectionsSelected();
                }

                if(naoSelecionouSessoes) {
                    showMessage("Sincronismo parado. Selecione quais sessões deverão ser sincronizadas.");
                    return;
                }
            }

            //Montar lista de Leituras para o envio da API
            leiturasOld = leituraDAO.listByAnuncioIdAndNotSync(anuncioId);
            // Unsent readings are converted to the post format; leiturasOld is kept so that the
            // same rows can be marked afterwards.
            leituras = SyncUtil.castLeituraToLeituraPostItem(leiturasOld);

        } finally {
            LansatixCheckinDbHelper.getInstance(this).closeDatabase();
        }

        // The ad's sync token becomes the API key on the shared invoker used by the calls below.
        ApiInvoker.getInstance().setApiKey(syncToken);

        ///////////////////////////////////////////////////////////////////////
        // API LEITURAS
        if (leituras!=null && leituras.size() > 0) {
            LeiturasApi leituraApi = new LeiturasApi(this);
            LeiturasParams leiturasParams = new LeiturasParams();
            leiturasParams.setLeituras(leituras);
            leiturasParams.setAnuncioId(anuncioId);
            leituraApi.leiturasPost(leiturasParams);
            // Rows are marked synced only after the post returns without throwing; if the post
            // throws, they stay unsent and are retried on the next sync.
            SyncUtil.setLeiturasSynced(this, leiturasOld);
        }

        ///////////////////////////////////////////////////////////////////////
        // API ATUALIZACOES
        AtualizacoesApi atualizacoesApi = new  AtualizacoesApi(this);
        // sessoesIds is null on the initial sync, and dataSync is the ad's stored last-sync date.
        AtualizacoesResp resp = atualizacoesApi.atualizacoesGet(isSyncInicial, anuncioId,
                sessoesIds, dataSync);

        ///////////////////////////////////////////////////////////////////////
        // API LEITOR ANUNCIO
        if(apelidoLeitor!=null){
            LeitorAnuncioApi leitorAnuncioApi = new LeitorAnuncioApi(this);
            LeitorAnuncio leitorAnuncio = new LeitorAnuncio();
            leitorAnuncio.setAnuncioId(anuncioId);
            leitorAnuncio.setDeviceId(LansaTixCheckin.getAndroidId());
            leitorAnuncio.setApelido(apelidoLeitor);
            leitorAnuncioApi.leitorAnuncioPost(leitorAnuncio);
        }


        // Everything in the response is written in one transaction; a failed save throws
        // SyncException and rolls the page back.
        SyncUtil.sync(this, resp.getDados(), syncAll);

        //Porcentagem sync inicial
        if( !anuncio.getSyncInicialDone()) {
            // On a first call with no sessions this block is skipped and the method simply
            // recurses, so the next call needs the user's selection. Otherwise anuncioConfig is
            // non-null here, because a null config already returned early above.
            if (!isSyncInicial) {
                Integer percentualCompleto = resp.getDados().getPercentualCompleto();

                anuncioConfig.setPercentCompleted(percentualCompleto);

                try {
                    final LansatixCheckinDbHelper dbHelper = LansatixCheckinDbHelper.getInstance(this);
                    final SQLiteDatabase db = dbHelper.openDatabase();
                    new AnuncioConfigDAO(db).save(anuncioConfig);
                } finally {
                    LansatixCheckinDbHelper.getInstance(this).closeDatabase();
                }

                // Example: a response with percentualCompleto 40 stores 40 in the config and shows
                // "Sync Inicial - 40%" before the next page is requested.
                showMessage("Sync Inicial - " + percentualCompleto + "%");
                sendBroadcast(new Intent(SyncService.BROADCAST_STEP));
            }

            // Each recursion is a full round again: it uploads new readings, fetches the next page
            // and posts the nickname.
            sync(anuncioId);
        }

    }

    private void showMessage(String mensagem) {
        // onHandleIntent runs on a worker thread, so the toast is posted to the main looper; init
        // passes the text into the Runnable's own field.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            String mensagem;

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), mensagem, Toast.LENGTH_LONG).show();
            }

            public Runnable init(String mensagem) {
                this.mensagem = mensagem;
                return this;
            }
        }.init(mensagem));
    }
}
