/*
 * A two-field holder for a ticket user's name and CPF that Gson maps to the JSON keys nome and
 * cpf. Both values are plain strings kept exactly as received, with no format check on the CPF.
 * Equality, hashing and the text form cover the two fields alike.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Objects;

/**
 * Dados do utilizador do ingresso.
 */
@ApiModel(description = "Dados do utilizador do ingresso.")

public class DadosUtilizador {
  @SerializedName("nome")
  private String nome = null;

  @SerializedName("cpf")
  private String cpf = null;

  /**
   * Nome do utilizador do ingresso.
   * @return nome
  **/
  @ApiModelProperty(value = "Nome do utilizador do ingresso.")
  public String getNome() {
    return nome;
  }

  public void setNome(String nome) {
    this.nome = nome;
  }

  /**
   * CPF do utilizador do ingresso.
   * @return cpf
  **/
  @ApiModelProperty(value = "CPF do utilizador do ingresso.")
  public String getCpf() {
    return cpf;
  }

  public void setCpf(String cpf) {
    this.cpf = cpf;
  }


  @Override
  public boolean equals(java.lang.Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DadosUtilizador dadosUtilizador = (DadosUtilizador) o;
    return Objects.equals(this.nome, dadosUtilizador.nome) &&
        Objects.equals(this.cpf, dadosUtilizador.cpf);
  }

  /**
   * Follows the same fields as equals; when both are null the result is 17 * 31 * 31 = 16337.
   */
  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + Objects.hashCode(nome);
    result = 31 * result + Objects.hashCode(cpf);
    return result;
  }


  /**
   * The CPF is printed in full alongside the name, so this text carries the same data as the
   * object itself.
   */
  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class DadosUtilizador {\n");
    
    sb.append("  nome: ").append(nome).append("\n");
    sb.append("  cpf: ").append(cpf).append("\n");
    sb.append("}\n");
    return sb.toString();
  }
}
