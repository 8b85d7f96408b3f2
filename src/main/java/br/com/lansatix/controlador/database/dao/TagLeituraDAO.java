/*
 * Persists tag_leitura rows for TagLeitura models keyed by id and runs three lookups on them: all
 * tags of a tipo_opcao, the first tag of a tipo_opcao among given ids, and per-tag reading counts
 * for one ingresso. save upserts through valuesFromModel, and the first two lookups read rows back
 * through modelFromCursor. The count query joins leitura and reads the ingresso row to flag the
 * most recently read tag, returning TagLeituraQuantidade holders.
 */
package br.com.lansatix.controlador.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import io.swagger.client.model.TagLeitura;

import java.util.ArrayList;
import java.util.List;

public class TagLeituraDAO extends LansatixDAO<TagLeitura> {

    public TagLeituraDAO(SQLiteDatabase db) {
        super(db);
        this.TABLE_NAME = "tag_leitura";
        // Both tag lookups use this list as their projection, so it must cover every column
        // modelFromCursor reads.
        this.ALL_COLUMNS = new String[] { "id", "nome", "max_leituras", "multiplas_leituras", "marcar_utilizado", "tipo_opcao_id", "tag_leitura_requerida_id", "tag_leitura_requerida_regra",
                "created_at", "updated_at" };
    }

    public boolean save(TagLeitura model) {
        ContentValues values = valuesFromModel(model);
        Boolean exists = DatabaseUtils.queryNumEntries(this.db, this.TABLE_NAME, "id=?", new String[] { String.valueOf(model.getId()) }) > 0;
        if(!exists) {
            return this.db.insert(this.TABLE_NAME, null, values) != -1;
        } else {
            return this.db.update(this.TABLE_NAME, values, "id=?",
                    new String[] { String.valueOf(model.getId()) }) != -1;
        }
    }

    public TagLeitura modelFromCursor(Cursor cursor)
    {
        TagLeitura model = new TagLeitura();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setNome(cursor.getString(cursor.getColumnIndex("nome")));
        model.setMaxLeituras(cursor.getInt(cursor.getColumnIndex("max_leituras")));
        // The two flags are decoded differently: multiplas_leituras is true only for exactly 1,
        // marcar_utilizado for any positive value, so a stored 2 gives false and true
        // respectively.
        model.setMultiplasLeituras(cursor.getInt(cursor.getColumnIndex("multiplas_leituras")) == 1);
        model.setMarcarUtilizado(cursor.getInt(cursor.getColumnIndex("marcar_utilizado")) > 0);
        model.setTipoOpcaoId(cursor.getInt(cursor.getColumnIndex("tipo_opcao_id")));
        model.setTagLeituraRequeridaId(cursor.getInt(cursor.getColumnIndex("tag_leitura_requerida_id")));
        model.setTagLeituraRequeridaRegra(cursor.getInt(cursor.getColumnIndex("tag_leitura_requerida_regra")));
        return model;
    }

    public ContentValues valuesFromModel(TagLeitura model) {
        ContentValues values = new ContentValues();
        values.put("id", model.getId());
        values.put("nome", model.getNome());
        values.put("max_leituras", model.getMaxLeituras());
        values.put("multiplas_leituras", model.getMultiplasLeituras());
        values.put("marcar_utilizado", model.getMarcarUtilizado());
        values.put("tipo_opcao_id", model.getTipoOpcaoId());
        values.put("tag_leitura_requerida_id", model.getTagLeituraRequeridaId());
        values.put("tag_leitura_requerida_regra", model.getTagLeituraRequeridaRegra());
        return values;
    }

