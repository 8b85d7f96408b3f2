/*
 * Holds a sale type as an id and a description, filled by Gson from the JSON keys "id" and
 * "descricao". Two instances are equal when both fields match under Objects.equals, which counts
 * two nulls as equal. hashCode folds in the same two fields, so equal objects hash alike.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * TipoVenda
 */
@ApiModel(description = "")

public class TipoVenda {
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("descricao")
  private String descricao = null;

  /**
   * @return id
  **/
  @ApiModelProperty(value = "")
  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * @return descricao
  **/
  @ApiModelProperty(value = "")
  public String getDescricao() {
    return descricao;
  }

  public void setDescricao(String descricao) {
    this.descricao = descricao;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Compares exact classes rather than using instanceof, so a subclass instance never equals a
    // TipoVenda even when its fields match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TipoVenda tipoVenda = (TipoVenda) o;
    return Objects.equals(this.id, tipoVenda.id) &&
        Objects.equals(this.descricao, tipoVenda.descricao);
  }

  @Override
  public int hashCode() {
    // Starts at 17 and folds each field in with a factor of 31. A null field adds
    // Objects.hashCode(null), which is 0, so an object with both fields null hashes to
    // 31*(31*17+0)+0 = 16337.
    int result = 17;
    result = 31 * result + Objects.hashCode(id);
    result = 31 * result + Objects.hashCode(descricao);
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TipoVenda {\n");
    
    // A null field prints as the word null, because StringBuilder.append renders a null reference
    // that way.
    sb.append("  id: ").append(id).append("\n");
    sb.append("  descricao: ").append(descricao).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
