/*
 * Request body for login, carrying the login, senha and device_id keys. Gson serializes fields
 * directly, so deviceId is sent even though the class offers only a setter for it; any value left
 * unset stays null.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * AuthPost
 */
@ApiModel(description = "")

public class AuthPost {
  @SerializedName("login")
  private String login = null;

  @SerializedName("senha")
  private String senha = null;

  @SerializedName("device_id")
  private String deviceId = null;

  /**
   * @return login
  **/
  @ApiModelProperty(value = "")
  public String getLogin() {
    return login;
  }

  public void setLogin(String login) {
    this.login = login;
  }

  /**
   * @return senha
  **/
  @ApiModelProperty(value = "")
  public String getSenha() {
    return senha;
  }

  public void setSenha(String senha) {
    this.senha = senha;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }
}
