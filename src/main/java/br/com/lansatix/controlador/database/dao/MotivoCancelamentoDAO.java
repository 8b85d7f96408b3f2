/*
 * Saves and reads motivo_cancelamento rows for MotivoCancelamento models, using id as the key.
 * save upserts through valuesFromModel, and modelFromCursor rebuilds a model from the current row
 * of a query.
 */
package br.com.lansatix.controlador.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import io.swagger.client.model.MotivoCancelamento;

public class MotivoCancelamentoDAO extends LansatixDAO<MotivoCancelamento> {

    public MotivoCancelamentoDAO(SQLiteDatabase db) {
        super(db);
        this.TABLE_NAME = "motivo_cancelamento";
        this.ALL_COLUMNS = new String[] { "id", "titulo", "created_at", "updated_at" };
    }

    public boolean save(MotivoCancelamento model)
    {
        ContentValues values = valuesFromModel(model);
        // Existence is checked by id, so saving a model whose id is already stored replaces its
        // titulo instead of adding a second row.
        Boolean exists = DatabaseUtils.queryNumEntries(this.db, this.TABLE_NAME, "id=?", new String[] { String.valueOf(model.getId()) }) > 0;
        if(!exists) {
            return this.db.insert(this.TABLE_NAME, null, values) != -1;
        } else {
            return this.db.update(this.TABLE_NAME, values, "id=?",
                    new String[] { String.valueOf(model.getId()) }) != -1;
        }
    }

    public MotivoCancelamento modelFromCursor(Cursor cursor)
    {
        MotivoCancelamento motivo = new MotivoCancelamento();
        // Only id and titulo are mapped; created_at and updated_at are listed in ALL_COLUMNS but
        // are neither read here nor written by valuesFromModel.
        motivo.setId(cursor.getInt(cursor.getColumnIndex("id")));
        motivo.setTitulo(cursor.getString(cursor.getColumnIndex("titulo")));
        return motivo;
    }

    public ContentValues valuesFromModel(MotivoCancelamento model)
    {
        ContentValues values = new ContentValues();
        values.put("id", model.getId());
        values.put("titulo", model.getTitulo());
        return values;
    }
}
