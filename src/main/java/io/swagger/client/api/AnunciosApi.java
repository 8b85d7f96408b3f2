package io.swagger.client.api;

import com.android.volley.Request;
import com.android.volley.Response;

import io.swagger.client.model.Anuncios;

/**
 * The events the logged-in user can check in: GET {basePath}/anuncios.
 */
public class AnunciosApi extends BaseApi {
  /**
   * Lista os anúncios.
   */
  public void anunciosGet(Response.Listener<Anuncios> listener, Response.ErrorListener errorListener) {
    apiInvoker.invokeAPI(Request.Method.GET, basePath + "/anuncios", null, headers, null,
        Anuncios.class, listener, errorListener);
  }
}
