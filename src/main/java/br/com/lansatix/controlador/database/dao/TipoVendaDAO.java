/*
 * Keeps tipo_venda rows, holding just an id and a descricao, in step with TipoVenda models. save
 * upserts by id through valuesFromModel, and modelFromCursor reads the two columns back.
 */
package br.com.lansatix.controlador.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import io.swagger.client.model.TipoVenda;

public class TipoVendaDAO extends LansatixDAO<TipoVenda> {

    public TipoVendaDAO(SQLiteDatabase db) {
        super(db);
        this.TABLE_NAME = "tipo_venda";
        this.ALL_COLUMNS = new String[] { "id", "descricao" };
    }

    public boolean save(TipoVenda model)
    {
        ContentValues values = valuesFromModel(model);
        // A known id has its descricao overwritten, and a new one is inserted with the id the
        // model supplies. The insert counts as successful when SQLite does not return -1.
        Boolean exists = DatabaseUtils.queryNumEntries(this.db, this.TABLE_NAME, "id=?", new String[] { String.valueOf(model.getId()) }) > 0;
        if(!exists) {
            return this.db.insert(this.TABLE_NAME, null, values) != -1;
        } else {
            return this.db.update(this.TABLE_NAME, values, "id=?",
                    new String[] { String.valueOf(model.getId()) }) != -1;
        }
    }

    /**
     * Has package access, like valuesFromModel. It reads only the cursor's current row and neither
     * moves nor closes the cursor.
     */
    TipoVenda modelFromCursor(Cursor cursor)
    {
        TipoVenda tipoVenda = new TipoVenda();
        tipoVenda.setId(cursor.getInt(cursor.getColumnIndex("id")));
        tipoVenda.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
        return tipoVenda;
    }

    ContentValues valuesFromModel(TipoVenda tipoVenda)
    {
        ContentValues values = new ContentValues();
        values.put("id", tipoVenda.getId());
        values.put("descricao", tipoVenda.getDescricao());
        return values;
    }
}
