/*
 * Maps Leitura models to and from rows of the leitura table and answers the queries built on them.
 * The constructor fills the inherited table name and column list. save turns a model into
 * ContentValues through valuesFromModel and upserts it, while each query reads rows back through
 * modelFromCursor, so the two converters must agree on column names and date formats. Dates pass
 * through TimeFormater in both directions, and rows whose sincronizada is 0 or NULL are treated as
 * not yet synchronized.
 */
package br.com.lansatix.controlador.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.lansatix.controlador.util.TimeFormater;

import io.swagger.client.model.Leitura;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LeituraDAO extends LansatixDAO<Leitura> {
    public LeituraDAO(SQLiteDatabase db) {
        super(db);
        this.TABLE_NAME = "leitura";
        this.ALL_COLUMNS = new String[] { "uuid", "ingresso_id", "tag_leitura_id", "device_id", "created_at", "updated_at", "sincronizada", "realizada_at", "apelido_leitor" };
    }

    /**
     * Upsert keyed on the ingresso_id and uuid pair: a new pair is inserted, and an existing one
     * is overwritten with the model's values. getIngressoId and getUuid must both be non-null,
     * because toString is called on them before anything is written. An insert succeeds when
     * SQLite returns a row id other than -1.
     */
    public boolean save(Leitura model) {
        ContentValues values = this.valuesFromModel(model);
        // check if a record with the same ingresso_id and uuid exists
        Boolean exists = DatabaseUtils.queryNumEntries(this.db, this.TABLE_NAME, "ingresso_id=? AND uuid=?", new String[] { model.getIngressoId().toString(), model.getUuid().toString() } ) > 0;
        if (!exists) {
            // if not exists, insert
            return this.db.insert(this.TABLE_NAME, null, values) != -1;
        } else {
            // else, update record
            return this.db.update(this.TABLE_NAME, values, "ingresso_id=? AND uuid=?",
                    new String[] { model.getIngressoId().toString(), model.getUuid().toString() }) != -1;
        }
    }

    public List<Leitura> listByAnuncioIdAndNotSync(int anuncioId) {
        // Each column carries the leitura prefix so the result set has the names modelFromCursor
        // looks up. The joins from leitura to tag_leitura to tipo_opcao only filter by the
        // anuncio_id on tipo_opcao, so a leitura with no matching tag_leitura or tipo_opcao row is
        // left out.
        Cursor cursor = this.db.rawQuery(
                "SELECT leitura.uuid, leitura.ingresso_id, leitura.tag_leitura_id, leitura.device_id, leitura.created_at, leitura.updated_at, leitura.sincronizada, leitura.realizada_at, leitura.apelido_leitor FROM " + this.TABLE_NAME + " " +
                        "INNER JOIN tag_leitura ON tag_leitura.id = leitura.tag_leitura_id " +
                        "INNER JOIN tipo_opcao ON tipo_opcao.id = tag_leitura.tipo_opcao_id " +
                        "WHERE tipo_opcao.anuncio_id = ? AND (leitura.sincronizada = 0 OR leitura.sincronizada IS NULL)",
                new String[] { String.valueOf(anuncioId) });
        List<Leitura> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(this.modelFromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    public long numberOfLeiturasWaitingForSync() {
        // Counts unsynced rows across every anuncio, using the same 0-or-NULL test as
        // listByAnuncioIdAndNotSync.
        return DatabaseUtils.queryNumEntries(this.db, this.TABLE_NAME, "sincronizada = 0 OR sincronizada IS NULL", null);
    }

    public int countByIngressoIdAndTagLeituraId(int ingressoId, int tagLeituraId) {
        String countQuery = "SELECT count(*) FROM leitura WHERE ingresso_id = ? AND tag_leitura_id = ?";
        Cursor cursor = db.rawQuery(countQuery, new String[] { String.valueOf(ingressoId), String.valueOf(tagLeituraId) });
        // count(*) always yields exactly one row, so moveToFirst lands on it and the result is 0
        // when nothing matches.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    public Leitura getLastByIngressoIdAndTagLeituraId(int ingressoId, int tagLeituraId)
    {
        // The ORDER BY rides inside the selection string, and query places the selection after
        // WHERE, so rows come back newest created_at first. Only that first row is mapped, and the
        // method returns null when the pair has no readings.
        Cursor cursor = db.query(this.TABLE_NAME, ALL_COLUMNS, "ingresso_id = ? AND tag_leitura_id = ? ORDER BY created_at DESC",
                new String[] { String.valueOf(ingressoId), String.valueOf(tagLeituraId)}, null, null, null);
        if(cursor.getCount() > 0) {
            cursor.moveToFirst();
            Leitura leitura = modelFromCursor(cursor);
            cursor.close();
            return leitura;
        }
        cursor.close();
        return null;
    }

    public Leitura modelFromCursor(Cursor cursor) {
        Leitura leitura = new Leitura();
        leitura.setUuid(UUID.fromString(cursor.getString(cursor.getColumnIndex("uuid"))));
        leitura.setDeviceId(cursor.getString(cursor.getColumnIndex("device_id")));
        leitura.setApelidoLeitor(cursor.getString(cursor.getColumnIndex("apelido_leitor")));
        leitura.setIngressoId(cursor.getInt(cursor.getColumnIndex("ingresso_id")));
        leitura.setTagLeituraId(cursor.getInt(cursor.getColumnIndex("tag_leitura_id")));
        // Only a stored 1 maps to true; 0 maps to false.
        leitura.setSincronizada(cursor.getInt(cursor.getColumnIndex("sincronizada")) == 1);
        // A null timestamp is skipped and leaves the model's field unset. created_at is never read
        // back into the model.
        String realizadaAtRaw = cursor.getString(cursor.getColumnIndex("realizada_at"));
        if(realizadaAtRaw != null) {
            leitura.setRealizadaAt(TimeFormater.stringToDate(realizadaAtRaw));
        }
        String updatedAtRaw = cursor.getString(cursor.getColumnIndex("updated_at"));
        if(updatedAtRaw != null) {
            leitura.setUpdatedAt(TimeFormater.stringToDate(updatedAtRaw));
        }
        return leitura;
    }

    public ContentValues valuesFromModel(Leitura model)
    {
        ContentValues values = new ContentValues();
        // A null uuid is left out of the values rather than written.
        if(model.getUuid() != null) {
            values.put("uuid", model.getUuid().toString());
        }
        values.put("device_id", model.getDeviceId());
        values.put("ingresso_id", model.getIngressoId());
        values.put("tag_leitura_id", model.getTagLeituraId());
        values.put("sincronizada", model.getSincronizada());
        values.put("apelido_leitor", model.getApelidoLeitor());
        if(model.getRealizadaAt() != null) {
            values.put("realizada_at", TimeFormater.dateToString(model.getRealizadaAt()));
        }
        if(model.getUpdatedAt() != null) {
            values.put("updated_at", TimeFormater.dateToString(model.getUpdatedAt()));
        }
        return values;
    }
}
