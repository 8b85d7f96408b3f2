package io.swagger.client.api;

import com.android.volley.Request;

import io.swagger.client.ApiException;
import io.swagger.client.model.LeiturasParams;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * Upload of the readings made on this device: POST {basePath}/leituras.
 */
public class LeiturasApi extends BaseApi {
  /**
   * Envia as leituras; o corpo da resposta não é lido.
   */
  public void leiturasPost(LeiturasParams body)
      throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    apiInvoker.invokeAPI(Request.Method.POST, basePath + "/leituras", null, headers, body, null);
  }
}
