package io.swagger.client.api;

import com.android.volley.Request;
import com.android.volley.Response;

import io.swagger.client.model.AuthPost;
import io.swagger.client.model.AuthResp;

/**
 * Login of the device's user: POST {basePath}/login.
 */
public class LoginApi extends BaseApi {
  /**
   * Autentica o usuário; a resposta traz o token e as permissões.
   */
  public void loginPost(AuthPost body, Response.Listener<AuthResp> listener,
                        Response.ErrorListener errorListener) {
    apiInvoker.invokeAPI(Request.Method.POST, basePath + "/login", null, headers, body,
        AuthResp.class, listener, errorListener);
  }
}
