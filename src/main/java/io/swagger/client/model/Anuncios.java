/*
 * Wraps the body of the anuncios listing: Gson decodes its "anuncios" array into the list, which
 * stays null when the key is absent.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * Anuncios
 */
@ApiModel(description = "")

public class Anuncios {
  @SerializedName("anuncios")
  private List<Anuncio> anuncios = null;

  /**
   * @return anuncios
  **/
  @ApiModelProperty(value = "")
  public List<Anuncio> getAnuncios() {
    return anuncios;
  }
}
