/*
 * Shows the event screen for one advertisement, received as JSON in the "advertisement" extra,
 * with buttons for check-in, ticket search, manual sync and settings. Several methods open the
 * shared database helper, reload the Anuncio or its AnuncioConfig by id, and close the helper in a
 * finally block. Syncing runs through SyncService. Three receivers are registered in onResume and
 * removed in onStop; they turn its fail, step and success broadcasts into dismissing the progress
 * dialog and refreshing the last-sync label. The keyboard configuration decides whether check-in
 * offers a choice of reader or opens the camera directly.
 */
package br.com.lansatix.controlador.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import br.com.lansatix.controlador.LansaTixCheckin;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.broadcasts.BroadcastSyncServerStartReceiver;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.AnuncioConfigDAO;
import br.com.lansatix.controlador.database.dao.AnuncioDAO;
import br.com.lansatix.controlador.entity.AnuncioConfig;
import br.com.lansatix.controlador.entity.UserSettings;
import br.com.lansatix.controlador.services.sync.SyncService;
import br.com.lansatix.controlador.util.TimeFormater;

import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import io.swagger.client.ApiInvoker;
import io.swagger.client.JsonUtil;
import io.swagger.client.model.Anuncio;

import java.text.ParseException;
import java.util.Date;

public class EventActivity extends AppCompatActivity implements View.OnClickListener {
    private Anuncio advertisement;
    private BroadcastReceiver mBroadcastReceiverFail, mBroadcastReceiverSuccess, mBroadcastReceiverStep;
    private RelativeTimeTextView mTextViewLastSync;
    private ProgressDialog mProgressDialog;
    private Handler mHandler;
    /**
     * Set by the fail and success receivers once a sync reports its end; onResume reads it to
     * dismiss a dialog still showing, and resets it before starting the initial sync.
     */
    private boolean closeProgress;
    private String usbStateAction = "android.hardware.usb.action.USB_STATE";
    private TextView mApelidoLabel;
    private BroadcastReceiver usbReceiver;
    private IntentFilter filter =  new IntentFilter(usbStateAction);
    /**
     * True when the configuration reports a hardware keyboard present; set in onCreate and
     * onConfigurationChanged, read only by startCheckin.
     */
    private Boolean leitorConectado = false;

