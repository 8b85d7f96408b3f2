/*
 * Wraps a generated Ingresso ticket model with an Android Context so the scanner can validate and
 * record tag readings against the local SQLite database and build status texts for display. Each
 * method that touches the database opens it through the shared LansatixCheckinDbHelper and closes
 * it in a finally block, and reloadFromDatabase swaps the wrapped ticket for the stored copy. Tag
 * checks go through getInfoTagLeitura, which tests prerequisite tags, option type and read limits
 * and records a failure in an InfoTagLeitura instead of throwing. testarTag only rethrows that
 * failure, while lerTag also writes the reading and the updated ticket in one transaction and then
 * pushes the reading to the sync service. A blocked ticket overrides its status in both messages
 * and read checks.
 */
package br.com.lansatix.controlador.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.lansatix.controlador.LansaTixCheckin;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.AnuncioConfigDAO;
import br.com.lansatix.controlador.database.dao.GeneroDAO;
import br.com.lansatix.controlador.database.dao.IngressoDAO;
import br.com.lansatix.controlador.database.dao.LeituraDAO;
import br.com.lansatix.controlador.database.dao.MotivoCancelamentoDAO;
import br.com.lansatix.controlador.database.dao.TagLeituraDAO;
import br.com.lansatix.controlador.database.dao.TipoOpcaoDAO;
import br.com.lansatix.controlador.database.dao.TipoVendaDAO;
import br.com.lansatix.controlador.entity.AnuncioConfig;
import br.com.lansatix.controlador.entity.UserSettings;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeiturasService;
import br.com.lansatix.controlador.util.TimeFormater;

import com.fasterxml.uuid.EthernetAddress;
import com.fasterxml.uuid.Generators;
import com.fasterxml.uuid.impl.TimeBasedGenerator;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.instacart.library.truetime.TrueTime;

import io.swagger.client.model.Ingresso;
import io.swagger.client.model.Leitura;
import io.swagger.client.model.MotivoCancelamento;
import io.swagger.client.model.TagLeitura;
import io.swagger.client.model.TipoVenda;

import java.util.Date;
import java.util.Objects;

public class IngressoExtendido {
    /**
     * Replaced wholesale by reloadFromDatabase and mutated and saved by lerTag, so later calls on
     * this wrapper see those changes.
     */
    private Ingresso ingresso;
    /**
     * Used to reach the database helper and for the supervisor check in UserSettings.
     */
    private Context context;
    private InfoTagLeitura infoTagLeitura;

    public IngressoExtendido(Context context, Ingresso ingresso) {
        this.ingresso = ingresso;
        this.context = context;
    }

    /**
     * Refetches the ticket by its current id, dropping unsaved changes on the wrapped object, such
     * as those from ajustarIngressoComCodigoDeFilaSeNecessario.
     */
    public void reloadFromDatabase(){
        try {
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(this.context).openDatabase();
            IngressoDAO dao = new IngressoDAO(db);
            this.ingresso = dao.getById(this.ingresso.getId());
        } finally {
            LansatixCheckinDbHelper.getInstance(this.context).closeDatabase();
        }
    }

