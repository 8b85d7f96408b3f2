package io.swagger.client.api;

import io.swagger.client.ApiInvoker;

import java.util.HashMap;
import java.util.Map;

/**
 * What each client of the API holds: its base path, the headers sent with each call and the
 * shared invoker.
 */
public class BaseApi {
  protected String basePath;
  protected final Map<String, String> headers = new HashMap<>();
  protected final ApiInvoker apiInvoker = ApiInvoker.getInstance();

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
