/*
 * Configures the generated LoginApi client with the ApiSettings base path, a connection timeout
 * and device, version and gzip headers; unlike the sibling wrappers it sends no auth-token header.
 */
package br.com.lansatix.controlador.api;

import android.content.Context;

import br.com.lansatix.controlador.LansaTixCheckin;

public class LoginApi extends io.swagger.client.api.LoginApi {
    public LoginApi(Context context) {
        super();
        setBasePath(ApiSettings.getApiOnlineHost());
        getInvoker().setConnectionTimeout(300);
        addHeader("X-Device-ID", LansaTixCheckin.getAndroidId());
        addHeader("X-Checkin-Version", LansaTixCheckin.getAppVersion(context));
        addHeader("Accept-Encoding", "gzip");
    }
}
