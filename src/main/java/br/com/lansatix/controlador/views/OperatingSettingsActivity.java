/*
 * Loads the stored operating settings into form controls, lets the user edit them, and writes them
 * back when the floating button is pressed. onCreate must build every spinner adapter before
 * updateView, because updateView picks spinner positions from those adapters. A Runnable posted
 * through handlerUpdateUi refreshes the read-only status labels from SyncLeiturasService about
 * once a second until onDestroy cancels it. validateAndSave then stops the sync service, or
 * restarts it if the mode or group changed since the screen opened. That restart uses the
 * permission checks inherited from PermissionsActivity.
 */
package br.com.lansatix.controlador.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import br.com.lansatix.controlador.LansaTixCheckin;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.entity.UserSettings;
import br.com.lansatix.controlador.services.sync.leitura.AdvertisingAgent;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeituras;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeiturasService;
import br.com.lansatix.controlador.util.Permission;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.EasyPermissions;

public class OperatingSettingsActivity extends PermissionsActivity {

    ArrayAdapter<Integer> qtdLeitoresArrayAdapter;
	private EditText mSyncIntervalEditText;
	private TextView mP2PQtdLeitoresConectados;
	private TextView mP2PQtdLeitoresDescobertos;
	private TextView mP2PStatus;
	private TextView mP2PModoOperacao;
	private TextView mP2PGrupo;
	private TextView mP2PCurrentIp;
	private TextView mDeviceId;
	private Spinner mModoOperacaoSyncP2P;
	private Spinner mGrupoSyncP2P;
	private Spinner mGrupoQtdLeitoresSyncP2P;
	private Spinner mConfirmacaoDeDados;
	private CheckBox mUsarSegundaLeituaParaConfirmar;
	private CheckBox mForcarUsoLeitorExterno;
	private CheckBox mSupervisor;
	private CheckBox mAceitarIngressosDeTerceiros;
	private CheckBox mModoDebug;

