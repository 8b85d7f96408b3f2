/*
 * Keeps one advertisement's configuration in the anuncio_config table as Gson JSON text, keyed by
 * anuncio_id. save serializes through valuesFromModel, then updates when a row with that id
 * already exists and inserts otherwise. getByAdvertisementId counts matching rows first and, if
 * there are any, rebuilds the object from the first one through modelFromCursor.
 */
package br.com.lansatix.controlador.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.lansatix.controlador.entity.AnuncioConfig;

import io.swagger.client.JsonUtil;

public class AnuncioConfigDAO extends br.com.lansatix.controlador.database.dao.LansatixDAO<AnuncioConfig> {


    public AnuncioConfigDAO(SQLiteDatabase db) {
        super(db);
        TABLE_NAME = "anuncio_config";
        ALL_COLUMNS = new String[]{"anuncio_id", "json"};
    }


    public boolean save(AnuncioConfig obj) {


        ContentValues values = valuesFromModel(obj);

        // A count above zero for this id selects the update path, so saving the same configuration
        // twice leaves one row rather than adding a second.
        if (DatabaseUtils.queryNumEntries(db, TABLE_NAME,
                "anuncio_id=?",
                new String[]{String.valueOf(obj.getAdvertisementId())}) > 0) {


            if (db.update(TABLE_NAME, values,
                    "anuncio_id=?",
                    new String[]{String.valueOf(obj.getAdvertisementId())}) == -1) {

                return false;

            }
        } else {

            if (db.insert(TABLE_NAME, null, values) == -1) {
                return false;
            }
        }


        return true;
    }


    public AnuncioConfig getByAdvertisementId(int advertisementId) {
        AnuncioConfig model = null;
        if (DatabaseUtils.queryNumEntries(db, TABLE_NAME,
                "anuncio_id = ?", new String[]{String.valueOf(advertisementId)}) > 0) {
            Cursor cursor = db.query(TABLE_NAME, ALL_COLUMNS, "anuncio_id = ?", new String[]{String.valueOf(advertisementId)}, null, null, null);
            // The count above is non-zero, so moveToFirst lands on a row; when several rows match,
            // only the first is read.
            cursor.moveToFirst();
            model = modelFromCursor(cursor);
            cursor.close();


        }

        return model;
    }

    @Override
    AnuncioConfig modelFromCursor(Cursor cursor) {
        AnuncioConfig row = JsonUtil.getGson().fromJson(cursor.getString(cursor.getColumnIndex("json")), AnuncioConfig.class);
        // The id column is applied after parsing, so it takes precedence over any id carried
        // inside the JSON text.
        row.setAdvertisementId(cursor.getInt(cursor.getColumnIndex("anuncio_id")));
        return row;

    }

    @Override
    ContentValues valuesFromModel(AnuncioConfig model) {
        ContentValues values = new ContentValues();
        values.put("anuncio_id", model.getAdvertisementId());
        // The whole model, id included, is serialized, so fields the model gains are stored
        // without a change to the table's columns.
        values.put("json", JsonUtil.getGson().toJson(model));
        return values;
    }


}
