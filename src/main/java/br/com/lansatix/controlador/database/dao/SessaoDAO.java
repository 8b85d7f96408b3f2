/*
 * Stores sessao rows for Sessao models keyed by id and counts them per anuncio_id. save upserts
 * through valuesFromModel, while modelFromCursor maps the id, descricao and anuncio_id columns
 * back into a model.
 */
package br.com.lansatix.controlador.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import io.swagger.client.model.Sessao;

public class SessaoDAO extends LansatixDAO<Sessao> {

    public SessaoDAO(SQLiteDatabase db) {
        super(db);
        this.TABLE_NAME = "sessao";
        this.ALL_COLUMNS = new String[] { "id", "descricao", "anuncio_id" };
    }

    public boolean save(Sessao model)
    {
        ContentValues values = valuesFromModel(model);
        // An id not yet in the table is inserted; a known id has all three columns overwritten
        // with the model's values.
        Boolean exists = DatabaseUtils.queryNumEntries(this.db, this.TABLE_NAME, "id=?", new String[] { String.valueOf(model.getId()) }) > 0;
        if(!exists) {
            return this.db.insert(this.TABLE_NAME, null, values) != -1;
        } else {
            return this.db.update(this.TABLE_NAME, values, "id=?",
                    new String[] { String.valueOf(model.getId()) }) != -1;
        }
    }

    public int countByAnuncioId(int anuncioId) {
        // count(*) returns a single row even when nothing matches, so moveToFirst always succeeds,
        // and an anuncio_id with no sessao yields 0.
        String countQuery = "SELECT count(*) FROM sessao where anuncio_id = ?";
        Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(anuncioId) });
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public Sessao modelFromCursor(Cursor cursor)
    {
        Sessao sessao = new Sessao();
        sessao.setId(cursor.getInt(cursor.getColumnIndex("id")));
        sessao.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
        sessao.setAnuncioId(cursor.getInt(cursor.getColumnIndex("anuncio_id")));
        return sessao;
    }

    public ContentValues valuesFromModel(Sessao model)
    {
        ContentValues values = new ContentValues();
        // id is written explicitly, so stored rows keep the model's identifiers.
        values.put("id", model.getId());
        values.put("descricao", model.getDescricao());
        values.put("anuncio_id", model.getAnuncioId());
        return values;
    }
}
