/*
 * One reading record keyed by a UUID, with a device id, a reader nickname, ingresso and tag ids,
 * two timestamps and a sincronizada flag, all mapped to snake_case JSON keys. Equality covers all
 * eight fields, including sincronizada and updatedAt. The same reading before and after its flag
 * or timestamp changes is therefore not equal; to match a reading regardless of those, compare
 * getUuid.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.Objects;
import java.util.UUID;

/**
 * Leitura
 */
@ApiModel(description = "")

public class Leitura {
  @SerializedName("uuid")
  private UUID uuid = null;

  @SerializedName("device_id")
  private String deviceId = null;

  @SerializedName("apelido_leitor")
  private String apelidoLeitor = null;

  @SerializedName("ingresso_id")
  private Integer ingressoId = null;

  @SerializedName("tag_leitura_id")
  private Integer tagLeituraId = null;

  /**
   * Boolean wrapper with three states: null when never set, which is distinct from false in both
   * equals and hashCode.
   */
  @SerializedName("sincronizada")
  private Boolean sincronizada = null;

  /**
   * realizadaAt and updatedAt are separate instants, each compared to the millisecond. Changing
   * updatedAt alone breaks equality with an earlier copy.
   */
  @SerializedName("realizada_at")
  private Date realizadaAt = null;

  @SerializedName("updated_at")
  private Date updatedAt = null;

  /**
   * @return uuid
  **/
  @ApiModelProperty(value = "")
  public UUID getUuid() {
    return uuid;
  }

  public void setUuid(UUID uuid) {
    this.uuid = uuid;
  }

  /**
   * @return deviceId
  **/
  @ApiModelProperty(value = "")
  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  /**
   * @return apelidoLeitor
  **/
  @ApiModelProperty(value = "")
  public String getApelidoLeitor() {
    return apelidoLeitor;
  }

  public void setApelidoLeitor(String apelidoLeitor) {
    this.apelidoLeitor = apelidoLeitor;
  }

  /**
   * @return ingressoId
  **/
  @ApiModelProperty(value = "")
  public Integer getIngressoId() {
    return ingressoId;
  }

  public void setIngressoId(Integer ingressoId) {
    this.ingressoId = ingressoId;
  }

  /**
   * @return tagLeituraId
  **/
  @ApiModelProperty(value = "")
  public Integer getTagLeituraId() {
    return tagLeituraId;
  }

  public void setTagLeituraId(Integer tagLeituraId) {
    this.tagLeituraId = tagLeituraId;
  }

  /**
   * @return sincronizada
  **/
  @ApiModelProperty(value = "")
  public Boolean getSincronizada() {
    return sincronizada;
  }

  public void setSincronizada(Boolean sincronizada) {
    this.sincronizada = sincronizada;
  }

  /**
   * @return realizadaAt
  **/
  @ApiModelProperty(value = "")
  public Date getRealizadaAt() {
    return realizadaAt;
  }

  public void setRealizadaAt(Date realizadaAt) {
    this.realizadaAt = realizadaAt;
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


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // The exact class match keeps equals symmetric between Leitura and any subclass.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Leitura leitura = (Leitura) o;
    return Objects.equals(this.uuid, leitura.uuid) &&
        Objects.equals(this.deviceId, leitura.deviceId) &&
        Objects.equals(this.apelidoLeitor, leitura.apelidoLeitor) &&
        Objects.equals(this.ingressoId, leitura.ingressoId) &&
        Objects.equals(this.tagLeituraId, leitura.tagLeituraId) &&
        Objects.equals(this.sincronizada, leitura.sincronizada) &&
        Objects.equals(this.realizadaAt, leitura.realizadaAt) &&
        Objects.equals(this.updatedAt, leitura.updatedAt);
  }

  @Override
  public int hashCode() {
    int result = 17;
    // Each step multiplies by 31 and adds Objects.hashCode of the next field, which is 0 for null.
    // Because sincronizada is included, flipping it from false (Boolean hash 1237) to true (1231)
    // shifts the result by -6*31^2 = -5766. A Leitura kept in a HashSet must therefore be removed
    // before that change and re-added after it.
    result = 31 * result + Objects.hashCode(uuid);
    result = 31 * result + Objects.hashCode(deviceId);
    result = 31 * result + Objects.hashCode(apelidoLeitor);
    result = 31 * result + Objects.hashCode(ingressoId);
    result = 31 * result + Objects.hashCode(tagLeituraId);
    result = 31 * result + Objects.hashCode(sincronizada);
    result = 31 * result + Objects.hashCode(realizadaAt);
    result = 31 * result + Objects.hashCode(updatedAt);
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // The text form lists all eight fields one per line, with nulls shown as the word null.
    sb.append("class Leitura {\n");
    
    sb.append("  uuid: ").append(uuid).append("\n");
    sb.append("  deviceId: ").append(deviceId).append("\n");
    sb.append("  apelidoLeitor: ").append(apelidoLeitor).append("\n");
    sb.append("  ingressoId: ").append(ingressoId).append("\n");
    sb.append("  tagLeituraId: ").append(tagLeituraId).append("\n");
    sb.append("  sincronizada: ").append(sincronizada).append("\n");
    sb.append("  realizadaAt: ").append(realizadaAt).append("\n");
    sb.append("  updatedAt: ").append(updatedAt).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