    /**
     * Only a ticket with status 0 is adjusted, and a null code leaves it untouched.
     */
    public void ajustarIngressoComCodigoDeFilaSeNecessario(String codigoFila) {
        if(this.getStatus() != 0) return;

        if(codigoFila != null) {
            Formato formatoIngresso = Formato.INDEFINIDO;
            int tipoVendaId = 0;
            int generoId = 0;

            // Codes 0 to 8 are FISICO and 9, A to H are DIGITAL; within each group of nine,
            // tipoVendaId steps 1 to 3 every three codes and generoId cycles 1 to 3, so "4" gives
            // FISICO, 2, 2 and "E" gives DIGITAL, 2, 3.
            switch (codigoFila) {
                case "0":
                    formatoIngresso = Formato.FISICO;
                    tipoVendaId = 1;
                    generoId = 1;
                    break;
                case "1":
                    formatoIngresso = Formato.FISICO;
                    tipoVendaId = 1;
                    generoId = 2;
                    break;
                case "2":
                    formatoIngresso = Formato.FISICO;
                    tipoVendaId = 1;
                    generoId = 3;
                    break;
                case "3":
                    formatoIngresso = Formato.FISICO;
                    tipoVendaId = 2;
                    generoId = 1;
                    break;
                case "4":
                    formatoIngresso = Formato.FISICO;
                    tipoVendaId = 2;
                    generoId = 2;
                    break;
                case "5":
                    formatoIngresso = Formato.FISICO;
                    tipoVendaId = 2;
                    generoId = 3;
                    break;
                case "6":
                    formatoIngresso = Formato.FISICO;
                    tipoVendaId = 3;
                    generoId = 1;
                    break;
                case "7":
                    formatoIngresso = Formato.FISICO;
                    tipoVendaId = 3;
                    generoId = 2;
                    break;
                case "8":
                    formatoIngresso = Formato.FISICO;
                    tipoVendaId = 3;
                    generoId = 3;
                    break;
                case "9":
                    formatoIngresso = Formato.DIGITAL;
                    tipoVendaId = 1;
                    generoId = 1;
                    break;
                case "A":
                    formatoIngresso = Formato.DIGITAL;
                    tipoVendaId = 1;
                    generoId = 2;
                    break;
                case "B":
                    formatoIngresso = Formato.DIGITAL;
                    tipoVendaId = 1;
                    generoId = 3;
                    break;
                case "C":
                    formatoIngresso = Formato.DIGITAL;
                    tipoVendaId = 2;
                    generoId = 1;
                    break;
                case "D":
                    formatoIngresso = Formato.DIGITAL;
                    tipoVendaId = 2;
                    generoId = 2;
                    break;
                case "E":
                    formatoIngresso = Formato.DIGITAL;
                    tipoVendaId = 2;
                    generoId = 3;
                    break;
                case "F":
                    formatoIngresso = Formato.DIGITAL;
                    tipoVendaId = 3;
                    generoId = 1;
                    break;
                case "G":
                    formatoIngresso = Formato.DIGITAL;
                    tipoVendaId = 3;
                    generoId = 2;
                    break;
                case "H":
                    formatoIngresso = Formato.DIGITAL;
                    tipoVendaId = 3;
                    generoId = 3;
                    break;
            }

            // A code not in the switch still reaches here with INDEFINIDO and both ids 0, and
            // AVendaLido is set to true in every case.
            if (this.ingresso != null) {
                this.ingresso.setTipoVendaId(tipoVendaId);
                this.ingresso.setGeneroId(generoId);
                this.ingresso.setFormato(formatoIngresso.getIntValue());
                this.ingresso.setAVendaLido(true);
            }
        }
    }

    /**
     * Only a null ticket or number is caught, giving an empty string instead of an exception.
     */
    public String getIngressoNumero(){
        try {
            return this.getIngresso().getNumero().toString();
        } catch (NullPointerException ex){
            return "";
        }
    }

    /**
     * A null ticket gives an empty string, but a null seat is returned as null, since only a
     * failed dereference is caught.
     */
    public String getIngressoLugar(){
        try {
            return this.getIngresso().getAssento();
        } catch (NullPointerException ex){
            return "";
        }
    }

    /**
     * A missing DadosUtilizador gives an empty string; a null name itself is returned unchanged.
     */
    public String getUtilizadorNome(){
        try {
            return this.getIngresso().getDadosUtilizador().getNome();
        } catch (NullPointerException ex){
            return "";
        }
    }

    public String getUtilizadorCpf(){
        try {
            return this.getIngresso().getDadosUtilizador().getCpf();
        } catch (NullPointerException ex){
            return "";
        }
    }

    /**
     * Same pattern for the buyer: a missing Cliente gives an empty string.
     */
    public String getCompradorNome(){
        try {
            return this.getIngresso().getCliente().getNome();
        } catch (NullPointerException ex){
            return "";
        }
    }

    public String getCompradorCpf(){
        try {
            return this.getIngresso().getCliente().getCpf();
        } catch (NullPointerException ex){
            return "";
        }
    }

    /**
     * A null anywhere along the chain, including a null result from the TipoVendaDAO lookup,
     * yields an empty string, and the database is closed either way.
     */
    public String getIngressoTipoVendaDescricao(){
        try {
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(this.context).openDatabase();
            TipoVendaDAO dao = new TipoVendaDAO(db);
            TipoVenda tipoVenda = dao.getById(this.getIngresso().getTipoVendaId());
            return tipoVenda.getDescricao();
        } catch (NullPointerException ex){
            return "";
        } finally {
            LansatixCheckinDbHelper.getInstance(this.context).closeDatabase();
        }
    }