    /**
     * Reports whether the device declares the USB host system feature.
     */
    private static boolean hasUsbHostFeature(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Play Services availability only produces a warning and the screen still opens: SUCCESS
        // shows nothing, SERVICE_VERSION_UPDATE_REQUIRED shows one message and every other result
        // code shows another.
        int isAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        String UserMessage = null;

        switch (isAvailable) {
            case ConnectionResult.SUCCESS:
                break;
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                UserMessage = "O Google Play Services está desatualizado e não será possível fazer a leitura de QrCodes";
                break;
            default:
                UserMessage = "O Google Play Services não está disponível e não será possível fazer a leitura de QrCodes";
                break;
        }

        if (UserMessage != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(UserMessage);
            builder.setNeutralButton(getString(R.string.ok), (dialogInterface, i) -> {
                dialogInterface.dismiss();
            });

            builder.create().show();
        }

        setContentView(R.layout.activity_event);
        TextView dispositivoTextView = findViewById(R.id.dispositivo_value);
        dispositivoTextView.setText(LansaTixCheckin.getAndroidId());

        TextView versaoTextView = findViewById(R.id.versao_value);
        versaoTextView.setText("v1.14.3");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        closeProgress = false;

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mHandler = new Handler();

        // The advertisement is deserialized with the shared Gson instance; onResume and
        // showLastSyncTime later replace it with the database copy, keeping only its id.
        String advertisementJson = getIntent().getStringExtra("advertisement");
        advertisement = JsonUtil.getGson().fromJson(advertisementJson, Anuncio.class);

        LinearLayout btnCheckin = findViewById(R.id.btn_checkin);
        LinearLayout btnFind = findViewById(R.id.btn_find);
        LinearLayout btnSync = findViewById(R.id.btn_sync);
        LinearLayout btnSettings = findViewById(R.id.btn_settings);

        mApelidoLabel = findViewById(R.id.apelido_label);

        // The config is read inside a transaction; the inner finally ends the transaction even if
        // the lookup throws, and the outer finally releases the helper even if opening fails.
        try {
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(getBaseContext()).openDatabase();
            db.beginTransaction( );

            try {
                AnuncioConfig anuncioConfig = new AnuncioConfigDAO(db).getByAdvertisementId(advertisement.getId());
                // The label keeps its layout text unless a non-empty apelido is stored for this
                // advertisement.
                if (anuncioConfig != null && anuncioConfig.getApelido() != null && !anuncioConfig.getApelido().isEmpty())
                    mApelidoLabel.setText(anuncioConfig.getApelido());

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            LansatixCheckinDbHelper.getInstance(getBaseContext()).closeDatabase();
        }

        mTextViewLastSync = findViewById(R.id.last_sync);

        btnCheckin.setOnClickListener(this);
        btnFind.setOnClickListener(this);
        btnSync.setOnClickListener(this);
        btnSettings.setOnClickListener(this);

        // A single dialog serves both the manual sync and the initial sync; each caller sets its
        // own message before sync() shows it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);

        // Posts through mHandler, which was created on the main thread above, so the dialog is
        // touched there; closeProgress is set even when the dialog is not showing.
        mBroadcastReceiverFail = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("sync", "BROADCAST FAIL");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        closeProgress = true;
                    }
                });
            }
        };

        // Intermediate progress only refreshes the label, which can show the stored sync
        // percentage.
        mBroadcastReceiverStep = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("teste", "BROADCAST STEP");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLastSyncTime();
                    }
                });
            }
        };

        // Same dismissal as the fail receiver, plus a label refresh so the new sync time appears.
        mBroadcastReceiverSuccess = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("teste", "BROADCAST SUCCESS");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        closeProgress = true;
                        showLastSyncTime();
                    }
                });
            }
        };

        if (advertisement != null) {
            getSupportActionBar().setTitle(advertisement.getDescricao());
            getSupportActionBar().setTitle(advertisement.getDescricao());
        }

        // Reads the starting keyboard state, because onConfigurationChanged covers only later
        // changes.
        detectaTeclado(getResources().getConfiguration());

        // Asks for the background sync to be scheduled, then fills the label from the data already
        // stored.
        scheduleSync();
        showLastSyncTime();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        detectaTeclado(newConfig);
    }

    /**
     * HARDKEYBOARDHIDDEN_UNDEFINED matches neither branch and leaves the previous value unchanged.
     */
    private void detectaTeclado(Configuration config){
        if(config.hardKeyboardHidden==Configuration.HARDKEYBOARDHIDDEN_NO){
            leitorConectado = true;
        }
        else if(config.hardKeyboardHidden==Configuration.HARDKEYBOARDHIDDEN_YES){
            leitorConectado = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button closes this screen; the super call still runs and its result is returned.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_find) {
            openEventTicketList();
        }
        else if (v.getId() == R.id.btn_sync) {
            // The sync message is set here because sync() shows the dialog with whatever message
            // was last set.
            mProgressDialog.setMessage("Sincronizando ingressos, aguarde...");
            mProgressDialog.show();
            sync();
        }
        else if (v.getId() == R.id.btn_checkin) {
            startCheckin();
        }
        else if (v.getId() == R.id.btn_settings) {
            // Settings open only while UserSettings does not report the event as locked; otherwise
            // a dialog explains the lock.
            if (UserSettings.isEventLocked(EventActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Aplicativo bloqueado. Para acessar, desbloqueie ele.");
                builder.setNeutralButton("OK", null);
                builder.create().show();
            } else {
                chooseOptionsAllowed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the advertisement by id, so sync state written while this screen was away is
        // seen before the checks below.
        try {
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(this).openDatabase();
            advertisement = new AnuncioDAO(db).getById(advertisement.getId());

            AnuncioConfig anuncioConfig = new AnuncioConfigDAO(db).getByAdvertisementId(advertisement.getId());
            if (anuncioConfig != null && anuncioConfig.getApelido() != null && !anuncioConfig.getApelido().isEmpty())
                mApelidoLabel.setText(anuncioConfig.getApelido());
        }
        finally {
            LansatixCheckinDbHelper.getInstance(this).closeDatabase();
        }

        // A null last-sync date means no sync has finished, so the initial sync starts by itself
        // with a longer message; closeProgress is cleared so the dialog stays up until a result
        // broadcast arrives.
        if (advertisement.getDataUltimaSincronizacao() == null) {
            mProgressDialog.setMessage("Efetuando a sincronização inicial, esta operação pode levar alguns minutos...");
            closeProgress = false;
            sync();
        }

        // These registrations are undone in onStop, so the receivers act only between these two
        // calls.
        registerReceiver(mBroadcastReceiverFail, new IntentFilter(SyncService.BROADCAST_FAIL));
        registerReceiver(mBroadcastReceiverSuccess, new IntentFilter(SyncService.BROADCAST_SUCCESS));
        registerReceiver(mBroadcastReceiverStep, new IntentFilter(SyncService.BROADCAST_STEP));

        showLastSyncTime();

        // Dismisses a dialog left open by a sync that had already reported its end.
        if (closeProgress && mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * Shows the dialog and starts SyncService for the current advertisement; the outcome comes
     * back only through the three broadcasts.
     */
    private void sync() {
        mProgressDialog.show();
        SyncService.startSyncWithBroadcast(this, advertisement);
    }

    /**
     * The ticket list needs a stored config and a finished initial sync; otherwise a dialog
     * explains what is missing.
     */
    private void openEventTicketList() {
        AnuncioConfig config;

        try {
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(this).openDatabase();
            config = new AnuncioConfigDAO(db).getByAdvertisementId(advertisement.getId());
        } finally {
            LansatixCheckinDbHelper.getInstance(this).closeDatabase();
        }

        // Checks run in order: a missing config is reported before a pending initial sync.
        if (config == null)
            showConfigUndefined();
        else if (!advertisement.getSyncInicialDone())
            showNeedSync();
        else {
            Intent intent = new Intent(EventActivity.this, EventTicketListActivity.class);
            intent.putExtra("advertisement", JsonUtil.getGson().toJson(advertisement));
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mBroadcastReceiverFail);
        unregisterReceiver(mBroadcastReceiverSuccess);
        unregisterReceiver(mBroadcastReceiverStep);
    }

    /**
     * Picks the label text in priority order: a sync time when a date exists and the initial sync
     * is done, then the awaiting-config text when no config exists, then the percentage when
     * sections are selected, and the awaiting-config text otherwise.
     */
    private void showLastSyncTime() {
        AnuncioConfig anuncioConfig;

        try {
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(this).openDatabase();
            AnuncioDAO anuncioDAO = new AnuncioDAO(db);
            AnuncioConfigDAO anuncioConfigDAO = new AnuncioConfigDAO(db);

            anuncioConfig = anuncioConfigDAO.getByAdvertisementId(advertisement.getId());
            // Refreshing the advertisement here also updates the field that later intents
            // serialize.
            advertisement = anuncioDAO.getById(advertisement.getId());
        } finally {
            LansatixCheckinDbHelper.getInstance(this).closeDatabase();
        }

        if (advertisement.getDataUltimaSincronizacao() != null && advertisement.getSyncInicialDone()) {
            try {
                // The stored string must match ApiInvoker.DATE_TIME_FORMAT; if it does not, a
                // failure text is shown instead of the relative time.
                Date date = ApiInvoker.DATE_TIME_FORMAT.parse(advertisement.getDataUltimaSincronizacao());

                String timeAgo = TimeFormater.getTimeAgo(date, 10L);
                mTextViewLastSync.setText("Sincronizado " + timeAgo);

            } catch (ParseException e) {
                mTextViewLastSync.setText("Falha em determinar horário de sincronismo.");
                e.printStackTrace();
            }
        }
        else if (anuncioConfig == null)
            mTextViewLastSync.setText("Aguardando configuração.");
        else if (anuncioConfig.isSectionsSelected()) {
            Integer percentCompleted = anuncioConfig.getPercentCompleted();
            // Null and 0 both count as not started, e.g. 0 shows the waiting text while 35 shows
            // "Sincronismo em 35%".
            if (percentCompleted != null && !percentCompleted.equals(0))
                mTextViewLastSync.setText("Sincronismo em " + percentCompleted + "%");
            else
                mTextViewLastSync.setText("Aguardando primeira sincronização");
        }
        else {
            mTextViewLastSync.setText("Aguardando configuração.");
        }
    }

    /**
     * Loads only the config; the advertisement used for the sync check is the one last loaded by
     * onResume or showLastSyncTime.
     */
    private void startCheckin() {
        AnuncioConfig anuncioConfig = null;

        try {
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(this).openDatabase();
            anuncioConfig = new AnuncioConfigDAO(db).getByAdvertisementId(advertisement.getId());
        } finally {
            LansatixCheckinDbHelper.getInstance(this).closeDatabase();
        }

        // Checks run in order: configuration, finished initial sync, forced external reader, then
        // the reader choice.
        if (anuncioConfig == null)
            showConfigUndefined();
        else if (!advertisement.getSyncInicialDone()) {
            showNeedSync();
        }
        else if(UserSettings.forcarUsoLeitorExterno(EventActivity.this)) {
            openCodeScannerActivity(CodeScannerActivity.TipoLeitor.LeitorExterno);
        }
        else {
            // With a hardware keyboard present the user picks the reader; the dialog cannot be
            // cancelled, so one of its two buttons must be pressed.
            if(leitorConectado) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Você deseja utilizar a câmera ou o leitor externo?");
                builder.setCancelable(false);

                builder.setPositiveButton( "Câmera", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openCodeScannerActivity(CodeScannerActivity.TipoLeitor.Camera);
                    }
                });

                builder.setNegativeButton( "Leitor", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        openCodeScannerActivity(CodeScannerActivity.TipoLeitor.LeitorExterno);
                    }
                });
                builder.create().show();
            }
            else {
                openCodeScannerActivity(CodeScannerActivity.TipoLeitor.Camera);
            }
        }
    }

    /**
     * Passes the reader type as its int value alongside the advertisement JSON, the same key used
     * by the other screens.
     */
    private void openCodeScannerActivity(CodeScannerActivity.TipoLeitor tipoLeitor) {
        Intent intent = new Intent(this, CodeScannerActivity.class);
        intent.putExtra("advertisement", JsonUtil.getGson().toJson(advertisement));
        intent.putExtra("tipoLeitor", tipoLeitor.getIntValue());

        startActivity(intent);
    }

    /**
     * Shown by both the ticket list path and the check-in path when no AnuncioConfig exists for
     * the advertisement.
     */
    private void showConfigUndefined() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EventActivity.this);
        builder.setMessage(getString(R.string.checkin_config_undefined));
        builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shown by both paths when getSyncInicialDone is false.
     */
    private void showNeedSync() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EventActivity.this);
        builder.setMessage("Aguarde a finalização da sincronização inicial.");
        builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Reached only when the event is not locked; the current advertisement is passed on as JSON.
     */
    private void chooseOptionsAllowed() {
        Intent intent  = new Intent(EventActivity.this, ChooseOptionsAllowedActivity.class);
        intent.putExtra("advertisement", JsonUtil.getGson().toJson(advertisement));
        startActivity(intent);
    }

    /**
     * Sends an explicit broadcast to BroadcastSyncServerStartReceiver with start set to true; any
     * scheduling is left to that receiver.
     */
    private void scheduleSync() {
        Intent newIntent = new Intent(getApplicationContext(), BroadcastSyncServerStartReceiver.class);
        newIntent.putExtra("advertisement", JsonUtil.getGson().toJson(advertisement));
        newIntent.putExtra("start", true);
        this.sendBroadcast(newIntent);

        Log.i("teste", "ALARM SETED");
    }
}
