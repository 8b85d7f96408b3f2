package io.swagger.client.api;

import com.android.volley.Request;

import io.swagger.client.ApiException;
import io.swagger.client.model.LeitorAnuncio;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * The reader's nickname for one event: POST {basePath}/leitor_anuncio.
 */
public class LeitorAnuncioApi extends BaseApi {
  /**
   * Envia o apelido deste leitor no anúncio; o corpo da resposta não é lido.
   */
  public void leitorAnuncioPost(LeitorAnuncio body)
      throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    apiInvoker.invokeAPI(Request.Method.POST, basePath + "/leitor_anuncio", null, headers, body,
        null);
  }
}