    public String getDescricaoCompleta() {
        String descricaoCompleta;
        // Expects a non-null description; only descriptions starting with this marker are rebuilt
        // from lookups.
        if(!ingresso.getDescricao().startsWith("INGRESSO À VENDA")) {
            descricaoCompleta = ingresso.getDescricao();
        } else {
            try {
                SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(this.context).openDatabase();
                GeneroDAO generoDAO = new GeneroDAO(db);
                String genero = generoDAO.getById(this.ingresso.getGeneroId()).getDescricao();


                TipoOpcaoDAO tipoOpcaoDAO = new TipoOpcaoDAO(db);
                String tipoOpcao = tipoOpcaoDAO.getById(this.ingresso.getTipoOpcaoId()).getDescricao();

                TipoVendaDAO tipoVendaDAO = new TipoVendaDAO(db);
                String tipoVenda = tipoVendaDAO.getById(this.getIngresso().getTipoVendaId()).getDescricao();

                // Order is option type, sale type, genero, each upper-cased and joined by " - ".
                descricaoCompleta = tipoOpcao.toUpperCase() + " - " + tipoVenda.toUpperCase() + " - " + genero.toUpperCase();
            } catch (RuntimeException ex) {
                descricaoCompleta = ingresso.getDescricao();
            } finally {
                LansatixCheckinDbHelper.getInstance(this.context).closeDatabase();
            }
        }
        return descricaoCompleta;
    }

    /**
     * Each intValue equals the constant's ordinal, which getFormato relies on.
     */
    public enum Formato{
        INDEFINIDO(0),
        FISICO(1),
        DIGITAL(2);

        int intValue;

        Formato(int intValue) {
            this.intValue = intValue;
        }

        public int getIntValue() {
            return this.intValue;
        }

        @Override
        public String toString() {
            switch(this) {
                case INDEFINIDO:
                    return "";
                case FISICO:
                    return "FÍSICO / PAPEL OFICIAL";
                case DIGITAL:
                    return "DIGITAL / PAPEL A4";
                default:
                    throw new IllegalArgumentException();
            }
        }
    }

    public Formato getFormato(){
        // Indexes values() by the stored int, so 0, 1 and 2 map to INDEFINIDO, FISICO and DIGITAL,
        // and any other stored value throws ArrayIndexOutOfBoundsException.
        return Formato.values()[ingresso.getFormato()];
    }

    public Ingresso getIngresso(){
        return ingresso;
    }

    public String getStatusMsg(){
        StringBuilder sb = new StringBuilder();
        // Blocking takes precedence over every status, and only supervisors see the block reason.
        if(ingresso.getBloqueado()) {
            sb.append("O ingresso ")
                    .append(ingresso.getNumero())
                    .append(" está bloqueado.\n\n");
            if (UserSettings.isSupervisor(this.context)) {
                sb.append(ingresso.getMotivoBloqueio());
            } else {
                sb.append("Para maiores detalhes procure um supervisor.");
            }
        }else {
            switch (ingresso.getStatus()) {
                // Statuses 0 and 1 produce the same valid message.
                case 0:
                    sb.append("O ingresso ")
                            .append(ingresso.getNumero())
                            .append(" é válido.");
                    break;

                case 1:
                    sb.append("O ingresso ")
                            .append(ingresso.getNumero())
                            .append(" é válido.");
                    break;

                case 2:
                    sb.append("O ingresso ")
                            .append(ingresso.getNumero())
                            .append(" foi cancelado.\n\n");
                    if (UserSettings.isSupervisor(this.context)) {
                        // false leaves out the cancellation observation; a null result, when no
                        // reason is found, adds nothing after the header.
                        String motivoCancelamento = this.getMotivoCancelamentoText(false);
                        if (motivoCancelamento != null) {
                            sb.append(motivoCancelamento);
                        }
                    } else {
                        sb.append("Para maiores detalhes procure um supervisor.");
                    }
                    break;

                case 3:
                    sb.append("O ingresso ")
                            .append(ingresso.getNumero())
                            .append(" está com pagamento aguardando aprovação.");
                    break;

                case 4:
                    sb.append("Existe uma disputa sobre ingresso ")
                            .append(ingresso.getNumero())
                            .append(" com o meio de pagamento.");
                    break;

                case 5:
                    sb.append("O ingresso ")
                            .append(ingresso.getNumero())
                            .append(" foi reimpresso e este se tornou inválido.");
                    break;

                default:
                    sb.append("O ingresso ")
                            .append(ingresso.getNumero())
                            .append(" possui um status desconhecido, atualize o aplicativo de leitura.");
                    break;
            }
        }
        return sb.toString();
    }

    public Integer getStatus() {
        return ingresso.getStatus();
    }