	private Context context;
	/**
	 * Shared by mUpdateTimeTask, which re-posts itself here, and by onDestroy, which removes it.
	 */
	private final Handler handlerUpdateUi = new Handler();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the pending callback ends the refresh loop; otherwise the runnable would keep
		// re-posting itself and writing to views after the activity is destroyed.
		handlerUpdateUi.removeCallbacks(mUpdateTimeTask);
	}

	private final Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			updateInfo(getBaseContext());
			// Posting itself again with a 1000 ms delay makes a loop that runs until onDestroy
			// removes the callback.
			handlerUpdateUi.postDelayed(this, 1000);
		}
	};
	private ArrayAdapter<SyncLeituras.ModoOperacao> modoOperacaoArrayAdapter;

	/**
	 * Mode and group as stored when the screen opened; validateAndSave compares the saved values
	 * against these to decide whether the sync service needs a restart.
	 */
	private SyncLeituras.ModoOperacao modoOperacaoSyncP2POriginal;
	private AdvertisingAgent.Grupo grupoSyncP2POriginal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		// Captured before the form is touched so they hold the stored values, not the user's
		// edits.
		modoOperacaoSyncP2POriginal = UserSettings.getModoOperacaoSyncP2P(this);
		grupoSyncP2POriginal = UserSettings.getGrupoSyncP2P(this);
		
		setContentView(R.layout.activity_operating_settings);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FloatingActionButton fab = findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				validateAndSave();
			}

		});

		mSyncIntervalEditText = findViewById(R.id.sync_interval);
		
		mModoOperacaoSyncP2P = findViewById(R.id.modo_operacao_sync_p2p);
		mModoOperacaoSyncP2P.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes modoOperacaoArrayAdapter, which holds only the enabled
				// modes, so it need not match the enum ordinal. The reader-count spinner is usable
				// only for peer-limited modes.
				SyncLeituras.ModoOperacao modoOperacao = Objects.requireNonNull(modoOperacaoArrayAdapter.getItem(position));
				if (modoOperacao.isPeerLimited()){
					mGrupoQtdLeitoresSyncP2P.setEnabled(true);
				}else{
					mGrupoQtdLeitoresSyncP2P.setEnabled(false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});


		// Only modes whose isEnabled is true are offered; a stored mode missing from this list
		// makes getPosition return -1 in updateView.
		List<SyncLeituras.ModoOperacao> enabledModes = new ArrayList<>();
		for (SyncLeituras.ModoOperacao mode: SyncLeituras.ModoOperacao.values()){
			if (mode.isEnabled()){
				enabledModes.add(mode);
			}
		}
		
		modoOperacaoArrayAdapter =
				new ArrayAdapter<>(this,
								   android.R.layout.simple_spinner_dropdown_item,
								   enabledModes);

		mModoOperacaoSyncP2P.setAdapter(modoOperacaoArrayAdapter);


		mGrupoSyncP2P = findViewById(R.id.grupo_sync_p2p);

		mGrupoQtdLeitoresSyncP2P = findViewById(R.id.qtd_leitores_sync_p2p);
		List<Integer> qtdLeitoresDoGrupoArray = new ArrayList<>();
		// Group sizes 2 through 20 inclusive, 19 entries; a stored size outside that range also
		// gives getPosition -1.
		for (int i=2; i<= 20; i++){
			qtdLeitoresDoGrupoArray.add(i);
		}
		qtdLeitoresArrayAdapter =
				new ArrayAdapter<>(this,
								   android.R.layout.simple_spinner_dropdown_item,
								   qtdLeitoresDoGrupoArray);

		mGrupoQtdLeitoresSyncP2P.setAdapter(qtdLeitoresArrayAdapter);



		// Groups appear in declaration order, and updateView selects one by its getIntValue, so
		// that value must equal the group's index in this list.
		ArrayList<AdvertisingAgent.Grupo> grupos = new ArrayList<>(Arrays.asList(AdvertisingAgent.Grupo.values()));
		ArrayAdapter<AdvertisingAgent.Grupo> grupoArrayAdapter =
				new ArrayAdapter<>(this,
								   android.R.layout.simple_spinner_dropdown_item,
								   grupos);

		mGrupoSyncP2P.setAdapter(grupoArrayAdapter);


		mUsarSegundaLeituaParaConfirmar = findViewById(R.id.usar_segunda_leitura_para_confirmar);
		mModoDebug= findViewById(R.id.modo_debug);
		mForcarUsoLeitorExterno = findViewById(R.id.forcar_uso_leitor_externo);
		mSupervisor = findViewById(R.id.supervisor);
		mAceitarIngressosDeTerceiros = findViewById(R.id.aceitar_ingressos_de_outros_formatos);

		mP2PQtdLeitoresConectados = findViewById(R.id.p2p_qtd_leitores_conectados);
		mP2PQtdLeitoresDescobertos = findViewById(R.id.p2p_qtd_leitores_descobertos);
		mP2PStatus = findViewById(R.id.p2p_status_advertising);
		mP2PModoOperacao = findViewById(R.id.p2p_modo_operacao);
		mP2PGrupo = findViewById(R.id.p2p_grupo);
		mP2PCurrentIp= findViewById(R.id.p2p_current_ip);
		mDeviceId = findViewById(R.id.device_id);
		mDeviceId.setText(LansaTixCheckin.getAndroidId());

		mConfirmacaoDeDados = findViewById(R.id.confirmacao_de_dados);

		ArrayList<ConfirmacaoDados> confwList = new ArrayList<>(Arrays.asList(ConfirmacaoDados.values()));
		ArrayAdapter<ConfirmacaoDados> confirmacaoDadosArrayAdapter =
				new ArrayAdapter<>(this,
								   android.R.layout.simple_spinner_dropdown_item,
								   confwList);

		modoOperacaoArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mConfirmacaoDeDados.setAdapter(confirmacaoDadosArrayAdapter);


		// Without the Nearby permissions the mode and group spinners are disabled, so a save
		// writes back whatever updateView selected in them.
		if (!EasyPermissions.hasPermissions(context, Permission.getGoogleNearByPermissions())){
			mModoOperacaoSyncP2P.setEnabled(false);
			mGrupoSyncP2P.setEnabled(false);
		}

		// Must run after the adapters are attached, since it selects positions through them.
		updateView();


		// Runs the first refresh at once; that run also schedules the next one.
		mUpdateTimeTask.run();
	}
	
	/**
	 * Copies the live state read from SyncLeiturasService into the status labels on each tick of
	 * the refresh loop.
	 */
	private void updateInfo(Context context) {

		mP2PStatus.setText(SyncLeiturasService.getStatus().toString());
		mP2PModoOperacao.setText(SyncLeiturasService.getModoOperacao().toString());
		mP2PQtdLeitoresConectados.setText(String.valueOf(SyncLeiturasService.qtdLeitoresConectados()));
		mP2PQtdLeitoresDescobertos.setText(String.valueOf(SyncLeiturasService.qtdLeitoresDescobertos()));
		mP2PGrupo.setText(SyncLeiturasService.getGrupo().toString());
		mP2PCurrentIp.setText(SyncLeiturasService.getCurrentIp());

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow closes the screen without saving anything.
		if (item.getItemId() == android.R.id.home) {
			OperatingSettingsActivity.this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateView(){
		// The stored interval is in milliseconds and the field shows seconds, e.g. a stored 5000
		// is shown as 5.
		mSyncIntervalEditText.setText(String.valueOf(UserSettings.getSyncInterval(this)/1000));
		mModoOperacaoSyncP2P.setSelection(modoOperacaoArrayAdapter.getPosition(UserSettings.getModoOperacaoSyncP2P(this)));
		mGrupoSyncP2P.setSelection(UserSettings.getGrupoSyncP2P(this).getIntValue());
		mGrupoQtdLeitoresSyncP2P.setSelection(qtdLeitoresArrayAdapter.getPosition(UserSettings.getQtdLeitoresDoGrupo(this)));
		mUsarSegundaLeituaParaConfirmar.setChecked(UserSettings.usarSegundaLeituraParaConfirmar(this));
		mModoDebug.setChecked(UserSettings.usarModoDebug(this));
		mForcarUsoLeitorExterno.setChecked(UserSettings.forcarUsoLeitorExterno(this));
		mSupervisor.setChecked(UserSettings.isSupervisor(this));
		mAceitarIngressosDeTerceiros.setChecked(UserSettings.isAceitarIngressosDeOutrosFormatos(this));
		mConfirmacaoDeDados.setSelection(UserSettings.getModoConfirmacaoDados(this).getIntValue());

	}
	/**
	 * Saves the interval only if it is at least 3 seconds, then saves every other control and
	 * adjusts the sync service. The steps after the if/else run in both branches, so a rejected
	 * interval still saves the other edits.
	 */
	private void validateAndSave() {
		long interval;
		try {
			// For example, the text "5" gives interval 5, which passes and is stored as 5000 ms;
			// "2" or an empty field shows the dialog and keeps the screen open.
			interval = Integer.parseInt(mSyncIntervalEditText.getText().toString());
		} catch (NumberFormatException e) {
			// campo vazio ou inválido cai no aviso de intervalo mínimo
			interval = 0;
		}

		if (interval >= 3){

			UserSettings.setSyncInterval(this, 1000 * interval);

			// finish only schedules the close; the method carries on and saves the settings below.
			OperatingSettingsActivity.this.finish();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(OperatingSettingsActivity.this);
			builder.setMessage("O intervalo não pode ser menor que 3 segundos");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		// Each cast matches the element type of the adapter set on that spinner in onCreate.
		UserSettings.setModoOperacaoSyncP2P(this, (SyncLeituras.ModoOperacao) mModoOperacaoSyncP2P.getSelectedItem());
		UserSettings.setGrupoSyncP2P(this, (AdvertisingAgent.Grupo) mGrupoSyncP2P.getSelectedItem());
		UserSettings.setQtdLeitoresDoGrupo(this, (Integer) mGrupoQtdLeitoresSyncP2P.getSelectedItem());
		UserSettings.setUsarSegundaLeituraParaConfirmar(this, mUsarSegundaLeituaParaConfirmar.isChecked());
		UserSettings.setModoDebug(this, mModoDebug.isChecked());
		UserSettings.setModoConfirmacaoDados(this, (ConfirmacaoDados) mConfirmacaoDeDados.getSelectedItem());
		UserSettings.setForcarUsoLeitorExterno(this, mForcarUsoLeitorExterno.isChecked());
		UserSettings.setSupervisor(this, mSupervisor.isChecked());
		UserSettings.setAceitarIngressosDeOutrosFormatos(this, mAceitarIngressosDeTerceiros.isChecked());


		// The group size is pushed to the service on every save, whatever the mode.
		SyncLeiturasService.setQtdLeitoresNoGrupo(UserSettings.getQtdLeitoresDoGrupo(this));
		// DESATIVADO stops the service; any other mode restarts it only when the mode or group
		// differs from the values captured in onCreate. Reference comparison works here because
		// enum constants are single instances.
		if (UserSettings.getModoOperacaoSyncP2P(this).equals(SyncLeituras.ModoOperacao.DESATIVADO)){
			SyncLeiturasService.stop(this);
		}else{
			//caso o modo de operação ou o grupo tenham mudado, reiniciar o serviço
			if ((modoOperacaoSyncP2POriginal != UserSettings.getModoOperacaoSyncP2P(this)
				 || grupoSyncP2POriginal != UserSettings.getGrupoSyncP2P(this))
			){
				//caso as permissões não tenham sido confirmadas ainda, elas serão
				if (isGoogleNearByPermissionsGranted(this)){
					// If the permissions are missing, the check above starts the permission
					// dialogs instead, and the service is not restarted from here.
					SyncLeiturasService.restart(this);
				}
			}
		}

	}

	/**
	 * Data-confirmation choices offered in mConfirmacaoDeDados; intValue is stored per constant
	 * and doubles as the spinner position.
	 */
	public enum ConfirmacaoDados {
		NOMINAIS(0),
		NENHUM(1),
		TODOS(2);
        
        int intValue;
        ConfirmacaoDados(int val) { this.intValue = val; }
        public int getIntValue() { return intValue; }


        @NonNull
        @Override
		public String toString() {
		    // Supplies the labels that ArrayAdapter shows; the default branch cannot be reached
		    // because all three constants are handled.
		    switch (this) {
                case NOMINAIS:
                    return "Nominais";
                case NENHUM:
                    return "Nenhum";
                case TODOS:
                    return "Todos";
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

}
