package io.swagger.client.api;

import com.android.volley.Request;
import com.android.volley.Response;

import io.swagger.client.ApiInvoker;
import io.swagger.client.model.AuthPost;
import io.swagger.client.model.AuthResp;

import java.util.HashMap;
import java.util.Map;

/**
 * Login of the device's user: POST {basePath}/login.
 */
public class LoginApi {
  private String basePath;
  private final Map<String, String> headers = new HashMap<>();
  private final ApiInvoker apiInvoker = ApiInvoker.getInstance();

  public void addHeader(String key, String value) {
    headers.put(key, value);
  }

  public ApiInvoker getInvoker() {
    return apiInvoker;
  }

  public void setBasePath(String basePath) {
    this.basePath = basePath;
  }

  /**
   * Autentica o usuário; a resposta traz o token e as permissões.
   */
  public void loginPost(AuthPost body, Response.Listener<AuthResp> listener,
                        Response.ErrorListener errorListener) {
    apiInvoker.invokeAPI(Request.Method.POST, basePath + "/login", null, headers, body,
        AuthResp.class, listener, errorListener);
  }
}
