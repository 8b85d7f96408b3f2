/*
 * Holds one ticket record as a plain data object that Gson fills from JSON and writes back to
 * JSON. Each private field is bound by @SerializedName to a snake_case key, so the JSON names and
 * the Java names can differ. Every field is a boxed type or object reference that starts as null,
 * so a key missing from the JSON leaves its field null, and callers must check for null before
 * unboxing. The getters and setters only read and write the fields, with no checks or copying.
 * equals, hashCode and toString each walk the same 27 fields in the same order, so two instances
 * that compare equal also hash alike.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;

/**
 * The Swagger annotations on the class and on the getters only describe the model for API
 * documentation; they add no checks at runtime.
 */
@ApiModel(description = "")
public class Ingresso   {
  
  /**
   * Integer rather than int, so a missing or null "id" stays null and is not confused with zero.
   */
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("numero")
  private Integer numero = null;

  @SerializedName("segredo")
  private String segredo = null;

  @SerializedName("assento")
  private String assento = null;

  @SerializedName("descricao")
  private String descricao = null;

  /**
   * Nested object that Gson builds from the "dados_utilizador" JSON object; its structure comes
   * from DadosUtilizador, not from this class.
   */
  @SerializedName("dados_utilizador")
  private DadosUtilizador dadosUtilizador = null;

  @SerializedName("utilizado")
  private Boolean utilizado = null;

  /**
   * The *_id fields hold bare Integer values; this class does not resolve them to, or check them
   * against, any other object.
   */
  @SerializedName("anuncio_id")
  private Integer anuncioId = null;

  @SerializedName("sessao_id")
  private Integer sessaoId = null;

  @SerializedName("tipo_opcao_id")
  private Integer tipoOpcaoId = null;

  /**
   * formato and status are raw integer codes with no enum or range check, so any int the JSON
   * carries is kept as is.
   */
  @SerializedName("formato")
  private Integer formato = null;

  @SerializedName("tipo_venda_id")
  private Integer tipoVendaId = null;

  @SerializedName("genero_id")
  private Integer generoId = null;

  @SerializedName("motivo_cancelamento_id")
  private Integer motivoCancelamentoId = null;

  @SerializedName("observacao_cancelamento")
  private String observacaoCancelamento = null;

  @SerializedName("bloqueado")
  private Boolean bloqueado = null;

  @SerializedName("motivo_bloqueio")
  private String motivoBloqueio = null;

  /**
   * Both Date fields are converted by whatever Gson instance reads or writes this class, so the
   * date format on the wire depends on how that instance is configured.
   */
  @SerializedName("utilizado_at")
  private Date utilizadoAt = null;

  @SerializedName("status")
  private Integer status = null;

  /**
   * The field name starts with a single lowercase letter, so its accessors are getAVendaLido and
   * setAVendaLido; Gson binds through the field and the "a_venda_lido" key, not through these
   * method names.
   */
  @SerializedName("a_venda_lido")
  private Boolean aVendaLido = null;

  @SerializedName("cliente_id")
  private Integer clienteId = null;

  @SerializedName("ultima_tag_leitura_id")
  private Integer ultimaTagLeituraId = null;

  @SerializedName("ultima_tag_leitura_at")
  private Date ultimaTagLeituraAt = null;

  /**
   * leituras and maxLeituras are independent values; nothing here keeps leituras at or below
   * maxLeituras.
   */
  @SerializedName("leituras")
  private Integer leituras = null;

  @SerializedName("max_leituras")
  private Integer maxLeituras = null;

  @SerializedName("nominal")
  private Boolean nominal = null;

  /**
   * cliente and clienteId are separate fields that are set independently, so nothing in this class
   * keeps the nested object and the id in step.
   */
  @SerializedName("cliente")
  private Cliente cliente = null;

  @ApiModelProperty(value = "")
  public Integer getId() {
    return id;
  }
  /**
   * Setters accept null. A null value clears the field, and equals and hashCode then treat it the
   * same as a key that was missing.
   */
  public void setId(Integer id) {
    this.id = id;
  }

