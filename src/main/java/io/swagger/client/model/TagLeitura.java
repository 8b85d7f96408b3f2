/*
 * Settings record decoded from JSON with an id and a nome, a max_leituras count, two Boolean
 * flags, a tipo_opcao_id, and a tag_leitura_requerida_id with an integer
 * tag_leitura_requerida_regra. Every field takes part in equals, hashCode and toString. Any change
 * to one setting therefore makes an older copy unequal and gives it a different hash.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * TagLeitura
 */
@ApiModel(description = "")

public class TagLeitura {
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("nome")
  private String nome = null;

  /**
   * Integer wrapper: an absent max_leituras stays null, which equals treats as different from 0.
   * Unboxing it to int without a null check throws NullPointerException.
   */
  @SerializedName("max_leituras")
  private Integer maxLeituras = null;

  /**
   * The two flags are nullable Booleans as well, so testing one directly in an if throws
   * NullPointerException when the key was absent.
   */
  @SerializedName("multiplas_leituras")
  private Boolean multiplasLeituras = null;

  @SerializedName("marcar_utilizado")
  private Boolean marcarUtilizado = null;

  @SerializedName("tipo_opcao_id")
  private Integer tipoOpcaoId = null;

  /**
   * tagLeituraRequeridaId and tagLeituraRequeridaRegra are independent nullable Integers. Nothing
   * in this class ties one to the other, so either can be set or null without the other.
   */
  @SerializedName("tag_leitura_requerida_id")
  private Integer tagLeituraRequeridaId = null;

  @SerializedName("tag_leitura_requerida_regra")
  private Integer tagLeituraRequeridaRegra = null;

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
   * @return nome
  **/
  @ApiModelProperty(value = "")
  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    this.nome = nome;
  }

  /**
   * @return maxLeituras
  **/
  @ApiModelProperty(value = "")
  public Integer getMaxLeituras() {
    return maxLeituras;
  }

  public void setMaxLeituras(Integer maxLeituras) {
    this.maxLeituras = maxLeituras;
  }

  /**
   * @return multiplasLeituras
  **/
  @ApiModelProperty(value = "")
  public Boolean getMultiplasLeituras() {
    return multiplasLeituras;
  }

  public void setMultiplasLeituras(Boolean multiplasLeituras) {
    this.multiplasLeituras = multiplasLeituras;
  }

  /**
   * @return marcarUtilizado
  **/
  @ApiModelProperty(value = "")
  public Boolean getMarcarUtilizado() {
    return marcarUtilizado;
  }

  public void setMarcarUtilizado(Boolean marcarUtilizado) {
    this.marcarUtilizado = marcarUtilizado;
  }

  /**
   * @return tipoOpcaoId
  **/
  @ApiModelProperty(value = "")
  public Integer getTipoOpcaoId() {
    return tipoOpcaoId;
  }

  public void setTipoOpcaoId(Integer tipoOpcaoId) {
    this.tipoOpcaoId = tipoOpcaoId;
  }

  /**
   * @return tagLeituraRequeridaId
  **/
  @ApiModelProperty(value = "")
  public Integer getTagLeituraRequeridaId() {
    return tagLeituraRequeridaId;
  }

  public void setTagLeituraRequeridaId(Integer tagLeituraRequeridaId) {
    this.tagLeituraRequeridaId = tagLeituraRequeridaId;
  }

  /**
   * @return tagLeituraRequeridaRegra
  **/
  @ApiModelProperty(value = "")
  public Integer getTagLeituraRequeridaRegra() {
    return tagLeituraRequeridaRegra;
  }

  public void setTagLeituraRequeridaRegra(Integer tagLeituraRequeridaRegra) {
    this.tagLeituraRequeridaRegra = tagLeituraRequeridaRegra;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // Exact class check. After it, each of the eight fields must match through Objects.equals,
    // where null matches only null.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TagLeitura tagLeitura = (TagLeitura) o;
    return Objects.equals(this.id, tagLeitura.id) &&
        Objects.equals(this.nome, tagLeitura.nome) &&
        Objects.equals(this.maxLeituras, tagLeitura.maxLeituras) &&
        Objects.equals(this.multiplasLeituras, tagLeitura.multiplasLeituras) &&
        Objects.equals(this.marcarUtilizado, tagLeitura.marcarUtilizado) &&
        Objects.equals(this.tipoOpcaoId, tagLeitura.tipoOpcaoId) &&
        Objects.equals(this.tagLeituraRequeridaId, tagLeitura.tagLeituraRequeridaId) &&
        Objects.equals(this.tagLeituraRequeridaRegra, tagLeitura.tagLeituraRequeridaRegra);
  }

  @Override
  public int hashCode() {
    // Folds the eight fields in declaration order with multiplier 31. For example, id 3 with
    // everything else null gives 31*17+3 = 530 after the first step. Seven more multiplications by
    // 31 follow, with int overflow wrapping silently.
    int result = 17;
    result = 31 * result + Objects.hashCode(id);
    result = 31 * result + Objects.hashCode(nome);
    result = 31 * result + Objects.hashCode(maxLeituras);
    result = 31 * result + Objects.hashCode(multiplasLeituras);
    result = 31 * result + Objects.hashCode(marcarUtilizado);
    result = 31 * result + Objects.hashCode(tipoOpcaoId);
    result = 31 * result + Objects.hashCode(tagLeituraRequeridaId);
    result = 31 * result + Objects.hashCode(tagLeituraRequeridaRegra);
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // Prints each field on its own line in declaration order; nulls appear as the word null.
    sb.append("class TagLeitura {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  nome: ").append(nome).append("\n");
    sb.append("  maxLeituras: ").append(maxLeituras).append("\n");
    sb.append("  multiplasLeituras: ").append(multiplasLeituras).append("\n");
    sb.append("  marcarUtilizado: ").append(marcarUtilizado).append("\n");
    sb.append("  tipoOpcaoId: ").append(tipoOpcaoId).append("\n");
    sb.append("  tagLeituraRequeridaId: ").append(tagLeituraRequeridaId).append("\n");
    sb.append("  tagLeituraRequeridaRegra: ").append(tagLeituraRequeridaRegra).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
