/*
 * Stores tickets in the ingresso table, turning the holder data and buyer into Gson JSON text, the
 * used and last-tag-read times into ApiInvoker.DATE_TIME_FORMAT text, and flags into 0/1 columns.
 * Two write paths share valuesFromModel: insert issues a SQLite REPLACE, while save counts rows
 * with the id and then updates or inserts. Reads go through modelFromCursor, which reverses each
 * mapping and keeps the nullable cancellation and block columns as Java null. The code lookup and
 * the paginated search compare the secret in its encrypted form and name their index explicitly
 * with INDEXED BY.
 */
package br.com.lansatix.controlador.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import br.com.lansatix.controlador.util.Uteis;

import io.swagger.client.ApiInvoker;
import io.swagger.client.JsonUtil;
import io.swagger.client.model.Cliente;
import io.swagger.client.model.DadosUtilizador;
import io.swagger.client.model.Ingresso;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class IngressoDAO extends LansatixDAO<Ingresso> {


    /**
     * Creates the DAO over the given database.
     *
     * @param db The database connection.
     */
    public IngressoDAO(SQLiteDatabase db) {
        super(db);
        TABLE_NAME = "ingresso";
        ALL_COLUMNS = new String[]{"id", "numero", "segredo", "assento", "descricao", "dados_utilizador", "status",
                "utilizado", "formato", "anuncio_id", "sessao_id", "tipo_opcao_id", "tipo_venda_id", "genero_id",
                "utilizado_at", "a_venda_lido", "cliente", "motivo_cancelamento_id", "observacao_cancelamento",
                "nominal", "bloqueado", "motivo_bloqueio", "ultima_tag_leitura_id", "ultima_tag_leitura_at"};
    }


    /**
     * REPLACE deletes any existing row that clashes on a unique key before inserting. Columns
     * missing from values, such as a null utilizado_at or ultima_tag_leitura_at, therefore return
     * to their defaults instead of keeping the old value.
     */
    public boolean insert(Ingresso obj) throws SQLException {

        ContentValues values = valuesFromModel(obj);

        return db.replace(TABLE_NAME, null, values) != -1;
    }


    /**
     * Unlike insert, the update path here touches only the columns present in values, so a ticket
     * saved without utilizado_at keeps the time already stored.
     */
    public boolean save(Ingresso obj) throws SQLException {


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


    /**
     * Returns null when no ticket of this advertisement has the encrypted code; the count and the
     * query use the same arguments.
     */
    public Ingresso getByAdvertisementIdCode(int advertisementId, String code) {
        Ingresso model = null;

        String whereClause = "(anuncio_id=? AND segredo=?)";


        Uteis.Segredo segredo = new Uteis.Segredo(code);
        // The stored secret is encrypted, so the lookup uses the encrypted form of the code.
        String[] selectionArgs = new String[2];
        selectionArgs[0] = String.valueOf(advertisementId);
        selectionArgs[1] = segredo.getEncrypted();
        if (DatabaseUtils.queryNumEntries(db, TABLE_NAME, whereClause, selectionArgs) > 0) {


            // With INDEXED BY, SQLite refuses to prepare the statement if ingresso_leitura_idx
            // does not exist or cannot serve this query, so the index must be present in the
            // schema.
            String sql = "SELECT i.* FROM " + TABLE_NAME + " as i INDEXED BY ingresso_leitura_idx WHERE i.anuncio_id=? AND i.segredo=?";


            Cursor cursor = db.rawQuery(sql, selectionArgs);

            cursor.moveToFirst();
            model = modelFromCursor(cursor);
            cursor.close();

        }

        return model;
    }

    public List<Ingresso> paginateAndSearchByAdvertisementId(int advertisementId, String q, int page, int limit) {


        long millis = System.currentTimeMillis();
        // SQLite reads LIMIT a,b as offset a followed by count b, so page is a row offset: page 40
        // with limit 20 returns rows 41 through 60.
        String paging = " LIMIT " + (page) + "," + (limit) + "";
        // The forced ingresso_search_idx must exist and suit this WHERE clause, or preparing the
        // statement fails.
        String sql = "SELECT i.* " +
                "  FROM " + TABLE_NAME + " as i INDEXED BY ingresso_search_idx WHERE i.anuncio_id=? AND (i.numero like ? OR i.cliente like ? OR i.dados_utilizador like ? OR i.segredo like ?) "
                + paging;
        // A null query becomes empty, so the patterns are "%%" and any row with a non-null value
        // in one of the three columns matches.
        if (q == null) q = "";
        String[] selectionArgs = new String[5];
        selectionArgs[0] = String.valueOf(advertisementId);
        // One pattern for number, buyer and holder; segredo is stored encrypted, so a whole code
        // is compared in its encrypted form.
        selectionArgs[1] = "%" + q + "%";
        selectionArgs[2] = "%" + q + "%";
        selectionArgs[3] = "%" + q + "%";
        selectionArgs[4] = new Uteis.Segredo(q).getEncrypted();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        List<Ingresso> ingressos = new ArrayList<>();
        while (cursor.moveToNext()) {
            ingressos.add(modelFromCursor(cursor));
        }
        cursor.close();
        long end = System.currentTimeMillis();
        // Logs at verbose level the milliseconds from building the query to closing the cursor.
        Log.v("Search Time :", "" + (end - millis));
        return ingressos;
    }


    @Override
    Ingresso modelFromCursor(Cursor cursor) {
        Ingresso row = new Ingresso();
        row.setId(cursor.getInt(cursor.getColumnIndex("id")));
        row.setNumero(cursor.getInt(cursor.getColumnIndex("numero")));
        row.setDescricao(cursor.getString(cursor.getColumnIndex("descricao")));
        row.setAssento(cursor.getString(cursor.getColumnIndex("assento")));
        row.setSegredo(cursor.getString(cursor.getColumnIndex("segredo")));

        // An empty or NULL column leaves the holder data unset; a null holder is written by Gson
        // as the text "null", which parses back to null.
        String dados_utilizador = cursor.getString(cursor.getColumnIndex("dados_utilizador"));
        if (dados_utilizador != null) {
            if (!dados_utilizador.equals("")) {
                row.setDadosUtilizador(JsonUtil.getGson().fromJson(dados_utilizador, DadosUtilizador.class));
            }
        }
        row.setAnuncioId(cursor.getInt(cursor.getColumnIndex("anuncio_id")));
        row.setSessaoId(cursor.getInt(cursor.getColumnIndex("sessao_id")));
        row.setTipoOpcaoId(cursor.getInt(cursor.getColumnIndex("tipo_opcao_id")));
        row.setTipoVendaId(cursor.getInt(cursor.getColumnIndex("tipo_venda_id")));
        row.setGeneroId(cursor.getInt(cursor.getColumnIndex("genero_id")));
        // Checking the column type first keeps a SQL NULL as a Java null instead of reading it
        // through getInt or getString.
        if (cursor.getType(cursor.getColumnIndex("motivo_cancelamento_id")) == Cursor.FIELD_TYPE_NULL) {
            row.setMotivoCancelamentoId(null);
        } else {
            row.setMotivoCancelamentoId(cursor.getInt(cursor.getColumnIndex("motivo_cancelamento_id")));
        }

        if (cursor.getType(cursor.getColumnIndex("observacao_cancelamento")) == Cursor.FIELD_TYPE_NULL) {
            row.setObservacaoCancelamento(null);
        } else {
            row.setObservacaoCancelamento(cursor.getString(cursor.getColumnIndex("observacao_cancelamento")));
        }
        // Flags read as true only for a stored 1.
        row.setUtilizado(cursor.getInt(cursor.getColumnIndex("utilizado")) == 1);
        row.setFormato(cursor.getInt(cursor.getColumnIndex("formato")));
        row.setNominal(cursor.getInt(cursor.getColumnIndex("nominal")) == 1);
        row.setBloqueado(cursor.getInt(cursor.getColumnIndex("bloqueado")) == 1);
        if (cursor.getType(cursor.getColumnIndex("motivo_bloqueio")) == Cursor.FIELD_TYPE_NULL) {
            row.setMotivoBloqueio(null);
        } else {
            row.setMotivoBloqueio(cursor.getString(cursor.getColumnIndex("motivo_bloqueio")));
        }
        // Each timestamp has its own try, so a malformed utilizado_at is printed and skipped while
        // the rest of the row is still read.
        String data= cursor.getString(cursor.getColumnIndex("utilizado_at"));

        if(data != null && !data.equals("")){
            try {
                row.setUtilizadoAt(ApiInvoker.DATE_TIME_FORMAT.parse(data));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        row.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        row.setUltimaTagLeituraId(cursor.getInt(cursor.getColumnIndex("ultima_tag_leitura_id")));

        String data2= cursor.getString(cursor.getColumnIndex("ultima_tag_leitura_at"));

        if(data2 != null && !data2.equals("")){
            try {
                row.setUltimaTagLeituraAt(ApiInvoker.DATE_TIME_FORMAT.parse(data2));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        row.setAVendaLido(cursor.getInt(cursor.getColumnIndex("a_venda_lido")) == 1);

        // The buyer is JSON text like the holder data; an empty or NULL column leaves it unset.
        String cliente = cursor.getString(cursor.getColumnIndex("cliente"));
        if (cliente != null && !cliente.equals("")) {
            row.setCliente(JsonUtil.getGson().fromJson(cliente, Cliente.class));
        }
        return row;
    }

    @Override
    ContentValues valuesFromModel(Ingresso model) {
        ContentValues values = new ContentValues();
        values.put("id", model.getId());
        values.put("numero", model.getNumero());
        values.put("descricao", model.getDescricao());
        values.put("assento", model.getAssento());
        values.put("segredo", model.getSegredo());
        // Gson turns a null holder into the text "null" rather than a SQL NULL, so after any save
        // this column holds text.
        values.put("dados_utilizador", JsonUtil.getGson().toJson(model.getDadosUtilizador()));
        values.put("anuncio_id", model.getAnuncioId());
        values.put("sessao_id", model.getSessaoId());
        values.put("tipo_opcao_id", model.getTipoOpcaoId());
        values.put("tipo_venda_id", model.getTipoVendaId());
        values.put("genero_id", model.getGeneroId());
        values.put("motivo_cancelamento_id", model.getMotivoCancelamentoId());
        values.put("observacao_cancelamento", model.getObservacaoCancelamento());
        values.put("utilizado", model.getUtilizado());
        values.put("formato", model.getFormato());
        values.put("status", model.getStatus());
        values.put("a_venda_lido", model.getAVendaLido());
        values.put("cliente", JsonUtil.getGson().toJson(model.getCliente()));
        values.put("nominal", model.getNominal());
        values.put("bloqueado", model.getBloqueado());
        values.put("motivo_bloqueio", model.getMotivoBloqueio());
        values.put("ultima_tag_leitura_id", model.getUltimaTagLeituraId());
        // Both timestamps are written only when set; how their absence plays out differs between
        // insert and save.
        if (model.getUltimaTagLeituraAt() != null) {
            values.put("ultima_tag_leitura_at", ApiInvoker.DATE_TIME_FORMAT.format(model.getUltimaTagLeituraAt()));
        }
        if (model.getUtilizadoAt() != null) {
            values.put("utilizado_at", ApiInvoker.DATE_TIME_FORMAT.format(model.getUtilizadoAt()));
        }

        return values;
    }

}