  /**
   * Identificador do ingresso
   **/
  @ApiModelProperty(value = "Identificador do ingresso")
  public Integer getNumero() {
    return numero;
  }
  public void setNumero(Integer numero) {
    this.numero = numero;
  }

  /**
   * Código do QrCode/Barcode.
   **/
  @ApiModelProperty(value = "Código do QrCode/Barcode.")
  public String getSegredo() {
    return segredo;
  }
  public void setSegredo(String segredo) {
    this.segredo = segredo;
  }

  /**
   * Orientação sobre local de acomodação do cliente.
   **/
  @ApiModelProperty(value = "Orientação sobre local de acomodação do cliente.")
  public String getAssento() {
    return assento;
  }
  public void setAssento(String assento) {
    this.assento = assento;
  }

  /**
   * Inteira/Meia/Cortesia + Genero + Tipo
   **/
  @ApiModelProperty(value = "Inteira/Meia/Cortesia + Genero + Tipo")
  public String getDescricao() {
    return descricao;
  }
  public void setDescricao(String descricao) {
    this.descricao = descricao;
  }

  @ApiModelProperty(value = "")
  public DadosUtilizador getDadosUtilizador() {
    return dadosUtilizador;
  }
  public void setDadosUtilizador(DadosUtilizador dadosUtilizador) {
    this.dadosUtilizador = dadosUtilizador;
  }

  /**
   * Returns the stored Boolean unchanged; testing it directly in an if statement throws
   * NullPointerException when the key was missing, so compare with Boolean.TRUE or check for null
   * first.
   */
  @ApiModelProperty(value = "")
  public Boolean getUtilizado() {
    return utilizado;
  }
  public void setUtilizado(Boolean utilizado) {
    this.utilizado = utilizado;
  }

  @ApiModelProperty(value = "")
  public Integer getAnuncioId() {
    return anuncioId;
  }
  public void setAnuncioId(Integer anuncioId) {
    this.anuncioId = anuncioId;
  }

  @ApiModelProperty(value = "")
  public Integer getSessaoId() {
    return sessaoId;
  }
  public void setSessaoId(Integer sessaoId) {
    this.sessaoId = sessaoId;
  }

  @ApiModelProperty(value = "")
  public Integer getTipoOpcaoId() {
    return tipoOpcaoId;
  }
  public void setTipoOpcaoId(Integer tipoOpcaoId) {
    this.tipoOpcaoId = tipoOpcaoId;
  }

  @ApiModelProperty(value = "")
  public Integer getFormato() {
    return formato;
  }
  public void setFormato(Integer formato) {
    this.formato = formato;
  }

  @ApiModelProperty(value = "")
  public Integer getTipoVendaId() {
    return tipoVendaId;
  }
  public void setTipoVendaId(Integer tipoVendaId) {
    this.tipoVendaId = tipoVendaId;
  }

  @ApiModelProperty(value = "")
  public Integer getGeneroId() {
    return generoId;
  }
  public void setGeneroId(Integer generoId) {
    this.generoId = generoId;
  }

  @ApiModelProperty(value = "")
  public Integer getMotivoCancelamentoId() {
    return motivoCancelamentoId;
  }
  public void setMotivoCancelamentoId(Integer motivoCancelamentoId) {
    this.motivoCancelamentoId = motivoCancelamentoId;
  }

  /**
   * Campo personalizado pelos operadores.
   **/
  @ApiModelProperty(value = "Campo personalizado pelos operadores.")
  public String getObservacaoCancelamento() {
    return observacaoCancelamento;
  }
  public void setObservacaoCancelamento(String observacaoCancelamento) {
    this.observacaoCancelamento = observacaoCancelamento;
  }

  @ApiModelProperty(value = "")
  public Boolean getBloqueado() {
    return bloqueado;
  }
  public void setBloqueado(Boolean bloqueado) {
    this.bloqueado = bloqueado;
  }

  @ApiModelProperty(value = "")
  public String getMotivoBloqueio() {
    return motivoBloqueio;
  }
  public void setMotivoBloqueio(String motivoBloqueio) {
    this.motivoBloqueio = motivoBloqueio;
  }

