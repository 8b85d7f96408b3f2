/*
 * Builds the server URLs used by every API wrapper and hands auth-token storage to UserSettings.
 */
package br.com.lansatix.controlador.api;

import android.content.Context;

import br.com.lansatix.controlador.LansaTixCheckin;
import br.com.lansatix.controlador.entity.UserSettings;

public class ApiSettings {
    private static final String API_PATH = "/api/v2";

    public static String DEFAULT_ONLINE_HOST = "https://controlador-sync.example";
    public static String DEFAULT_ONLINE_HOST_DEV = "http://192.168.77.19:4006";


    private static String authToken;

    /**
     * Picks the dev or production host by isDevMode, then appends API_PATH, so the default host
     * becomes that host followed by "/api/v2".
     */
    public static String getApiOnlineHost() {
        String host;
        if (LansaTixCheckin.isDevMode()) {
            host = DEFAULT_ONLINE_HOST_DEV;
        } else {
            host = DEFAULT_ONLINE_HOST;
        }
        return host + API_PATH;
    }

    /**
     * Adds the versao endpoint with from=checkin and the caller's version string as query
     * parameters.
     */
    public static String getUpdateApiUrl(String online) {
        return getApiOnlineHost() + "/versao?from=checkin&version=" + online;
    }

    public static String getAuthToken(Context context) {
        return UserSettings.getUserAuthToken(context);
    }

    public static void setAuthToken(Context context, String authToken) {
        UserSettings.setUserAuthToken(context, authToken);
    }

}
