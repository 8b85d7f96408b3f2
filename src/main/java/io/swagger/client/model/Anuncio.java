/*
 * Holds one event as the anuncios listing returns it, filled field by field from JSON by Gson
 * through the SerializedName keys. Equality, hashing and the text form all cover the same ten
 * fields. A field added here must be added to all three, or equal objects could hash differently.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Objects;

/**
 * Anuncio
 */
@ApiModel(description = "")

public class Anuncio {
  /**
   * Integer wrapper rather than int, so an id missing from the JSON stays null instead of becoming
   * 0.
   */
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("descricao")
  private String descricao = null;

  @SerializedName("sync_token")
  private String syncToken = null;

  @SerializedName("senha_setup")
  private String senhaSetup = null;

  @SerializedName("sync_inicial_done")
  private Boolean syncInicialDone = null;

  @SerializedName("locked")
  private Boolean locked = null;

  @SerializedName("foto_url")
  private String fotoUrl = null;

  /**
   * Kept as raw text, unlike updatedAt and data, so no date parsing happens for it and equals
   * compares the exact string.
   */
  @SerializedName("data_ultima_sincronizacao")
  private String dataUltimaSincronizacao = null;

  /**
   * Date fields compare by their millisecond instant in equals, so two values equal to the second
   * but differing in milliseconds make the objects unequal.
   */
  @SerializedName("updated_at")
  private Date updatedAt = null;

  @SerializedName("data")
  private Date data = null;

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
   * @return syncToken
  **/
  @ApiModelProperty(value = "")
  public String getSyncToken() {
    return syncToken;
  }

  public void setSyncToken(String syncToken) {
    this.syncToken = syncToken;
  }

  /**
   * @return senhaSetup
  **/
  @ApiModelProperty(value = "")
  public String getSenhaSetup() {
    return senhaSetup;
  }

  public void setSenhaSetup(String senhaSetup) {
    this.senhaSetup = senhaSetup;
  }

  /**
   * @return syncInicialDone
  **/
  @ApiModelProperty(value = "")
  public Boolean getSyncInicialDone() {
    return syncInicialDone;
  }

  public void setSyncInicialDone(Boolean syncInicialDone) {
    this.syncInicialDone = syncInicialDone;
  }

  /**
   * @return locked
  **/
  @ApiModelProperty(value = "")
  public Boolean getLocked() {
    return locked;
  }

  public void setLocked(Boolean locked) {
    this.locked = locked;
  }

  /**
   * @return fotoUrl
  **/
  @ApiModelProperty(value = "")
  public String getFotoUrl() {
    return fotoUrl;
  }

  public void setFotoUrl(String fotoUrl) {
    this.fotoUrl = fotoUrl;
  }

  /**
   * @return dataUltimaSincronizacao
  **/
  @ApiModelProperty(value = "")
  public String getDataUltimaSincronizacao() {
    return dataUltimaSincronizacao;
  }

  public void setDataUltimaSincronizacao(String dataUltimaSincronizacao) {
    this.dataUltimaSincronizacao = dataUltimaSincronizacao;
  }

  /**
   * @return updatedAt
  **/
  @ApiModelProperty(value = "")
  public Date getUpdatedAt() {
    return updatedAt;
  }

  public void setUpdatedAt(Date updatedAt) {
    this.updatedAt = updatedAt;
  }

  /**
   * @return data
  **/
  @ApiModelProperty(value = "")
  public Date getData() {
    return data;
  }

  public void setData(Date data) {
    this.data = data;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof means an instance of a subclass is never equal to a plain
    // Anuncio, which keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Anuncio anuncio = (Anuncio) o;
    // Objects.equals treats two nulls as equal and null against a value as unequal, so an absent
    // locked differs from locked false.
    return Objects.equals(this.id, anuncio.id) &&
        Objects.equals(this.descricao, anuncio.descricao) &&
        Objects.equals(this.syncToken, anuncio.syncToken) &&
        Objects.equals(this.senhaSetup, anuncio.senhaSetup) &&
        Objects.equals(this.syncInicialDone, anuncio.syncInicialDone) &&
        Objects.equals(this.locked, anuncio.locked) &&
        Objects.equals(this.fotoUrl, anuncio.fotoUrl) &&
        Objects.equals(this.dataUltimaSincronizacao, anuncio.dataUltimaSincronizacao) &&
        Objects.equals(this.updatedAt, anuncio.updatedAt) &&
        Objects.equals(this.data, anuncio.data);
  }

  @Override
  public int hashCode() {
    // Folds the fields with multiplier 31 from a start of 17. With only id set to 5 and the rest
    // null, the first step gives 31*17+5 = 532, and each later null field multiplies by 31 and
    // adds 0. Int overflow wraps silently, which still yields a valid hash.
    int result = 17;
    result = 31 * result + Objects.hashCode(id);
    result = 31 * result + Objects.hashCode(descricao);
    result = 31 * result + Objects.hashCode(syncToken);
    result = 31 * result + Objects.hashCode(senhaSetup);
    result = 31 * result + Objects.hashCode(syncInicialDone);
    result = 31 * result + Objects.hashCode(locked);
    result = 31 * result + Objects.hashCode(fotoUrl);
    result = 31 * result + Objects.hashCode(dataUltimaSincronizacao);
    result = 31 * result + Objects.hashCode(updatedAt);
    result = 31 * result + Objects.hashCode(data);
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // Builds a multi-line block with one "  name: value" line per field, in declaration order;
    // null fields print as the word null.
    sb.append("class Anuncio {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  descricao: ").append(descricao).append("\n");
    sb.append("  syncToken: ").append(syncToken).append("\n");
    sb.append("  senhaSetup: ").append(senhaSetup).append("\n");
    sb.append("  syncInicialDone: ").append(syncInicialDone).append("\n");
    sb.append("  locked: ").append(locked).append("\n");
    sb.append("  fotoUrl: ").append(fotoUrl).append("\n");
    sb.append("  dataUltimaSincronizacao: ").append(dataUltimaSincronizacao).append("\n");
    sb.append("  updatedAt: ").append(updatedAt).append("\n");
    sb.append("  data: ").append(data).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
