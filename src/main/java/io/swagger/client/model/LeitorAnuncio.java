/*
 * Request body that leitorAnuncioPost sends to tie this device's reader to one event under a
 * nickname, as the keys anuncio_id, device_id and apelido. The same three fields drive equals,
 * hashCode and toString. Two bodies with the same event, device and nickname therefore compare
 * equal and hash alike.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * LeitorAnuncio
 */
@ApiModel(description = "")

public class LeitorAnuncio {
  @SerializedName("anuncio_id")
  private Integer anuncioId = null;

  @SerializedName("device_id")
  private String deviceId = null;

  @SerializedName("apelido")
  private String apelido = null;

  /**
   * @return anuncioId
  **/
  @ApiModelProperty(value = "")
  public Integer getAnuncioId() {
    return anuncioId;
  }

  public void setAnuncioId(Integer anuncioId) {
    this.anuncioId = anuncioId;
  }

  /**
   * No getter exists for deviceId, but Gson reads the field itself when serializing, so the value
   * set here still reaches the request.
   */
  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  /**
   * @return apelido
  **/
  @ApiModelProperty(value = "")
  public String getApelido() {
    return apelido;
  }

  public void setApelido(String apelido) {
    this.apelido = apelido;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    LeitorAnuncio leitorAnuncio = (LeitorAnuncio) o;
    return Objects.equals(this.anuncioId, leitorAnuncio.anuncioId) &&
        Objects.equals(this.deviceId, leitorAnuncio.deviceId) &&
        Objects.equals(this.apelido, leitorAnuncio.apelido);
  }

  @Override
  public int hashCode() {
    // The fold order is anuncioId, deviceId, apelido. Reordering these lines changes the resulting
    // hash values but not equality.
    int result = 17;
    result = 31 * result + Objects.hashCode(anuncioId);
    result = 31 * result + Objects.hashCode(deviceId);
    result = 31 * result + Objects.hashCode(apelido);
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class LeitorAnuncio {\n");
    
    sb.append("  anuncioId: ").append(anuncioId).append("\n");
    sb.append("  deviceId: ").append(deviceId).append("\n");
    sb.append("  apelido: ").append(apelido).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
