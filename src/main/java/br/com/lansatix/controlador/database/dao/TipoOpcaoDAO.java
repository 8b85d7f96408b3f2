/*
 * Converts TipoOpcao models to and from tipo_opcao rows and saves them by id. The two converters
 * have package access, while save is the public entry point that uses valuesFromModel before
 * choosing insert or update.
 */
package br.com.lansatix.controlador.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import io.swagger.client.model.TipoOpcao;

public class TipoOpcaoDAO extends LansatixDAO<TipoOpcao> {

    public TipoOpcaoDAO(SQLiteDatabase db) {
        super(db);
        this.TABLE_NAME = "tipo_opcao";
        this.ALL_COLUMNS = new String[] { "id", "descricao", "anuncio_id" };
    }

    TipoOpcao modelFromCursor(Cursor cursor)
    {
        TipoOpcao model = new TipoOpcao();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
        // anuncio_id links each tipo_opcao to an anuncio; LeituraDAO filters readings through this
        // column.
        model.setAnuncioId(cursor.getInt(cursor.getColumnIndex("anuncio_id")));
        return model;
    }

    ContentValues valuesFromModel(TipoOpcao model)
    {
        ContentValues values = new ContentValues();
        values.put("id", model.getId());
        values.put("descricao", model.getDescricao());
        values.put("anuncio_id", model.getAnuncioId());
        return values;
    }

    public boolean save(TipoOpcao model)
    {
        ContentValues values = valuesFromModel(model);
        // An id already present is updated in place, otherwise a row is inserted. Because
        // valuesFromModel writes id explicitly, stored rows keep the model's ids.
        Boolean exists = DatabaseUtils.queryNumEntries(this.db, this.TABLE_NAME, "id=?", new String[] { String.valueOf(model.getId()) }) > 0;
        if(!exists) {
            return this.db.insert(this.TABLE_NAME, null, values) != -1;
        } else {
            return this.db.update(this.TABLE_NAME, values, "id=?",
                    new String[] { String.valueOf(model.getId()) }) != -1;
        }
    }
}
