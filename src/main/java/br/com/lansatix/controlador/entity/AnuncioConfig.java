/*
 * Holds one queue's ticket filter, made of lists of allowed Genero, TipoVenda, TipoOpcao, Sessao
 * and format ids, plus an id, a nickname and a completion percentage, in a Serializable object.
 * isTicketAcceptable tests an Ingresso against those lists. getMessageTicketNotAcceptable opens
 * the local SQLite database through the LansatixCheckinDbHelper singleton, looks up a description
 * for the first list the ticket fails, and closes the database again before returning. The lists
 * are meant to be filled through the setters before tickets are tested: with the default empty
 * lists, every ticket is rejected unless its AVendaLido flag is TRUE.
 */
package br.com.lansatix.controlador.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.GeneroDAO;
import br.com.lansatix.controlador.database.dao.SessaoDAO;
import br.com.lansatix.controlador.database.dao.TipoOpcaoDAO;
import br.com.lansatix.controlador.database.dao.TipoVendaDAO;
import br.com.lansatix.controlador.models.IngressoExtendido;

import io.swagger.client.model.Genero;
import io.swagger.client.model.Ingresso;
import io.swagger.client.model.Sessao;
import io.swagger.client.model.TipoOpcao;
import io.swagger.client.model.TipoVenda;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnuncioConfig implements Serializable {

    /**
     * Allowed values of Ingresso.getFormato, which the rejection message compares against the
     * IngressoExtendido.Formato int values.
     */
    private List<Integer> formats = new ArrayList<>();
    /**
     * Each list starts empty rather than null, so the contains checks work before any setter runs;
     * a setter given null makes those checks throw NullPointerException.
     */
    private List<Integer> gendersIds = new ArrayList<>();

    private List<Integer> saleTypesIds = new ArrayList<>();

    private List<Integer> ticketTypesIds = new ArrayList<>();

    private List<Integer> tagsIds = new ArrayList<>();

    private List<Integer> sectionsIds = new ArrayList<>();

    /**
     * Stays -1 until setAdvertisementId assigns a value.
     */
    private int advertisementId = -1;

    private String apelido = null;

    private Integer percentCompleted = 0;

    public void setApelido(String apelido){
        this.apelido = apelido;
    }

    public String getApelido(){
        return this.apelido;
    }

    public List<Integer> getFormats() {
        return formats;
    }

    public void setFormats(List<Integer> formats) {
        this.formats = formats;
    }

    public Integer getPercentCompleted() {
        return percentCompleted;
    }

    public void setPercentCompleted(Integer percentCompleted) {
        this.percentCompleted = percentCompleted;
    }

    public List<Integer> getSectionsIds() {
        return sectionsIds;
    }

    public void setSectionsIds(List<Integer> sectionsIds) {
        this.sectionsIds = sectionsIds;
    }

    public List<Integer> getGendersIds() {
        return gendersIds;
    }

    public void setGendersIds(List<Integer> gendersIds) {
        this.gendersIds = gendersIds;
    }

    public List<Integer> getSaleTypesIds() {
        return saleTypesIds;
    }

    public void setSaleTypesIds(List<Integer> saleTypesIds) {
        this.saleTypesIds = saleTypesIds;
    }

    public List<Integer> getTicketTypesIds() {
        return ticketTypesIds;
    }

    public void setTicketTypesIds(List<Integer> ticketTypesIds) {
        this.ticketTypesIds = ticketTypesIds;
    }

    public int getAdvertisementId() {
        return advertisementId;
    }

    public void setAdvertisementId(int advertisementId) {
        this.advertisementId = advertisementId;
    }

    public List<Integer> getTagsIds() {
        return tagsIds;
    }

    public void setTagsIds(List<Integer> tagsIds) {
        this.tagsIds = tagsIds;
    }

    /**
     * Returns true at once when AVendaLido is Boolean.TRUE, and a null flag counts as false here;
     * otherwise each of the five lists must contain the matching ticket field.
     */
    public boolean isTicketAcceptable(Ingresso ticket){

        if (Boolean.TRUE.equals(ticket.getAVendaLido())){
            return true;
        }

        // A zero Genero id is rejected even when 0 is in the list; for example, gendersIds [0, 3]
        // with generoId 0 returns false at this check.
        if(!getGendersIds().contains(ticket.getGeneroId()) || ticket.getGeneroId() == 0) {
            return false;
        }

        // The same zero rule applies to the sale type id, though not to the session, option or
        // format checks that follow.
        if(!getSaleTypesIds().contains(ticket.getTipoVendaId()) || ticket.getTipoVendaId() == 0) {
            return false;
        }

        if(!getSectionsIds().contains(ticket.getSessaoId())) {
            return false;
        }

        if(!getTicketTypesIds().contains(ticket.getTipoOpcaoId())) {
            return false;
        }

        if (!getFormats().contains(ticket.getFormato())){
            return false;
        }

        return true;
    }

    /**
     * Describes only the first failing list, checking Genero, TipoVenda, TipoOpcao, Sessao and
     * format in that order, so TipoOpcao comes before Sessao, unlike in isTicketAcceptable. It
     * ignores AVendaLido and the zero-id rule, so a ticket that passes every contains check yields
     * an empty string.
     */
    public String getMessageTicketNotAcceptable(Context context, Ingresso ticket){
        StringBuilder message = new StringBuilder();

        try{
            // The database is opened before any lookup and released in the finally block even when
            // a DAO call throws, which keeps the helper's open and close calls paired; the
            // returned string is built before the close runs.
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(context).openDatabase();

            if(!getGendersIds().contains(ticket.getGeneroId())) {
                Genero gender = new GeneroDAO(db).getById(ticket.getGeneroId());
                message
                        .append("Ingresso do tipo \"")
                        .append(gender.getDescricao()).append("\" não é permitido nesta fila.");

            } else if(!getSaleTypesIds().contains(ticket.getTipoVendaId())) {
                TipoVenda saleType = new TipoVendaDAO(db).getById(ticket.getTipoVendaId());
                message
                        .append("Ingresso do tipo \"")
                        .append(saleType.getDescricao()).append("\" não é permitido nesta fila.");
            } else if(!getTicketTypesIds().contains(ticket.getTipoOpcaoId())) {
                TipoOpcao opt = new TipoOpcaoDAO(db).getById(ticket.getTipoOpcaoId());
                message
                        .append("Ingresso do tipo \"")
                        .append(opt.getDescricao()).append("\" não é permitido nesta fila.");
            } else if(!getSectionsIds().contains(ticket.getSessaoId())) {
                Sessao sess = new SessaoDAO(db).getById(ticket.getSessaoId());
                message
                        .append("Ingresso da sessão \"")
                        .append(sess.getDescricao()).append("\" não é permitido nesta fila.");
            } else if(!getFormats().contains(ticket.getFormato())) {
                message.append("Ingresso do formato \"");

                // A format that matches neither FISICO nor DIGITAL leaves the quoted name empty
                // but still produces the sentence.
                if(ticket.getFormato() == IngressoExtendido.Formato.FISICO.getIntValue()) {
                    message.append("Físico");
                } else if(ticket.getFormato() == IngressoExtendido.Formato.DIGITAL.getIntValue()) {
                    message.append("Digital");
                }

                message.append("\" não é permitido nesta fila.");
            }
            return message.toString();
        }
        finally {
            LansatixCheckinDbHelper.getInstance(context).closeDatabase();
        }
    }

    /**
     * Treats a null list the same as an empty one and returns false for either.
     */
    public boolean isSectionsSelected() {
        List<Integer> sessoes = this.getSectionsIds();

        if(sessoes == null || sessoes.size() == 0) {
            return false;
        }
        else {
            return true;
        }
   }
}
