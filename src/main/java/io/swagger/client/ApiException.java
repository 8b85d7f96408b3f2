package io.swagger.client;

/**
 * Thrown by the synchronous calls when the server answers with an error status. The code is the
 * HTTP status and the message is the response body as sent (usually an ApiControle JSON).
 */
public class ApiException extends Exception {
  private final int code;

  public ApiException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
