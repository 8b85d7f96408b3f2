package io.swagger.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson used for the API and for every JSON the app stores or passes between screens.
 * Dates are written and read in ApiInvoker.DATE_TIME_FORMAT's pattern; UUIDs are plain strings
 * (Gson's built-in adapter).
 */
public class JsonUtil {
  private static final Gson gson = new GsonBuilder()
      .setDateFormat(ApiInvoker.DATE_TIME_FORMAT.toPattern())
      .create();

  public static Gson getGson() {
    return gson;
  }
}
