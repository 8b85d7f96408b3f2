package io.swagger.client.api;

import io.swagger.client.ApiInvoker;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the reader resource. The app makes no call through it.
 */
public class LeitorApi {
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
}
