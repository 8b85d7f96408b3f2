/*
 * Persists genders in the genero table, mapping only id and descricao; save updates the row with
 * the same id when one exists and inserts otherwise.
 */
package br.com.lansatix.controlador.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import io.swagger.client.model.Genero;

public class GeneroDAO extends LansatixDAO<Genero>{

    /**
     * Creates the DAO over the given database.
     *
     * @param db The database connection.
     */
    public GeneroDAO(SQLiteDatabase db) {
        super(db);
        TABLE_NAME = "genero";
        ALL_COLUMNS = new String[]{"id", "descricao", "created_at", "updated_at"};
    }



    public boolean save(Genero obj) {


        ContentValues values = valuesFromModel(obj);

        // A positive count for this id chooses update over insert, so repeated saves of one gender
        // never add a second row.
        if (DatabaseUtils.queryNumEntries(db, TABLE_NAME,
                "id=?",
                new String[]{String.valueOf(obj.getId())}) > 0) {


            if (db.update(TABLE_NAME, values,
                    "id=?",
                    new String[]{String.valueOf(obj.getId())}) == -1) {

                return false;

            }
        } else {

            if (db.insert(TABLE_NAME, null, values) == -1) {
                return false;
            }
        }


        return true;
    }

    @Override
    public  Genero modelFromCursor(Cursor cursor) {
        Genero row = new Genero();
        // created_at and updated_at are fetched with ALL_COLUMNS but are not copied into the
        // model.
        row.setId(cursor.getInt(cursor.getColumnIndex("id")));
        row.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
        return row;
    }

    @Override
    public ContentValues valuesFromModel(Genero model) {
        ContentValues values = new ContentValues();
        // The timestamps are not written, so an update leaves them unchanged and an insert leaves
        // them to the column defaults.
        values.put("id", model.getId());
        values.put("descricao", model.getDescricao());

        return values;
    }

}
