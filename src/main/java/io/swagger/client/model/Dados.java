/*
 * A mutable holder that Gson fills from and writes to a JSON object, each field bound to a
 * snake_case key through its SerializedName annotation. It carries three scalar values
 * (ultima_pagina, percentual_completo, last_sync), two single nested objects and eight lists of
 * nested model objects. Every field starts as null, getters hand back the stored reference, and
 * setters replace it without any checks. equals, hashCode and toString each walk the same thirteen
 * fields in the same order, so a new field has to be added to all three to keep them consistent.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Objects;

/**
 * Dados
 */
@ApiModel(description = "")

public class Dados {
  /**
   * The annotation, not the field name, fixes the JSON key, so renaming the Java field leaves the
   * wire format unchanged while changing the string alters which key is read and written.
   */
  @SerializedName("ultima_pagina")
  private Boolean ultimaPagina = null;

  /**
   * A boxed Integer is used so a missing key leaves null instead of 0; callers that unbox it
   * without a null check get a NullPointerException.
   */
  @SerializedName("percentual_completo")
  private Integer percentualCompleto = null;

  /**
   * Stored as the raw string from the JSON, with no date parsing or format check here.
   */
  @SerializedName("last_sync")
  private String lastSync = null;

  @SerializedName("leitor_anuncio")
  private LeitorAnuncio leitorAnuncio = null;

  @SerializedName("anuncio")
  private Anuncio anuncio = null;

  /**
   * The list fields hold whatever list the setter or Gson supplied; the getter returns that same
   * object, so a caller that edits it changes this instance and its equals and hashCode results.
   */
  @SerializedName("sessao")
  private List<Sessao> sessao = null;

  @SerializedName("tipo_opcao")
  private List<TipoOpcao> tipoOpcao = null;

  @SerializedName("tipo_venda")
  private List<TipoVenda> tipoVenda = null;

  @SerializedName("genero")
  private List<Genero> genero = null;

  @SerializedName("ingresso")
  private List<Ingresso> ingresso = null;

  @SerializedName("leitura")
  private List<Leitura> leitura = null;

  @SerializedName("tag_leitura")
  private List<TagLeitura> tagLeitura = null;

  @SerializedName("motivo_cancelamento")
  private List<MotivoCancelamento> motivoCancelamento = null;

  /**
   * @return ultimaPagina
  **/
  @ApiModelProperty(value = "")
  public Boolean getUltimaPagina() {
    return ultimaPagina;
  }

  public void setUltimaPagina(Boolean ultimaPagina) {
    this.ultimaPagina = ultimaPagina;
  }

  /**
   * @return percentualCompleto
  **/
  @ApiModelProperty(value = "")
  public Integer getPercentualCompleto() {
    return percentualCompleto;
  }

  public void setPercentualCompleto(Integer percentualCompleto) {
    this.percentualCompleto = percentualCompleto;
  }

  /**
   * @return lastSync
  **/
  @ApiModelProperty(value = "")
  public String getLastSync() {
    return lastSync;
  }

  public void setLastSync(String lastSync) {
    this.lastSync = lastSync;
  }

  /**
   * @return leitorAnuncio
  **/
  @ApiModelProperty(value = "")
  public LeitorAnuncio getLeitorAnuncio() {
    return leitorAnuncio;
  }

  public void setLeitorAnuncio(LeitorAnuncio leitorAnuncio) {
    this.leitorAnuncio = leitorAnuncio;
  }

  /**
   * @return anuncio
  **/
  @ApiModelProperty(value = "")
  public Anuncio getAnuncio() {
    return anuncio;
  }

  public void setAnuncio(Anuncio anuncio) {
    this.anuncio = anuncio;
  }

  /**
   * @return sessao
  **/
  @ApiModelProperty(value = "")
  public List<Sessao> getSessao() {
    return sessao;
  }

  public void setSessao(List<Sessao> sessao) {
    this.sessao = sessao;
  }

  /**
   * @return tipoOpcao
  **/
  @ApiModelProperty(value = "")
  public List<TipoOpcao> getTipoOpcao() {
    return tipoOpcao;
  }

  public void setTipoOpcao(List<TipoOpcao> tipoOpcao) {
    this.tipoOpcao = tipoOpcao;
  }

  /**
   * @return tipoVenda
  **/
  @ApiModelProperty(value = "")
  public List<TipoVenda> getTipoVenda() {
    return tipoVenda;
  }

  public void setTipoVenda(List<TipoVenda> tipoVenda) {
    this.tipoVenda = tipoVenda;
  }

  /**
   * @return genero
  **/
  @ApiModelProperty(value = "")
  public List<Genero> getGenero() {
    return genero;
  }

  public void setGenero(List<Genero> genero) {
    this.genero = genero;
  }

