/*
 * Extends the generated Leitura with the IngressoExtendido wrapper and the TagLeitura object
 * themselves, beside the ids Leitura already carries; both are plain fields that start null.
 */
package br.com.lansatix.controlador.models;

import io.swagger.client.model.Leitura;
import io.swagger.client.model.TagLeitura;

public class LeituraExtendida extends Leitura {
    private IngressoExtendido ingresso;
    private TagLeitura tagLeitura;

    public TagLeitura getTagLeitura() {
        return tagLeitura;
    }

    public void setTagLeitura(TagLeitura tagLeitura) {
        this.tagLeitura = tagLeitura;
    }

    public IngressoExtendido getIngresso() {
        return ingresso;
    }

    public void setIngresso(IngressoExtendido ingresso) {
        this.ingresso = ingresso;
    }

}
