/*
 * Holds one reader record as a Gson-mapped data object with four nullable fields, each bound by
 * @SerializedName to a snake_case JSON key. equals, hashCode and toString all cover the same four
 * fields in the same order, so equal objects always hash alike.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(description = "")
public class Leitor   {
  
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("ultimo_anuncio_id")
  private Integer ultimoAnuncioId = null;

  @SerializedName("patrimonio")
  private String patrimonio = null;

  /**
   * device_id is kept as a String, so it is compared and hashed as exact text, with case and
   * whitespace significant.
   */
  @SerializedName("device_id")
  private String deviceId = null;

  @ApiModelProperty(value = "")
  public Integer getId() {
    return id;
  }
  public void setId(Integer id) {
    this.id = id;
  }

  @ApiModelProperty(value = "")
  public Integer getUltimoAnuncioId() {
    return ultimoAnuncioId;
  }
  public void setUltimoAnuncioId(Integer ultimoAnuncioId) {
    this.ultimoAnuncioId = ultimoAnuncioId;
  }

  @ApiModelProperty(value = "")
  public String getPatrimonio() {
    return patrimonio;
  }
  public void setPatrimonio(String patrimonio) {
    this.patrimonio = patrimonio;
  }

  @ApiModelProperty(value = "")
  public String getDeviceId() {
    return deviceId;
  }
  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // getClass rather than instanceof means a subclass instance is never equal to a Leitor, which
    // keeps equals symmetric.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Leitor leitor = (Leitor) o;
    // Each pair matches when both are null or when equals holds.
    return (this.id == null ? leitor.id == null : this.id.equals(leitor.id)) &&
        (this.ultimoAnuncioId == null ? leitor.ultimoAnuncioId == null : this.ultimoAnuncioId.equals(leitor.ultimoAnuncioId)) &&
        (this.patrimonio == null ? leitor.patrimonio == null : this.patrimonio.equals(leitor.patrimonio)) &&
        (this.deviceId == null ? leitor.deviceId == null : this.deviceId.equals(leitor.deviceId));
  }

  @Override
  public int hashCode() {
    // Worked example with id = 1 and the rest null: 17 becomes 31*17+1 = 528, then 528*31 = 16368,
    // 16368*31 = 507408 and 507408*31 = 15729648.
    int result = 17;
    result = 31 * result + (this.id == null ? 0: this.id.hashCode());
    result = 31 * result + (this.ultimoAnuncioId == null ? 0: this.ultimoAnuncioId.hashCode());
    result = 31 * result + (this.patrimonio == null ? 0: this.patrimonio.hashCode());
    result = 31 * result + (this.deviceId == null ? 0: this.deviceId.hashCode());
    return result;
  }

  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class Leitor {\n");
    
    // Null fields print as the text null.
    sb.append("  id: ").append(id).append("\n");
    sb.append("  ultimoAnuncioId: ").append(ultimoAnuncioId).append("\n");
    sb.append("  patrimonio: ").append(patrimonio).append("\n");
    sb.append("  deviceId: ").append(deviceId).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