  /**
   * @return ingresso
  **/
  @ApiModelProperty(value = "")
  public List<Ingresso> getIngresso() {
    return ingresso;
  }

  public void setIngresso(List<Ingresso> ingresso) {
    this.ingresso = ingresso;
  }

  /**
   * @return leitura
  **/
  @ApiModelProperty(value = "")
  public List<Leitura> getLeitura() {
    return leitura;
  }

  public void setLeitura(List<Leitura> leitura) {
    this.leitura = leitura;
  }

  /**
   * @return tagLeitura
  **/
  @ApiModelProperty(value = "")
  public List<TagLeitura> getTagLeitura() {
    return tagLeitura;
  }

  public void setTagLeitura(List<TagLeitura> tagLeitura) {
    this.tagLeitura = tagLeitura;
  }

  /**
   * @return motivoCancelamento
  **/
  @ApiModelProperty(value = "")
  public List<MotivoCancelamento> getMotivoCancelamento() {
    return motivoCancelamento;
  }

  public void setMotivoCancelamento(List<MotivoCancelamento> motivoCancelamento) {
    this.motivoCancelamento = motivoCancelamento;
  }


  /**
   * Two instances are equal only when all thirteen fields match, with two nulls counting as equal
   * and lists compared element by element in order.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof, so an instance of a subclass never equals a plain Dados,
    // which keeps the check symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Dados dados = (Dados) o;
    return Objects.equals(this.ultimaPagina, dados.ultimaPagina) &&
        Objects.equals(this.percentualCompleto, dados.percentualCompleto) &&
        Objects.equals(this.lastSync, dados.lastSync) &&
        Objects.equals(this.leitorAnuncio, dados.leitorAnuncio) &&
        Objects.equals(this.anuncio, dados.anuncio) &&
        Objects.equals(this.sessao, dados.sessao) &&
        Objects.equals(this.tipoOpcao, dados.tipoOpcao) &&
        Objects.equals(this.tipoVenda, dados.tipoVenda) &&
        Objects.equals(this.genero, dados.genero) &&
        Objects.equals(this.ingresso, dados.ingresso) &&
        Objects.equals(this.leitura, dados.leitura) &&
        Objects.equals(this.tagLeitura, dados.tagLeitura) &&
        Objects.equals(this.motivoCancelamento, dados.motivoCancelamento);
  }

  /**
   * Built from exactly the fields that equals compares, so equal objects always produce equal
   * hashes; changing one method without the other breaks use in hash maps and sets.
   */
  @Override
  public int hashCode() {
    // Starts at 17 and for each field multiplies by 31 and adds that field's hash, with null
    // adding 0; when every field is null the result is 17 times 31 to the 13th power, wrapped to
    // int range by overflow, which Java allows silently.
    int result = 17;
    result = 31 * result + Objects.hashCode(ultimaPagina);
    result = 31 * result + Objects.hashCode(percentualCompleto);
    result = 31 * result + Objects.hashCode(lastSync);
    result = 31 * result + Objects.hashCode(leitorAnuncio);
    result = 31 * result + Objects.hashCode(anuncio);
    result = 31 * result + Objects.hashCode(sessao);
    result = 31 * result + Objects.hashCode(tipoOpcao);
    result = 31 * result + Objects.hashCode(tipoVenda);
    result = 31 * result + Objects.hashCode(genero);
    result = 31 * result + Objects.hashCode(ingresso);
    result = 31 * result + Objects.hashCode(leitura);
    result = 31 * result + Objects.hashCode(tagLeitura);
    result = 31 * result + Objects.hashCode(motivoCancelamento);
    return result;
  }


  /**
   * Nested objects and lists are printed through their own toString, and a null field prints as
   * the text null, giving one indented line per field between the class header and the closing
   * brace.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Dados {\n");
    
    sb.append("  ultimaPagina: ").append(ultimaPagina).append("\n");
    sb.append("  percentualCompleto: ").append(percentualCompleto).append("\n");
    sb.append("  lastSync: ").append(lastSync).append("\n");
    sb.append("  leitorAnuncio: ").append(leitorAnuncio).append("\n");
    sb.append("  anuncio: ").append(anuncio).append("\n");
    sb.append("  sessao: ").append(sessao).append("\n");
    sb.append("  tipoOpcao: ").append(tipoOpcao).append("\n");
    sb.append("  tipoVenda: ").append(tipoVenda).append("\n");
    sb.append("  genero: ").append(genero).append("\n");
    sb.append("  ingresso: ").append(ingresso).append("\n");
    sb.append("  leitura: ").append(leitura).append("\n");
    sb.append("  tagLeitura: ").append(tagLeitura).append("\n");
    sb.append("  motivoCancelamento: ").append(motivoCancelamento).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
