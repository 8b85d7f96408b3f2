/*
 * Response of the atualizacoes call, whose only content is the "dados" object. Callers reach the
 * changes through getDados, which returns null if the key is missing.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * AtualizacoesResp
 */
@ApiModel(description = "")

public class AtualizacoesResp {
  @SerializedName("dados")
  private Dados dados = null;

  /**
   * @return dados
  **/
  @ApiModelProperty(value = "")
  public Dados getDados() {
    return dados;
  }
}
