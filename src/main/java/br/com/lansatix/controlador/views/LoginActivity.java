/*
 * Login screen that first asks the server whether an app update is forced, but only while
 * LansaTixCheckin's checked flag is unset. It then either goes straight to MainActivity when the
 * device is already authenticated or waits for the user to log in. Logging in posts the login,
 * password and Android ID through LoginApi. On success, the local tables are cleared, the token,
 * authenticated flag and permission tags are stored, and MainActivity starts if the required
 * permissions are granted. Errors appear as an alert, with a network message for an unknown host
 * or otherwise the server's JSON message. One ProgressDialog is shown and dismissed across all
 * these steps.
 */
package br.com.lansatix.controlador.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.lansatix.controlador.LansaTixCheckin;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.api.ApiSettings;
import br.com.lansatix.controlador.api.LoginApi;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.entity.UserSettings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import io.swagger.client.JsonUtil;
import io.swagger.client.model.ApiControle;
import io.swagger.client.model.AuthPost;
import io.swagger.client.model.AuthResp;

import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class LoginActivity extends PermissionsActivity {

    private ProgressDialog mProgressDialog;
    private EditText mFieldPassword;
    private EditText mFieldLogin;
    /**
     * Holds this activity so the anonymous click listener can pass it to the permission check.
     */
    private LoginActivity loginActivity;
    private TextView mTextViewDevMode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginActivity = this;



        Button btnAccess = findViewById(R.id.btn_access);
        mTextViewDevMode = findViewById(R.id.textview_dev);

        if(LansaTixCheckin.isDevMode()) {
            mTextViewDevMode.setVisibility(View.VISIBLE);
        }



        TextView textDeviceId = findViewById(R.id.dispositivo_value);
        textDeviceId.setText(LansaTixCheckin.getAndroidId());
        TextView versaoApp = findViewById(R.id.versao_value);

        // The shown version is fixed text here. The update check uses
        // LansaTixCheckin.getAppVersion instead.
        String apkVersion = "v1.14.3";

        versaoApp.setText(apkVersion);

        mFieldPassword = findViewById(R.id.field_password);
        mFieldLogin = findViewById(R.id.field_login);
        mFieldPassword = findViewById(R.id.field_password);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.access_types, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        btnAccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login starts only once the permissions checked by PermissionsActivity are
                // granted. Otherwise the tap does nothing here.
                if (isNecessaryPermissionsGranted(loginActivity)) {
                    access();
                }
            }
        });
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);

        // The flag is set before the request is sent, so another LoginActivity created while the
        // flag stays set skips the update check.
        if (!LansaTixCheckin.isUpdatedAlreadyCheched()){
            LansaTixCheckin.setUpdatedAlreadyCheched(true);
            checkIfNeedUpdate();
        } else {
            checkIsAuthed();
        }



    }

    private void access() {
        mProgressDialog.setMessage("Acessando, aguarde...");
        mProgressDialog.show();

        String login = mFieldLogin.getText().toString().trim();
        String pass = mFieldPassword.getText().toString().trim();

        AuthPost authPost = new AuthPost();
        authPost.setLogin(login);
        authPost.setSenha(pass);
        authPost.setDeviceId(LansaTixCheckin.getAndroidId());

        // The login is stored before the request, so it stays stored even when login fails. The
        // password is not kept.
        UserSettings.setAuthPost(this,authPost);


        // Both callbacks dismiss the dialog shown at the top of access. Success also stores the
        // session and moves on to MainActivity.
        LoginApi api = new LoginApi(this);
        api.loginPost(authPost, new Response.Listener<AuthResp>() {
            @Override
            public void onResponse(AuthResp response) {
                mProgressDialog.setMessage("Usuário autenticado, preparando ambiente...");
                saveLoginSettings(response);
                mProgressDialog.dismiss();
                startMainActivity();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoginError(error);
                mProgressDialog.dismiss();

            }
        });

    }


    private void saveLoginSettings(AuthResp response) {
        // All local tables are emptied before the new token is stored, so rows saved under an
        // earlier session do not remain.
        LansatixCheckinDbHelper.truncateAllTables(this);
        ApiSettings.setAuthToken(this, response.getToken());
        UserSettings.setAuthed(this, true);
        // The permission tags are stored as one comma-joined string, so the tags a and b become
        // "a,b".
        UserSettings.setPermissoesArray(this, String.join(",", response.getTags()));

    }

    private void startMainActivity() {
        // Without the permissions, nothing is started and the user stays on this screen.
        if (isNecessaryPermissionsGranted(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }
    private void showLoginError(VolleyError error) {
        if (error.getCause() instanceof UnknownHostException) {
            showLoginError("Não foi possível se conectar, verifique sua Internet.");
        } else {
            try {
                // If the error has no network response, or its body is not the expected JSON, the
                // exception is caught below and the generic message is shown.
                String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                ApiControle apiControle = JsonUtil.getGson().fromJson(body, ApiControle.class);
                showLoginError(apiControle.getMensagem());

            } catch (Exception e) {
                e.printStackTrace();
                showLoginError("Não foi possível efetuar o login.");
            }
        }
    }

    private void showLoginError(String errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage);
        builder.setNegativeButton("OK", null);
        builder.create().show();
    }

    private void checkIsAuthed() {
        mProgressDialog.setMessage("Verificando se o dispositivo já está autenticado...");
        mProgressDialog.show();
        // An already authenticated device skips the login form. Otherwise the dialog is closed and
        // the form stays usable.
        if (UserSettings.isAuthed(this)) {
            mProgressDialog.dismiss();
            startMainActivity();
        } else {
            dismissProgressDialog();
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Closing the dialog before the activity is destroyed keeps it from outliving its window.
     */
    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    private void checkIfNeedUpdate() {
        // The installed app version goes into the update URL, so the server answers for that
        // version.
        String url = ApiSettings.getUpdateApiUrl(LansaTixCheckin.getAppVersion(this));
        mProgressDialog.setMessage("Verificando atualizações, aguarde...");
        mProgressDialog.show();
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only an explicit true forces an update. A missing field counts as false and
                // leads on to the authentication check.
                if (response.optBoolean("forcar_atualizacao", false)) {
                    forceUpdate(response.optString("mensagem"), response.optString("url_download"));
                } else {
                    checkIsAuthed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed update check does not block the app. It goes on to the authentication
                // check as if no update were needed.
                checkIsAuthed();
            }
        });
        // Each attempt waits 3000 ms, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        requestQueue.add(request);
    }

    /**
     * The alert cannot be cancelled, so its only exit is Atualizar, which opens the download URI
     * and finishes this activity.
     */
    private void forceUpdate(String message, final String uri) {
        dismissProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("Atualizar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                startActivity(intent);
                finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }
}
