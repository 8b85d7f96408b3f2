/*
 * Checks runtime permissions through EasyPermissions and, when some are missing, shows an
 * explanatory dialog before making the system request. Subclasses call
 * isNecessaryPermissionsGranted or isGoogleNearByPermissionsGranted. A false result means a
 * request has just been started, not that the user refused. System results are passed from
 * onRequestPermissionsResult to EasyPermissions, which calls back onPermissionsGranted,
 * onPermissionsDenied and any method annotated with @AfterPermissionGranted for the matching
 * request code.
 */
package br.com.lansatix.controlador.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.util.Permission;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class PermissionsActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks{
	
	private static final String TAG = "ContentValues";
	/**
	 * Request codes that tell the two permission sets apart when the results come back.
	 */
	private static final int GOOGLE_NEARBY_PERMISSIONS = 0x01;
	private static final int BASIC_PERMISSIONS = 0x02;

	
	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
		System.out.println("teste");
	}
	
	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

		Log.d(TAG, "onPermissionsDenied:" + requestCode + ":" + perms.size());

		// The dialog appears only when a permission is permanently denied, since the system will
		// not show its own request for it again.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.permissions_needed));
			builder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The result must reach EasyPermissions, or none of the callbacks or the annotated method
        // would run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

	/**
	 * Returns true at once if all basic permissions are held; otherwise it starts the request flow
	 * and returns false without waiting for the answer.
	 */
	protected boolean isNecessaryPermissionsGranted(Activity activity) {
		if (EasyPermissions.hasPermissions(activity, Permission.getBasicPermissions())){
			return true;
		}
		askForBasicPermissions();
		return false;
	}
	protected boolean isGoogleNearByPermissionsGranted(Activity activity) {
		if (EasyPermissions.hasPermissions(activity, Permission.getGoogleNearByPermissions())){
			return true;
		}
		askForGoogleNearbyPermissions();
		return false;
	}

	/**
	 * EasyPermissions calls this method once the BASIC_PERMISSIONS request is fully granted, so
	 * granting the camera leads straight into the Nearby request.
	 */
	@AfterPermissionGranted(BASIC_PERMISSIONS)
	protected void askForGoogleNearbyPermissions(){
		askForPermissions(this,
						  GOOGLE_NEARBY_PERMISSIONS,
						  "Sem a permissão de \"Localização\" os leitores terão que ter internet para tomar conhecimento " +
						  "das leituras feitas em outros dispositivos próximos e isso será mais demorado.",
						  "A permissão de \"Localização\" é necessária para que dispositivos próximos " +
						  "rodando nosso aplicativo possam comunicar leituras de ingressos sem necessitar de Internet" +
						  " e de forma mais rápida.",
						  Permission.getGoogleNearByPermissions());
	}
	private void askForBasicPermissions(){
		askForPermissions(this,
						  BASIC_PERMISSIONS,
						  "Sem a permissão de \"Camera\" não será possível fazer leitura de ingressos pelo " +
						  "QRCode dos ingressos.",
						  "A permissão de \"Camera\" é necessária para permitir a leitura de QRCodes dos " +
						  "ingressos.",
						  Permission.getBasicPermissions());

	}


	/**
	 * The app's own dialog with text shows first, and the system request starts only when the user
	 * taps Ok. The rationale goes to EasyPermissions for its own explanation dialog, using the SIM
	 * and CANCELAR buttons.
	 */
	private void askForPermissions(Activity activity,
								   int permissionType,
								   String rationale,
								   String text,
								   String[] permissions){

		AlertDialog.Builder builder =
				new AlertDialog.Builder(activity);

		builder.setMessage(text);

		builder.setNeutralButton("Ok",(dialog, which) -> EasyPermissions.requestPermissions(
				new PermissionRequest.Builder(activity, permissionType, permissions)
						.setRationale(rationale)
						.setPositiveButtonText("SIM")
						.setNegativeButtonText("CANCELAR")
						.build()));
		AlertDialog dialog = builder.create();
		dialog.show();

	}
}
