/*
 * An id and titulo pair decoded from JSON, compared, hashed and printed by the value of both
 * fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * MotivoCancelamento
 */
@ApiModel(description = "")

public class MotivoCancelamento {
  @SerializedName("id")
  private Integer id = null;

  @SerializedName("titulo")
  private String titulo = null;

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
   * @return titulo
  **/
  @ApiModelProperty(value = "")
  public String getTitulo() {
    return titulo;
  }

  public void setTitulo(String titulo) {
    this.titulo = titulo;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    // A null or an object of a different runtime class is never equal, even when both fields
    // match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    MotivoCancelamento motivoCancelamento = (MotivoCancelamento) o;
    return Objects.equals(this.id, motivoCancelamento.id) &&
        Objects.equals(this.titulo, motivoCancelamento.titulo);
  }

  @Override
  public int hashCode() {
    // With id 2 and a null titulo the result is 31*(31*17+2)+0 = 31*529 = 16399. Equal objects
    // always get equal hashes because both methods use the same two fields.
    int result = 17;
    result = 31 * result + Objects.hashCode(id);
    result = 31 * result + Objects.hashCode(titulo);
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class MotivoCancelamento {\n");
    
    sb.append("  id: ").append(id).append("\n");
    sb.append("  titulo: ").append(titulo).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
