/*
 * Read-only holder for the nome and cpf decoded from JSON, with value equality over both fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Cliente
 */
@ApiModel(description = "")

public class Cliente {
  @SerializedName("nome")
  private String nome = null;

  @SerializedName("cpf")
  private String cpf = null;

  /**
   * @return nome
  **/
  @ApiModelProperty(value = "")
  public String getNome() {
    return nome;
  }

  /**
   * @return cpf
  **/
  @ApiModelProperty(value = "")
  public String getCpf() {
    return cpf;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Cliente cliente = (Cliente) o;
    // Both fields must match, and null matches only null.
    return Objects.equals(this.nome, cliente.nome) &&
        Objects.equals(this.cpf, cliente.cpf);
  }

  @Override
  public int hashCode() {
    // With both fields null each Objects.hashCode term is 0, so the result is 31*(31*17) = 31*527
    // = 16337.
    int result = 17;
    result = 31 * result + Objects.hashCode(nome);
    result = 31 * result + Objects.hashCode(cpf);
    return result;
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    // The text form shows each field on its own line, with null printed as the word null.
    sb.append("class Cliente {\n");
    
    sb.append("  nome: ").append(nome).append("\n");
    sb.append("  cpf: ").append(cpf).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
