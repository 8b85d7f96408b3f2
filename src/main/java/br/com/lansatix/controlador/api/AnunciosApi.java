/*
 * Wraps the generated AnunciosApi client so each instance targets the ApiSettings host and sends
 * device, version, auth-token and gzip headers.
 */
package br.com.lansatix.controlador.api;

import android.content.Context;

import br.com.lansatix.controlador.LansaTixCheckin;

public class AnunciosApi extends io.swagger.client.api.AnunciosApi {

    public AnunciosApi(Context context) {
        super();
        setBasePath(ApiSettings.getApiOnlineHost());
        getInvoker().setConnectionTimeout(300);
        addHeader("X-Device-ID", LansaTixCheckin.getAndroidId());
        addHeader("X-Checkin-Version", LansaTixCheckin.getAppVersion(context));
        // The token is read once here, so a token saved later needs a new instance.
        addHeader("X-Controlador-Auth-Token", ApiSettings.getAuthToken(context));
        addHeader("Accept-Encoding", "gzip");
    }
}
