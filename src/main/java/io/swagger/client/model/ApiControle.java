/*
 * Holds a single "mensagem" text read from a JSON body. It has only a getter, so only
 * deserialization fills it.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * ApiControle
 */
@ApiModel(description = "")

public class ApiControle {
  @SerializedName("mensagem")
  private String mensagem = null;

  /**
   * @return mensagem
  **/
  @ApiModelProperty(value = "")
  public String getMensagem() {
    return mensagem;
  }
}
