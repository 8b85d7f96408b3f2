package io.swagger.client.api;

import com.android.volley.Request;

import io.swagger.client.ApiException;
import io.swagger.client.ApiInvoker;
import io.swagger.client.model.LeiturasParams;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Upload of the readings made on this device: POST {basePath}/leituras.
 */
public class LeiturasApi {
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
   * Envia as leituras; o corpo da resposta não é lido.
   */
  public void leiturasPost(LeiturasParams body)
      throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    apiInvoker.invokeAPI(Request.Method.POST, basePath + "/leituras", null, headers, body, null);
  }
}
