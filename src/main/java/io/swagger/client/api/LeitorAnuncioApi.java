package io.swagger.client.api;

import com.android.volley.Request;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.model.LeitorAnuncio;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * The reader's nickname for one event: POST {basePath}/leitor_anuncio.
 */
public class LeitorAnuncioApi {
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
   * Envia o apelido deste leitor no anúncio; o corpo da resposta não é lido.
   */
  public void leitorAnuncioPost(LeitorAnuncio body)
      throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    apiInvoker.invokeAPI(Request.Method.POST, basePath + "/leitor_anuncio", null, headers, body,
        null);
  }
}
