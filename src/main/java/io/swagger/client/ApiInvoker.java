package io.swagger.client;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Sends the API requests through Volley. One instance per process, made by initializeInstance.
 * Asynchronous calls deliver on the main thread (Volley's default delivery); synchronous calls
 * use a second queue that completes the waiting future on its own network thread, so they work
 * from any thread that may block.
 */
public class ApiInvoker {
  /**
   * Format of every date sent, received and stored, e.g. "2024-05-01T19:30:00.000-0300". Parses
   * what it formats. SimpleDateFormat is not thread-safe.
   */
  public static final SimpleDateFormat DATE_TIME_FORMAT =
      new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

  /** Header that carries the key given to setApiKey (the event's sync token). */
  private static final String API_KEY_HEADER = "X-Sync-Token";

  private static ApiInvoker instance;

  private final RequestQueue requestQueue;
  private final RequestQueue syncRequestQueue;
  private String apiKey;
  private int connectionTimeout = 30;

  private ApiInvoker() {
    requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
    syncRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1,
        new ExecutorDelivery(Runnable::run));
    requestQueue.start();
    syncRequestQueue.start();
  }

  /**
   * Starts a fresh client (and drops the one of an earlier start, stopping its threads).
   */
  public static void initializeInstance() {
    if (instance != null) {
      instance.requestQueue.stop();
      instance.syncRequestQueue.stop();
    }
    instance = new ApiInvoker();
  }

  public static ApiInvoker getInstance() {
    return instance;
  }

  /**
   * Every request made after this call sends the key in the X-Sync-Token header.
   */
  public void setApiKey(String apiKey) {
    this.apiKey = apiKey;
  }

  /**
   * Timeout in seconds, for each request and for the wait of the synchronous calls.
   */
  public void setConnectionTimeout(int connectionTimeout) {
    this.connectionTimeout = connectionTimeout;
  }

  /**
   * Asynchronous request; the listener or errorListener runs on the main thread. An error
   * status reaches errorListener as the VolleyError whose networkResponse holds status and body.
   */
  public <T> void invokeAPI(int method, String url, Map<String, Object> queryParams,
                            Map<String, String> headerParams, Object body, Type returnType,
                            Response.Listener<T> listener, Response.ErrorListener errorListener) {
    requestQueue.add(buildRequest(method, url, queryParams, headerParams, body, returnType,
        listener, errorListener));
  }

  /**
   * Synchronous request: blocks up to the connection timeout. An error status becomes an
   * ApiException with that status and the body; other failures stay ExecutionException.
   */
  public <T> T invokeAPI(int method, String url, Map<String, Object> queryParams,
                         Map<String, String> headerParams, Object body, Type returnType)
      throws TimeoutException, ExecutionException, InterruptedException, ApiException {
    RequestFuture<T> future = RequestFuture.newFuture();
    Request<T> request = buildRequest(method, url, queryParams, headerParams, body, returnType,
        future, future);
    future.setRequest(request);
    syncRequestQueue.add(request);
    try {
      return future.get(connectionTimeout, TimeUnit.SECONDS);
    } catch (ExecutionException e) {
      if (e.getCause() instanceof VolleyError
          && ((VolleyError) e.getCause()).networkResponse != null) {
        NetworkResponse response = ((VolleyError) e.getCause()).networkResponse;
        throw new ApiException(response.statusCode,
            response.data == null ? null : new String(response.data, StandardCharsets.UTF_8));
      }
      throw e;
    }
  }

  private <T> Request<T> buildRequest(int method, String url, Map<String, Object> queryParams,
                                      Map<String, String> headerParams, Object body,
                                      Type returnType, Response.Listener<T> listener,
                                      Response.ErrorListener errorListener) {
    Map<String, String> headers = new HashMap<>(headerParams);
    if (apiKey != null) {
      headers.put(API_KEY_HEADER, apiKey);
    }
    String json = body == null ? null : JsonUtil.getGson().toJson(body);
    Request<T> request = new JsonRequest<>(method, url + queryString(queryParams), headers, json,
        returnType, listener, errorListener);
    // No retries: a repeated POST would send the same readings twice.
    request.setRetryPolicy(new DefaultRetryPolicy(connectionTimeout * 1000, 0, 1f));
    request.setShouldCache(false);
    return request;
  }

  /**
   * "?a=1&b=x,y" from the non-null values; a Collection becomes its items joined by commas.
   */
  private static String queryString(Map<String, Object> queryParams) {
    StringBuilder sb = new StringBuilder();
    if (queryParams != null) {
      for (Map.Entry<String, Object> param : queryParams.entrySet()) {
        if (param.getValue() == null) {
          continue;
        }
        String value;
        if (param.getValue() instanceof Collection) {
          value = TextUtils.join(",", (Collection<?>) param.getValue());
        } else {
          value = String.valueOf(param.getValue());
        }
        sb.append(sb.length() == 0 ? "?" : "&")
            .append(escapeString(param.getKey())).append("=").append(escapeString(value));
      }
    }
    return sb.toString();
  }

  private static String escapeString(String str) {
    try {
      return URLEncoder.encode(str, "UTF-8").replaceAll("\\+", "%20");
    } catch (UnsupportedEncodingException e) {
      return str;
    }
  }

  /**
   * A request with a JSON body whose response is read by JsonUtil's Gson into returnType (nothing
   * is read when returnType is null).
   */
  private static class JsonRequest<T> extends Request<T> {
    private final Map<String, String> headers;
    private final String body;
    private final Type returnType;
    private final Response.Listener<T> listener;

    JsonRequest(int method, String url, Map<String, String> headers, String body, Type returnType,
                Response.Listener<T> listener, Response.ErrorListener errorListener) {
      super(method, url, errorListener);
      this.headers = headers;
      this.body = body;
      this.returnType = returnType;
      this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
      return headers;
    }

    @Override
    public String getBodyContentType() {
      return "application/json; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
      return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
      try {
        T result = null;
        if (returnType != null && response.data != null) {
          String json = new String(response.data,
              HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
          result = JsonUtil.getGson().fromJson(json, returnType);
        }
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
      } catch (Exception e) {
        return Response.error(new ParseError(e));
      }
    }

    @Override
    protected void deliverResponse(T response) {
      listener.onResponse(response);
    }
  }
}
