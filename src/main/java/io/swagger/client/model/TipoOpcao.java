/*
 * Record with an id, a descricao and an anuncio_id, each settable and decoded from JSON. Value
 * equality, hashing and the text form all cover exactly these three fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * TipoOpcao
 */
@ApiModel(description = "")

public class TipoOpcao {
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("descricao")
  private String descricao = null;

  /**
   * Integer wrapper, so an absent anuncio_id stays null instead of 0 and makes the object unequal
   * to one that carries it.
   */
  @SerializedName("anuncio_id")
  private Integer anuncioId = null;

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


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TipoOpcao tipoOpcao = (TipoOpcao) o;
    // All three fields must match. Two TipoOpcao sharing an id but differing in descricao are
    // distinct keys in sets and maps.
    return Objects.equals(this.id, tipoOpcao.id) &&
        Objects.equals(this.descricao, tipoOpcao.descricao) &&
        Objects.equals(this.anuncioId, tipoOpcao.anuncioId);
  }

  @Override
  public int hashCode() {
    int result = 17;
    // With id 2, descricao null and anuncioId 1: 31*17+2 = 529, then 529*31 = 16399, then
    // 16399*31+1 = 508370.
    result = 31 * result + Objects.hashCode(id);
    result = 31 * result + Objects.hashCode(descricao);
    result = 31 * result + Objects.hashCode(anuncioId);
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TipoOpcao {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  descricao: ").append(descricao).append("\n");
    sb.append("  anuncioId: ").append(anuncioId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