  /**
   * Returns the stored Date itself, not a copy, so changing the returned object also changes this
   * ticket; the setter likewise keeps the caller's reference.
   */
  @ApiModelProperty(value = "")
  public Date getUtilizadoAt() {
    return utilizadoAt;
  }
  public void setUtilizadoAt(Date utilizadoAt) {
    this.utilizadoAt = utilizadoAt;
  }

  @ApiModelProperty(value = "")
  public Integer getStatus() {
    return status;
  }
  public void setStatus(Integer status) {
    this.status = status;
  }

  @ApiModelProperty(value = "")
  public Boolean getAVendaLido() {
    return aVendaLido;
  }
  public void setAVendaLido(Boolean aVendaLido) {
    this.aVendaLido = aVendaLido;
  }

  @ApiModelProperty(value = "")
  public Integer getClienteId() {
    return clienteId;
  }
  public void setClienteId(Integer clienteId) {
    this.clienteId = clienteId;
  }

  @ApiModelProperty(value = "")
  public Integer getUltimaTagLeituraId() {
    return ultimaTagLeituraId;
  }
  public void setUltimaTagLeituraId(Integer ultimaTagLeituraId) {
    this.ultimaTagLeituraId = ultimaTagLeituraId;
  }

  @ApiModelProperty(value = "")
  public Date getUltimaTagLeituraAt() {
    return ultimaTagLeituraAt;
  }
  public void setUltimaTagLeituraAt(Date ultimaTagLeituraAt) {
    this.ultimaTagLeituraAt = ultimaTagLeituraAt;
  }

  /**
   * Indica no retorno quantas leituras a TAG validada teve para este ingresso.
   **/
  @ApiModelProperty(value = "Indica no retorno quantas leituras a TAG validada teve para este ingresso.")
  public Integer getLeituras() {
    return leituras;
  }
  public void setLeituras(Integer leituras) {
    this.leituras = leituras;
  }

  /**
   * Indica no retorno o máximo de leituras que a TAG validada pode ter para este ingresso.
   **/
  @ApiModelProperty(value = "Indica no retorno o máximo de leituras que a TAG validada pode ter para este ingresso.")
  public Integer getMaxLeituras() {
    return maxLeituras;
  }
  public void setMaxLeituras(Integer maxLeituras) {
    this.maxLeituras = maxLeituras;
  }

  @ApiModelProperty(value = "")
  public Boolean getNominal() {
    return nominal;
  }
  public void setNominal(Boolean nominal) {
    this.nominal = nominal;
  }

  @ApiModelProperty(value = "")
  public Cliente getCliente() {
    return cliente;
  }
  public void setCliente(Cliente cliente) {
    this.cliente = cliente;
  }


