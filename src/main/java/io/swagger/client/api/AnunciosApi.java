package io.swagger.client.api;

import com.android.volley.Request;
import com.android.volley.Response;

import io.swagger.client.ApiInvoker;
import io.swagger.client.model.Anuncios;

import java.util.HashMap;
import java.util.Map;

/**
 * The events the logged-in user can check in: GET {basePath}/anuncios.
 */
public class AnunciosApi {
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
   * Lista os anúncios.
   */
  public void anunciosGet(Response.Listener<Anuncios> listener, Response.ErrorListener errorListener) {
    apiInvoker.invokeAPI(Request.Method.GET, basePath + "/anuncios", null, headers, null,
        Anuncios.class, listener, errorListener);
  }
}
