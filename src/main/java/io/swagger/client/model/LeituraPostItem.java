/*
 * Upload form of one reading, serialized by Gson under the single-letter keys u, d, t, i and a. It
 * has setters only: the app builds it, and Gson reads the fields directly when writing the
 * request.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

/**
 * LeituraPostItem
 */
@ApiModel(description = "")

public class LeituraPostItem {
  @SerializedName("u")
  private String u = null;

  @SerializedName("d")
  private String d = null;

  @SerializedName("t")
  private Integer t = null;

  @SerializedName("i")
  private Integer i = null;

  @SerializedName("a")
  private String a = null;

  public void setU(String u) {
    this.u = u;
  }

  public void setD(String d) {
    this.d = d;
  }

  public void setT(Integer t) {
    this.t = t;
  }

  public void setI(Integer i) {
    this.i = i;
  }

  public void setA(String a) {
    this.a = a;
  }
}
