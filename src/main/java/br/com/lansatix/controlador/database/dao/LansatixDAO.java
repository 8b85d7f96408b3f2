/*
 * Shared base for the table DAOs. Each subclass constructor calls super and then sets TABLE_NAME
 * and ALL_COLUMNS, which every generic query here reads, and it supplies the row-to-model and
 * model-to-values mappings plus save. getById, listByAdvertisementId and listAll query with those
 * fields and turn each cursor row into a model through modelFromCursor.
 */
package br.com.lansatix.controlador.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

abstract class LansatixDAO<T> {
    /**
     * Subclasses read and write through this connection directly; the DAO neither opens nor closes
     * it.
     */
    protected SQLiteDatabase db;
    protected String[] ALL_COLUMNS;
    protected String TABLE_NAME;
    public LansatixDAO(SQLiteDatabase db) {
        this.db = db;
    }

    abstract ContentValues valuesFromModel(T model);

    abstract T modelFromCursor(Cursor cursor);

    /**
     * Counts matching rows before querying and returns null when the id is absent; when several
     * rows match, only the first is mapped.
     */
    public T getById(int id) {
        T model = null;
        String whereClause = "(id = ?)";
        if (DatabaseUtils.queryNumEntries(db, TABLE_NAME, whereClause, new String[]{String.valueOf(id)}) > 0) {
            Cursor cursor = db.query(TABLE_NAME, ALL_COLUMNS, whereClause, new String[]{String.valueOf(id)}, null, null, null);
            cursor.moveToFirst();
            model = modelFromCursor(cursor);
            cursor.close();

        }

        return model;


    }

    /**
     * Valid only for tables that have an anuncio_id column; with no ORDER BY, rows come back in no
     * specified order.
     */
    public List<T> listByAdvertisementId(int advertisementId) {
        Cursor cursor = db.query(TABLE_NAME, ALL_COLUMNS, "anuncio_id=?", new String[]{String.valueOf(advertisementId)}, null, null, null);
        List<T> models = new ArrayList<>();
        while (cursor.moveToNext()) {
            models.add(modelFromCursor(cursor));
        }
        cursor.close();
        return models;
    }

    public List<T> listAll() {
        Cursor cursor = db.query(TABLE_NAME, ALL_COLUMNS, null, null, null, null, null);
        List<T> models = new ArrayList<>();
        while (cursor.moveToNext()) {
            models.add(modelFromCursor(cursor));
        }
        cursor.close();
        return models;
    }

    abstract boolean save(T obj);

    /**
     * Prefixes the statement with EXPLAIN QUERY PLAN and, for each plan row, logs the SQL and one
     * formatted line, which shows which index a query uses.
     */
    void executeExplainQueryPlanStatement(String sql, String[] parameters) {
        Cursor cursor;
        cursor = db.rawQuery("EXPLAIN QUERY PLAN " + sql, parameters);
        while (cursor.moveToNext()) {
            int selectidColIdx = cursor.getColumnIndex("selectid");
            int orderColIdx = cursor.getColumnIndex("order");
            int fromColIdx = cursor.getColumnIndex("from");
            int detailColIdx = cursor.getColumnIndex("detail");

            int selectIdVal = cursor.getInt(selectidColIdx);
            int orderVal = cursor.getInt(orderColIdx);
            int fromVal = cursor.getInt(fromColIdx);
            String detailVal = cursor.getString(detailColIdx);

            Log.d("EXPLAIN", sql);
            Log.d("EXPLAIN", String.format("%d | %d | %d | %s", selectIdVal, orderVal, fromVal, detailVal));
        }
        cursor.close();
    }
}
