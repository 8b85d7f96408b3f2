/*
 * Maps advertisements between the anuncio table and Anuncio models column by column, keeping flags
 * as 0/1 and the data and updated_at timestamps as text in ApiInvoker.DATE_TIME_FORMAT. Every read
 * query feeds its cursor row by row into modelFromCursor. save passes valuesFromModel to an update
 * when the id already exists and to an insert otherwise. Besides full and name-filtered listings
 * ordered by data, it finds advertisements with unsynchronized readings by joining through
 * tipo_opcao and tag_leitura to leitura, and it lists or counts locked ones.
 */
package br.com.lansatix.controlador.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import io.swagger.client.ApiInvoker;
import io.swagger.client.model.Anuncio;

import java.util.ArrayList;
import java.util.List;

public class AnuncioDAO extends LansatixDAO<Anuncio> {

    public AnuncioDAO(SQLiteDatabase db) {
        super(db);
        TABLE_NAME = "anuncio";
        ALL_COLUMNS = new String[]{"id", "nome", "sync_token", "senha_setup", "data", "data_ultima_sincronizacao",
                "sync_inicial_done", "locked", "foto_url", "updated_at", "created_at"};

    }



    /**
     * Replaces the base listing to sort by data ascending; in ascending order SQLite places rows
     * whose data is NULL before all others.
     */
    public List<Anuncio> listAll() {
        Cursor cursor = db.query(TABLE_NAME, ALL_COLUMNS, null, null, null, null, "data ASC");
        List<Anuncio> events = new ArrayList<>();
        while (cursor.moveToNext()) {
            events.add(modelFromCursor(cursor));
        }
        cursor.close();
        return events;
    }

    public List<Anuncio> search(String search) {
        // The term is wrapped in % on both sides, so "show" matches any name containing it. SQLite
        // LIKE ignores case only for ASCII letters, and a % or _ inside the term also acts as a
        // wildcard.
        Cursor cursor = db.query(TABLE_NAME, ALL_COLUMNS, "nome like ?", new String[]{"%" + search + "%"}, null, null, "data ASC");
        List<Anuncio> events = new ArrayList<>();
        while (cursor.moveToNext()) {
            events.add(modelFromCursor(cursor));
        }
        cursor.close();
        return events;
    }

    public boolean save(Anuncio obj) {


        ContentValues values = valuesFromModel(obj);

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

    public List<Anuncio> notSynced() {

        // A reading counts as unsynchronized when sincronizada is 0 or NULL. The joins yield one
        // row per such reading and there is no DISTINCT, so an advertisement with three pending
        // readings appears three times in the result.
        String sql = "SELECT anuncio.* FROM anuncio INNER JOIN tipo_opcao ON tipo_opcao.anuncio_id = anuncio.id INNER JOIN tag_leitura ON tag_leitura.tipo_opcao_id = tipo_opcao.id INNER JOIN leitura ON tag_leitura.id = leitura.tag_leitura_id WHERE leitura.sincronizada = 0 OR leitura.sincronizada IS NULL ";

        Cursor cursor = db.rawQuery(sql, null);
        List<Anuncio> events = new ArrayList<>();
        while (cursor.moveToNext()) {
            events.add(modelFromCursor(cursor));
        }
        cursor.close();
        return events;
    }

    public List<Anuncio> listLocked() {

        // Selecting anuncio.* fits modelFromCursor because it looks up every column by name.
        String sql = "SELECT anuncio.* FROM anuncio WHERE locked = 1";


        Cursor cursor = db.rawQuery(sql, null);
        List<Anuncio> events = new ArrayList<>();
        while (cursor.moveToNext()) {
            events.add(modelFromCursor(cursor));
        }
        cursor.close();
        return events;
    }

    public int countLocked() {

        String sql = "SELECT count(*) FROM anuncio WHERE locked = 1";


        Cursor cursor = db.rawQuery(sql, null);
        int count = 0;
        // count(*) always yields exactly one row, so moveToFirst succeeds and the result is 0 when
        // nothing is locked.
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Override
    public Anuncio modelFromCursor(Cursor cursor) {
        Anuncio row = new Anuncio();
        row.setId(cursor.getInt(cursor.getColumnIndex("id")));
        // The nome column holds the model's descricao.
        row.setDescricao(cursor.getString(cursor.getColumnIndex("nome")));
        row.setSyncToken(cursor.getString(cursor.getColumnIndex("sync_token")));
        row.setSenhaSetup(cursor.getString(cursor.getColumnIndex("senha_setup")));
        // Only a stored 1 reads as true; any other value gives false.
        row.setSyncInicialDone(cursor.getInt(cursor.getColumnIndex("sync_inicial_done")) == 1);
        row.setLocked(cursor.getInt(cursor.getColumnIndex("locked")) == 1);
        row.setFotoUrl(cursor.getString(cursor.getColumnIndex("foto_url")));

        // updated_at is parsed before data inside one try, so a malformed updated_at is printed
        // and also leaves data unset; the row is still returned with the fields read so far.
        try {

            String dataUltimaSincronizacao = cursor.getString(cursor.getColumnIndex("data_ultima_sincronizacao"));
            // data_ultima_sincronizacao stays a plain string, neither parsed nor reformatted.
            if (dataUltimaSincronizacao != null) {
                row.setDataUltimaSincronizacao(dataUltimaSincronizacao);
            }


            String updatedAt = cursor.getString(cursor.getColumnIndex("updated_at"));
            if (updatedAt != null) {

                row.setUpdatedAt(ApiInvoker.DATE_TIME_FORMAT.parse(updatedAt));
            }
            String data = cursor.getString(cursor.getColumnIndex("data"));
            if (data != null) {

                row.setData(ApiInvoker.DATE_TIME_FORMAT.parse(data));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return row;
    }

    @Override
    public ContentValues valuesFromModel(Anuncio model) {
        ContentValues values = new ContentValues();
        values.put("id", model.getId());
        values.put("nome", model.getDescricao());
        values.put("sync_token", model.getSyncToken());
        values.put("senha_setup", model.getSenhaSetup());
        values.put("foto_url", model.getFotoUrl());
        // Null flags and dates are left out of the values. On the update path the stored column
        // then keeps its previous value; on the insert path it takes the column default.
        if (model.getSyncInicialDone() != null) {
            values.put("sync_inicial_done", model.getSyncInicialDone());
        }
        if (model.getLocked() != null) {
            values.put("locked", model.getLocked());
        }
        if (model.getData() != null) {
            values.put("data", ApiInvoker.DATE_TIME_FORMAT.format(model.getData()));
        }
        if (model.getDataUltimaSincronizacao() != null) {
            values.put("data_ultima_sincronizacao", model.getDataUltimaSincronizacao());
        }
        if (model.getUpdatedAt() != null) {
            values.put("updated_at", ApiInvoker.DATE_TIME_FORMAT.format(model.getUpdatedAt()));
        }
        return values;

    }

}
