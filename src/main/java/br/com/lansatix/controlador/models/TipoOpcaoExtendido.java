/*
 * Looks up the tag reading for a fixed option type id among the tag ids of an ad config, using a
 * DAO over the database handed in at construction.
 */
package br.com.lansatix.controlador.models;

import android.database.sqlite.SQLiteDatabase;

import br.com.lansatix.controlador.database.dao.TagLeituraDAO;
import br.com.lansatix.controlador.entity.AnuncioConfig;

import io.swagger.client.model.TagLeitura;

public class TipoOpcaoExtendido {

    Integer tipoOpcaoId;
    SQLiteDatabase db;


    public TipoOpcaoExtendido(Integer tipo_opcao_id, SQLiteDatabase db) {
        this.tipoOpcaoId = tipo_opcao_id;
        this.db          = db;
    }

    public TagLeitura getTagLeitura(AnuncioConfig anuncioConfig){

        TagLeituraDAO tagLeituraDAO = new TagLeituraDAO(db);
        // The database is neither opened nor closed here, so the caller owns its lifetime.
        return tagLeituraDAO.getByTipoOpcaoIdAndIds(tipoOpcaoId, anuncioConfig.getTagsIds());
    }

}