    public List<TagLeitura> getByTipoOpcaoId(int tipoOpcaoId) {
        Cursor cursor = this.db.query(this.TABLE_NAME, this.ALL_COLUMNS, "tipo_opcao_id = ?", new String[] { String.valueOf(tipoOpcaoId) }, null, null, null);
        List<TagLeitura> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(modelFromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    public TagLeitura getByTipoOpcaoIdAndIds(int tipoOpcaoId, List<Integer> ids) {
        // An empty list returns null at once, which also avoids building an empty IN () clause.
        if(ids.size() == 0) {
            return null;
        }

        // The ids are joined with commas and spliced into the SQL, while tipoOpcaoId stays a bound
        // argument. For ids [3, 7, 9], the selection becomes "tipo_opcao_id = ? AND id IN (3, 7,
        // 9)".
        StringBuilder idsString = new StringBuilder();
        for(int i = 0; i < ids.size(); i++) {
            idsString.append(ids.get(i));
            if((i + 1) < ids.size()) {
                idsString.append(", ");
            }
        }
        Cursor cursor = this.db.query(this.TABLE_NAME, this.ALL_COLUMNS, "tipo_opcao_id = ? AND id IN (" + idsString.toString() + ")", new String[] { String.valueOf(tipoOpcaoId) }, null, null, null);
        List<TagLeitura> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(modelFromCursor(cursor));
        }
        cursor.close();

        // Without an ORDER BY, SQLite decides which matching tag comes first. null means none of
        // the ids belongs to this tipo_opcao.
        if(list.size() == 0) {
            return null;
        }

        return list.get(0);
    }
    public List<TagLeituraQuantidade> numeroDeLeiturasPorTagleitura(int ingressoId) {
        // Returns one row per tag_leitura this ingresso has readings for. Because the join ties
        // l.tag_leitura_id to tl.id, max(l.tag_leitura_id) is simply that group's tag id. Tags
        // never read for the ingresso do not appear.
        Cursor cursor = this.db.rawQuery("SELECT tl.nome, COUNT(l.uuid) as quantidade, max(l.tag_leitura_id) as id FROM " +
                " leitura as l" +
                " INNER JOIN tag_leitura as tl ON tl.id = l.tag_leitura_id" +
                " WHERE l.ingresso_id = ? GROUP BY tl.id", new String[] { String.valueOf(ingressoId) });
        // last tag leitura read for this ingresso, -1 if none
        Cursor tagLeituraCursou = this.db.rawQuery("SELECT ultima_tag_leitura_id FROM " +
                " ingresso " +
                " WHERE id = ?", new String[] { String.valueOf(ingressoId) });
        // Stays -1 when no ingresso row has this id, so no entry gets flagged.
        int ultimaTagLeituraId = -1;
        if(tagLeituraCursou.moveToNext()) {
            ultimaTagLeituraId = tagLeituraCursou.getInt(0);
        }
        tagLeituraCursou.close();
        List<TagLeituraQuantidade> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            TagLeituraQuantidade model = new TagLeituraQuantidade();
            model.setNome(cursor.getString(cursor.getColumnIndex("nome")));
            model.setQuantidade(cursor.getInt(cursor.getColumnIndex("quantidade")));
            // Example: with ultima_tag_leitura_id 5, two readings on tag 5 and one on tag 8, the
            // result is (tag 5, 2, true) and (tag 8, 1, false).
            model.setUltimaTagLida(cursor.getInt(cursor.getColumnIndex("id")) == ultimaTagLeituraId);
            list.add(model);
        }
        cursor.close();
        return list;
    }

    /**
     * Holds a tag name, its reading count for one ingresso and whether it was that ingresso's last
     * tag read; only numeroDeLeiturasPorTagleitura fills it.
     */
    public static class TagLeituraQuantidade {
        private String nome;
        private int quantidade;
        private boolean ultimaTagLida;

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public int getQuantidade() {
            return quantidade;
        }

        public void setQuantidade(int quantidade) {
            this.quantidade = quantidade;
        }

        public boolean isUltimaTagLida() {
            return ultimaTagLida;
        }

        public void setUltimaTagLida(boolean ultimaTagLida) {
            this.ultimaTagLida = ultimaTagLida;
        }
    }
}