    /**
     * Returns a color resource id, not a resolved color; statuses 0 and 1 get distinct colors and
     * every other status gets red.
     */
    public int getStatusColor() {
        switch (ingresso.getStatus()) {
            case 0:
                return R.color.colorSuccess;
            case 1:
                return R.color.colorGreen;
            default:
                return R.color.colorRed;
        }
    }
    public String getStatusDesc() {
        StringBuilder sb = new StringBuilder();
        switch (ingresso.getStatus()) {
            case 0:
                sb.append("A venda");
                break;

            case 1:
                sb.append("Vendido");
                break;

            case 2:
                sb.append("Cancelado");
                break;

            case 3:
                sb.append("Aguardando pagamento");
                break;

            case 4:
                sb.append("Em disputa");
                break;

            case 5:
                sb.append("Substituído por Reimpressão");
                break;

            default:
                sb.append("Desconhecido");
                break;
        }
        return sb.toString();
    }

    /**
     * Runs the same validation as lerTag without writing anything and rethrows the recorded
     * failure, such as TagInvalida or IngressoJaUtilizado.
     */
    public void testarTag(TagLeitura tag){
        InfoTagLeitura infoTagLeitura = this.getInfoTagLeitura(tag);
        if(infoTagLeitura.getError() != null) throw infoTagLeitura.getError();
    }

    public Context getContext() {
        return context;
    }

