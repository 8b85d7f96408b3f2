/*
 * Body for leiturasPost: the list of reading items under "leituras" plus the anuncio_id they
 * belong to. It is filled through setters and serialized by Gson from the fields.
 */
package io.swagger.client.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;

import java.util.List;

/**
 * LeiturasParams
 */
@ApiModel(description = "")

public class LeiturasParams {
  @SerializedName("leituras")
  private List<LeituraPostItem> leituras = null;

  @SerializedName("anuncio_id")
  private Integer anuncioId = null;

  public void setLeituras(List<LeituraPostItem> leituras) {
    this.leituras = leituras;
  }

  public void setAnuncioId(Integer anuncioId) {
    this.anuncioId = anuncioId;
  }
}
