/*
 * Login response: a token string and a list decoded from the "tags" array, both filled by Gson and
 * only readable here. Either is null when the key is absent.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * AuthResp
 */
@ApiModel(description = "")

public class AuthResp {
  @SerializedName("token")
  private String token = null;

  @SerializedName("tags")
  private List<String> tags = null;

  /**
   * @return token
  **/
  @ApiModelProperty(value = "")
  public String getToken() {
    return token;
  }

  /**
   * @return tags
  **/
  @ApiModelProperty(value = "")
  public List<String> getTags() {
    return tags;
  }
}
