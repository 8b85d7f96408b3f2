/*
 * Wraps the generated LeitorAnuncioApi client so each instance uses the ApiSettings base path, a
 * connection timeout and device, version, auth-token and gzip headers.
 */
package br.com.lansatix.controlador.api;

import android.content.Context;

import br.com.lansatix.controlador.LansaTixCheckin;

public class LeitorAnuncioApi extends io.swagger.client.api.LeitorAnuncioApi {

    public LeitorAnuncioApi(Context context) {
        super();
        setBasePath(ApiSettings.getApiOnlineHost());
        getInvoker().setConnectionTimeout(300);
        addHeader("X-Device-ID", LansaTixCheckin.getAndroidId());
        addHeader("X-Checkin-Version", LansaTixCheckin.getAppVersion(context));
        // Captured at construction; a token saved later needs a new instance.
        addHeader("X-Controlador-Auth-Token", ApiSettings.getAuthToken(context));
        addHeader("Accept-Encoding", "gzip");
    }

}