    public void lerTag(TagLeitura tag) {
        try {
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(this.context).openDatabase();
            Leitura leitura = new Leitura();
            try {
                // Everything up to setTransactionSuccessful is one unit: a validation failure or
                // save error ends the transaction without it, so neither the reading nor the
                // ticket change is committed.
                db.beginTransaction();

                // getInfoTagLeitura runs its own open and close of the database inside this
                // transaction.
                InfoTagLeitura info = getInfoTagLeitura(tag);

                if (info.getError() != null) throw info.getError();

                // Time-based UUIDs built from this device's network interface address and the
                // current timestamp.
                TimeBasedGenerator uuidGenerator = Generators.timeBasedGenerator(EthernetAddress.fromInterface());

                leitura.setTagLeituraId(tag.getId());
                leitura.setIngressoId(this.ingresso.getId());
                leitura.setDeviceId(LansaTixCheckin.getAndroidId());
                AnuncioConfigDAO anuncioConfigDAO = new AnuncioConfigDAO(db);
                // The reader nickname is optional; without a config row for the ticket's anuncio
                // the field stays unset.
                AnuncioConfig anuncioConfig = anuncioConfigDAO.getByAdvertisementId(this.ingresso.getAnuncioId());
                if (anuncioConfig != null) {
                    leitura.setApelidoLeitor(anuncioConfig.getApelido());
                }
                leitura.setUuid(uuidGenerator.generate());
                // Prefers TrueTime's synchronized clock and falls back to the device clock before
                // TrueTime is initialized; the same instant is reused for utilizadoAt and
                // ultimaTagLeituraAt.
                leitura.setRealizadaAt((TrueTime.isInitialized() ? TrueTime.now() : new Date()));

                LeituraDAO leituraDAO = new LeituraDAO(db);
                leituraDAO.save(leitura);

                if (tag.getMarcarUtilizado()) {
                    this.ingresso.setUtilizado(true);
                    this.ingresso.setUtilizadoAt(leitura.getRealizadaAt());
                }

                this.ingresso.setUltimaTagLeituraId(tag.getId());

                this.ingresso.setUltimaTagLeituraAt(leitura.getRealizadaAt());

                // Any successful read leaves the ticket at status 1, including one read while at
                // status 0 or 3, both of which podeSerLido accepts.
                this.ingresso.setStatus(1);

                IngressoDAO ingressoDAO = new IngressoDAO(db);
                ingressoDAO.save(this.ingresso);

                info.setLeituras(info.getLeituras() + 1);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Reached only after a commit, since a failure above propagates past this block; a
            // sync error is reported to Crashlytics and the local reading stays saved.
            try{
                SyncLeiturasService.enviarLeitura(leitura);
            }catch(Exception ex){
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        } finally {
            LansatixCheckinDbHelper.getInstance(this.context).closeDatabase();
        }
    }

    /**
     * Returns the check result instead of throwing; only failures inside the inner try are caught,
     * so an error from the count query below propagates to the caller.
     */
    private InfoTagLeitura getInfoTagLeitura(TagLeitura tag) {

        InfoTagLeitura info = new InfoTagLeitura();
        try{
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(this.context).openDatabase();
            LeituraDAO leituraDAO = new LeituraDAO(db);
            // Counts earlier readings of this same tag on this ticket.
            info.setLeituras(leituraDAO.countByIngressoIdAndTagLeituraId(this.ingresso.getId(), tag.getId()));
            // A tag without multiple readings allows exactly one.
            info.setMaxLeituras(tag.getMultiplasLeituras() ? tag.getMaxLeituras(): 1);
            try {
                // Zero or negative means the tag has no prerequisite tag.
                if (tag.getTagLeituraRequeridaId() > 0) {
                    TagLeituraDAO tagLeituraDAO = new TagLeituraDAO(db);
                    TagLeitura requerida = tagLeituraDAO.getById(tag.getTagLeituraRequeridaId());
                    if(requerida == null){
                        throw new IngressoExtendido.TagInvalida("A tag \"" + tag.getNome() + "\" requer uma tag que não existe neste leitor. id:" + tag.getTagLeituraRequeridaId());
                    }
                    // Rule values other than 0, 1 and 2 apply no check beyond the required tag
                    // existing locally.
                    switch(tag.getTagLeituraRequeridaRegra()){
                        case 0: // A tag requerida precisa ter sido lida anteriormente
                            if(leituraDAO.countByIngressoIdAndTagLeituraId(this.ingresso.getId().intValue(), requerida.getId().intValue()) == 0) {
                                throw new IngressoExtendido.TagInvalida("A tag \"" + tag.getNome() + "\" requer a tag \"" + requerida.getNome() + "\" que não foi lida anteriormente.");
                            }
                            break;
                        case 1: // Se alguma tag já foi lida, a última deve ser a requerida
                            // Rule 1 lets a first reading through when ultimaTagLeituraId is 0,
                            // while rule 2 below rejects it.
                            if(this.ingresso.getUltimaTagLeituraId() > 0 && !Objects.equals(this.ingresso.getUltimaTagLeituraId(), tag.getTagLeituraRequeridaId())) {
                                throw new IngressoExtendido.TagInvalida("A tag \"" + tag.getNome() + "\" requer que a tag \"" + requerida.getNome() + "\" seja a última a ter sido lida.");
                            }
                            break;
                        case 2: // A última tag lida deve ser a requerida
                            if(!Objects.equals(this.ingresso.getUltimaTagLeituraId(), tag.getTagLeituraRequeridaId())) {
                                throw new IngressoExtendido.TagInvalida("A tag \"" + tag.getNome() + "\" requer que a tag \"" + requerida.getNome() + "\" seja a última a ter sido lida.");
                            }
                            break;
                    }

                }

                // The tag must belong to the ticket's option type; a null option type on the tag
                // throws NullPointerException, which is caught and stored like the other failures.
                if (!tag.getTipoOpcaoId().equals(this.ingresso.getTipoOpcaoId())) {
                    throw new IngressoExtendido.TagInvalida("A tag \"" + tag.getNome() + "\" não pode ser aplicada a este tipo de ingresso!");
                }

                // Example: a single-use tag (max 1) with one earlier reading takes the else branch
                // and reports when and where it was used, while a tag with max 3 and three
                // readings is rejected as over the limit.
                if (info.getMaxLeituras() <= info.getLeituras()) {
                    if(info.getMaxLeituras() > 1) {
                        info.setMessage("A tag \"" + tag.getNome() + "\" excedeu o limite de utilizações.");
                        throw new IngressoExtendido.IngressoExcedeuLimiteUtilizacoes(info.getMessage());
                    } else {
                        Leitura ultimaLeitura = leituraDAO.getLastByIngressoIdAndTagLeituraId(this.ingresso.getId(), tag.getId());
                        // Names the other reader by nickname, falling back to its device id; a
                        // reading from this device says it was this reader, and one without a
                        // device id names no reader.
                        if(ultimaLeitura.getDeviceId() != null){
                            if(!ultimaLeitura.getDeviceId().equals(LansaTixCheckin.getAndroidId())) {
                                String nomeLeitor = ultimaLeitura.getApelidoLeitor();
                                if(nomeLeitor == null || nomeLeitor.isEmpty()){
                                    nomeLeitor = ultimaLeitura.getDeviceId();
                                }
                                info.setMessage("A tag \"" + tag.getNome() + "\" foi utilizada " + TimeFormater.getTimeAgo(ultimaLeitura.getRealizadaAt()) + " no leitor " + nomeLeitor);
                            } else {
                                info.setMessage("A tag \"" + tag.getNome() + "\" foi utilizada " + TimeFormater.getTimeAgo(ultimaLeitura.getRealizadaAt()) + " neste leitor.");
                            }
                        } else {
                            info.setMessage("A tag \"" + tag.getNome() + "\" foi utilizada " + TimeFormater.getTimeAgo(ultimaLeitura.getRealizadaAt()));
                        }
                        throw new IngressoExtendido.IngressoJaUtilizado(info.getMessage());
                    }
                } else {
                    info.setOK(true);
                }

            } catch (RuntimeException ex) {
                info.setOK(false);
                info.setError(ex);
            }
        } finally {
            LansatixCheckinDbHelper.getInstance(this.context).closeDatabase();
        }
        return info;
    }

    /**
     * Manual reading is only for an unblocked ticket at status 1.
     */
    public boolean podeSerLidoManualmente() {
        if(this.ingresso.getBloqueado()){
            return false;
        }
        return this.ingresso.getStatus() == 1;
    }
    /**
     * Scanning accepts an unblocked ticket at status 0, 1 or 3; lerTag then moves it to 1.
     */
    public boolean podeSerLido() {
        if(this.ingresso.getBloqueado()){
            return false;
        }
        return this.ingresso.getStatus() == 0 || this.ingresso.getStatus() == 1 || this.ingresso.getStatus() == 3;
    }

    public String getObservacoesText(){
        // true includes the cancellation observation, unlike getStatusMsg.
        String motivoCancelamento = this.getMotivoCancelamentoText(true);
        StringBuilder sb = new StringBuilder();
        if(motivoCancelamento != null){
            sb.append(motivoCancelamento).append("\n");
        }
        if(this.ingresso.getBloqueado()){
            sb.append("Bloqueado: ").append(this.ingresso.getMotivoBloqueio()).append("\n");
        }

        // trim drops the trailing newline, and non-supervisors get only a generic notice whenever
        // anything is present.
        String observacoesText =  sb.toString().trim();
        if(observacoesText.length() > 0){
            if (UserSettings.isSupervisor(this.context)) {
                return observacoesText;
            } else {
                return "Para maiores detalhes procure um supervisor.";
            }
        } else {
            return "Este ingresso não possui observações.";
        }
    }

    public String getMotivoCancelamentoText(boolean incluirObservacao){
        // Only a ticket at status 2 with a positive reason id gets text; every other case, a
        // missing reason row and any exception return null.
        if(this.ingresso.getMotivoCancelamentoId() != null && this.ingresso.getMotivoCancelamentoId() > 0 && this.ingresso.getStatus() == 2){
            SQLiteDatabase db = null;
            try {
                db = LansatixCheckinDbHelper.getInstance(this.context).openDatabase();
                MotivoCancelamentoDAO motivoCancelamentoDAO = new MotivoCancelamentoDAO(db);
                MotivoCancelamento motivo = motivoCancelamentoDAO.getById(this.ingresso.getMotivoCancelamentoId());
                if(motivo == null) return null;
                StringBuilder sb = new StringBuilder();
                sb.append("Ingresso cancelado pelo motivo \"").append(motivo.getTitulo()).append("\".");
                if(incluirObservacao && this.ingresso.getObservacaoCancelamento() != null && !this.ingresso.getObservacaoCancelamento().isEmpty()) {
                    sb.append("\nObservação do cancelamento: ").append(this.ingresso.getObservacaoCancelamento());
                }
                return sb.toString();
            }catch(Exception e){
                e.fillInStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }finally {
                LansatixCheckinDbHelper.getInstance(this.context).closeDatabase();
            }
        }
        return null;
    }

    /**
     * Unchecked, like the two below, so the RuntimeException catch in getInfoTagLeitura stores it
     * and testarTag or lerTag rethrows it.
     */
    public static class TagInvalida extends RuntimeException {
        public TagInvalida(String msg) {
            super(msg);
        }
    }

    /**
     * Thrown when a tag allowing more than one reading has reached its maximum.
     */
    public static class IngressoExcedeuLimiteUtilizacoes extends RuntimeException {
        public IngressoExcedeuLimiteUtilizacoes(String msg) {
            super(msg);
        }
    }

    /**
     * Thrown when a single-use tag was already read; the message says when and on which reader.
     */
    public static class IngressoJaUtilizado extends RuntimeException {
        public IngressoJaUtilizado(String msg) {
            super(msg);
        }
    }
}