  /**
   * Field-by-field value equality over all 27 fields; nested DadosUtilizador and Cliente values
   * are compared through their own equals.
   */
  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass is used rather than instanceof, so an instance of a subclass is never equal to an
    // Ingresso, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Ingresso ingresso = (Ingresso) o;
    // Each pair matches when both are null or when equals holds. Integer values are compared by
    // value, not identity, so two separate Integer objects holding 1000 still match.
    return (this.id == null ? ingresso.id == null : this.id.equals(ingresso.id)) &&
        (this.numero == null ? ingresso.numero == null : this.numero.equals(ingresso.numero)) &&
        (this.segredo == null ? ingresso.segredo == null : this.segredo.equals(ingresso.segredo)) &&
        (this.assento == null ? ingresso.assento == null : this.assento.equals(ingresso.assento)) &&
        (this.descricao == null ? ingresso.descricao == null : this.descricao.equals(ingresso.descricao)) &&
        (this.dadosUtilizador == null ? ingresso.dadosUtilizador == null : this.dadosUtilizador.equals(ingresso.dadosUtilizador)) &&
        (this.utilizado == null ? ingresso.utilizado == null : this.utilizado.equals(ingresso.utilizado)) &&
        (this.anuncioId == null ? ingresso.anuncioId == null : this.anuncioId.equals(ingresso.anuncioId)) &&
        (this.sessaoId == null ? ingresso.sessaoId == null : this.sessaoId.equals(ingresso.sessaoId)) &&
        (this.tipoOpcaoId == null ? ingresso.tipoOpcaoId == null : this.tipoOpcaoId.equals(ingresso.tipoOpcaoId)) &&
        (this.formato == null ? ingresso.formato == null : this.formato.equals(ingresso.formato)) &&
        (this.tipoVendaId == null ? ingresso.tipoVendaId == null : this.tipoVendaId.equals(ingresso.tipoVendaId)) &&
        (this.generoId == null ? ingresso.generoId == null : this.generoId.equals(ingresso.generoId)) &&
        (this.motivoCancelamentoId == null ? ingresso.motivoCancelamentoId == null : this.motivoCancelamentoId.equals(ingresso.motivoCancelamentoId)) &&
        (this.observacaoCancelamento == null ? ingresso.observacaoCancelamento == null : this.observacaoCancelamento.equals(ingresso.observacaoCancelamento)) &&
        (this.bloqueado == null ? ingresso.bloqueado == null : this.bloqueado.equals(ingresso.bloqueado)) &&
        (this.motivoBloqueio == null ? ingresso.motivoBloqueio == null : this.motivoBloqueio.equals(ingresso.motivoBloqueio)) &&
        (this.utilizadoAt == null ? ingresso.utilizadoAt == null : this.utilizadoAt.equals(ingresso.utilizadoAt)) &&
        (this.status == null ? ingresso.status == null : this.status.equals(ingresso.status)) &&
        (this.aVendaLido == null ? ingresso.aVendaLido == null : this.aVendaLido.equals(ingresso.aVendaLido)) &&
        (this.clienteId == null ? ingresso.clienteId == null : this.clienteId.equals(ingresso.clienteId)) &&
        (this.ultimaTagLeituraId == null ? ingresso.ultimaTagLeituraId == null : this.ultimaTagLeituraId.equals(ingresso.ultimaTagLeituraId)) &&
        (this.ultimaTagLeituraAt == null ? ingresso.ultimaTagLeituraAt == null : this.ultimaTagLeituraAt.equals(ingresso.ultimaTagLeituraAt)) &&
        (this.leituras == null ? ingresso.leituras == null : this.leituras.equals(ingresso.leituras)) &&
        (this.maxLeituras == null ? ingresso.maxLeituras == null : this.maxLeituras.equals(ingresso.maxLeituras)) &&
        (this.nominal == null ? ingresso.nominal == null : this.nominal.equals(ingresso.nominal)) &&
        (this.cliente == null ? ingresso.cliente == null : this.cliente.equals(ingresso.cliente));
  }

  /**
   * Folds every field that equals compares, in the same order, so objects that are equal always
   * produce the same hash.
   */
  @Override
  public int hashCode() {
    // Worked example with id = 5, numero = 7 and the rest null: 17 becomes 31*17+5 = 532, then
    // 31*532+7 = 16499. Each later null field only multiplies by 31, and int overflow wraps
    // silently.
    int result = 17;
    // A null field adds 0, so null and a value whose hash is 0 add the same amount at that step.
    result = 31 * result + (this.id == null ? 0: this.id.hashCode());
    result = 31 * result + (this.numero == null ? 0: this.numero.hashCode());
    result = 31 * result + (this.segredo == null ? 0: this.segredo.hashCode());
    result = 31 * result + (this.assento == null ? 0: this.assento.hashCode());
    result = 31 * result + (this.descricao == null ? 0: this.descricao.hashCode());
    result = 31 * result + (this.dadosUtilizador == null ? 0: this.dadosUtilizador.hashCode());
    result = 31 * result + (this.utilizado == null ? 0: this.utilizado.hashCode());
    result = 31 * result + (this.anuncioId == null ? 0: this.anuncioId.hashCode());
    result = 31 * result + (this.sessaoId == null ? 0: this.sessaoId.hashCode());
    result = 31 * result + (this.tipoOpcaoId == null ? 0: this.tipoOpcaoId.hashCode());
    result = 31 * result + (this.formato == null ? 0: this.formato.hashCode());
    result = 31 * result + (this.tipoVendaId == null ? 0: this.tipoVendaId.hashCode());
    result = 31 * result + (this.generoId == null ? 0: this.generoId.hashCode());
    result = 31 * result + (this.motivoCancelamentoId == null ? 0: this.motivoCancelamentoId.hashCode());
    result = 31 * result + (this.observacaoCancelamento == null ? 0: this.observacaoCancelamento.hashCode());
    result = 31 * result + (this.bloqueado == null ? 0: this.bloqueado.hashCode());
    result = 31 * result + (this.motivoBloqueio == null ? 0: this.motivoBloqueio.hashCode());
    result = 31 * result + (this.utilizadoAt == null ? 0: this.utilizadoAt.hashCode());
    result = 31 * result + (this.status == null ? 0: this.status.hashCode());
    result = 31 * result + (this.aVendaLido == null ? 0: this.aVendaLido.hashCode());
    result = 31 * result + (this.clienteId == null ? 0: this.clienteId.hashCode());
    result = 31 * result + (this.ultimaTagLeituraId == null ? 0: this.ultimaTagLeituraId.hashCode());
    result = 31 * result + (this.ultimaTagLeituraAt == null ? 0: this.ultimaTagLeituraAt.hashCode());
    result = 31 * result + (this.leituras == null ? 0: this.leituras.hashCode());
    result = 31 * result + (this.maxLeituras == null ? 0: this.maxLeituras.hashCode());
    result = 31 * result + (this.nominal == null ? 0: this.nominal.hashCode());
    result = 31 * result + (this.cliente == null ? 0: this.cliente.hashCode());
    return result;
  }

  /**
   * Builds a multi-line dump with one "name: value" line per field, listed in declaration order.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Ingresso {\n");
    
    // StringBuilder.append(Object) writes the text null for null fields, so no null check is
    // needed here.
    sb.append("  id: ").append(id).append("\n");
    sb.append("  numero: ").append(numero).append("\n");
    sb.append("  segredo: ").append(segredo).append("\n");
    sb.append("  assento: ").append(assento).append("\n");
    sb.append("  descricao: ").append(descricao).append("\n");
    // Nested objects are printed through their own toString.
    sb.append("  dadosUtilizador: ").append(dadosUtilizador).append("\n");
    sb.append("  utilizado: ").append(utilizado).append("\n");
    sb.append("  anuncioId: ").append(anuncioId).append("\n");
    sb.append("  sessaoId: ").append(sessaoId).append("\n");
    sb.append("  tipoOpcaoId: ").append(tipoOpcaoId).append("\n");
    sb.append("  formato: ").append(formato).append("\n");
    sb.append("  tipoVendaId: ").append(tipoVendaId).append("\n");
    sb.append("  generoId: ").append(generoId).append("\n");
    sb.append("  motivoCancelamentoId: ").append(motivoCancelamentoId).append("\n");
    sb.append("  observacaoCancelamento: ").append(observacaoCancelamento).append("\n");
    sb.append("  bloqueado: ").append(bloqueado).append("\n");
    sb.append("  motivoBloqueio: ").append(motivoBloqueio).append("\n");
    sb.append("  utilizadoAt: ").append(utilizadoAt).append("\n");
    sb.append("  status: ").append(status).append("\n");
    sb.append("  aVendaLido: ").append(aVendaLido).append("\n");
    sb.append("  clienteId: ").append(clienteId).append("\n");
    sb.append("  ultimaTagLeituraId: ").append(ultimaTagLeituraId).append("\n");
    sb.append("  ultimaTagLeituraAt: ").append(ultimaTagLeituraAt).append("\n");
    sb.append("  leituras: ").append(leituras).append("\n");
    sb.append("  maxLeituras: ").append(maxLeituras).append("\n");
    sb.append("  nominal: ").append(nominal).append("\n");
    sb.append("  cliente: ").append(cliente).append("\n");
    // The closing brace line ends with a newline, just as each field line does.
    sb.append("}\n");
    return sb.toString();
  }
}
