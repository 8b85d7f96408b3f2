/*
 * Shows the details of one ticket and lets the operator register a manual read for it. The ticket
 * and the advertisement arrive as JSON strings in the launching Intent. onCreate parses both,
 * loads the advertisement's stored settings and the ticket's extended wrapper from the local
 * SQLite database, then binds the views and fills them. Every database use opens the shared helper
 * and closes it again in a finally block. The read button re-checks the ticket against the
 * database and asks for confirmation before recording the read; after the success dialog is
 * dismissed, the screen is redrawn with the new read counts.
 */
package br.com.lansatix.controlador.views;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.AnuncioConfigDAO;
import br.com.lansatix.controlador.database.dao.TagLeituraDAO;
import br.com.lansatix.controlador.entity.AnuncioConfig;
import br.com.lansatix.controlador.models.IngressoExtendido;
import br.com.lansatix.controlador.models.TipoOpcaoExtendido;
import br.com.lansatix.controlador.util.Uteis;
import br.com.lansatix.controlador.views.ticketinfo.CustomViewAdapter;
import br.com.lansatix.controlador.views.ticketinfo.Tag;

import com.plumillonforge.android.chipview.ChipView;

import io.swagger.client.JsonUtil;
import io.swagger.client.model.Anuncio;
import io.swagger.client.model.Ingresso;
import io.swagger.client.model.TagLeitura;

import java.util.ArrayList;
import java.util.List;

public class TicketInfoActivity extends AppCompatActivity {

    private TextView ticketNumber;

    private TextView ticketType;

    private TextView ticketStatus;

    private TextView ticketOwner;

    private TextView observacoes;

    private LinearLayout boxOwner;

    /**
     * Deserialized from the "ticket" extra in onCreate; ingressoExtendido wraps this same object.
     */
    private Ingresso ticket;

    private TextView ticketUser;

    private LinearLayout boxUser;

    private TextView ticketSegredo;

    private Button buttonReadRegister;

    private Anuncio advertisement;

    /**
     * Loaded once in onCreate by advertisement id; both the confirmation step and the read pass it
     * to getTagLeitura to choose which tag gets registered.
     */
    private AnuncioConfig advertisementSettings;

    /**
     * Reloaded from the database in onCreate and again before every manual read attempt; its
     * status, status color, block flag and observations feed the screen.
     */
    private IngressoExtendido ingressoExtendido;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // There is no catch, so a parse or lookup failure still closes the database in the finally
        // block and then propagates out of onCreate.
        try {
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(this).openDatabase();

            // The advertisement's id is the key for the settings lookup on the next lines.
            advertisement = JsonUtil.getGson().fromJson(getIntent().getStringExtra("advertisement"), Anuncio.class);
            AnuncioConfigDAO anuncioConfigDAO = new AnuncioConfigDAO(db);
            advertisementSettings = anuncioConfigDAO.getByAdvertisementId(advertisement.getId());

            ticket = JsonUtil.getGson().fromJson(getIntent().getStringExtra("ticket"), Ingresso.class);
            ingressoExtendido = new IngressoExtendido(getApplicationContext(), ticket);

            // Runs inside the try, so it executes while the database opened above is still open.
            ingressoExtendido.reloadFromDatabase();
        } finally {
            LansatixCheckinDbHelper.getInstance(this).closeDatabase();
        }

        getSupportActionBar().setTitle("INGRESSO");
        // The Up arrow this enables is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bindView();
        applyTicketInfo();
    }

    /**
     * Up (home) finishes the activity. The item is still passed to super, so any other item falls
     * through to the default handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run before applyTicketInfo, which dereferences every field assigned here.
     */
    private void bindView() {
        ticketNumber = findViewById(R.id.ticket_number);
        ticketType = findViewById(R.id.ticket_type);
        ticketStatus = findViewById(R.id.ticket_status);
        ticketOwner = findViewById(R.id.ticket_owner);
        ticketUser = findViewById(R.id.ticket_user);
        ticketSegredo = findViewById(R.id.ticket_segredo);
        observacoes = findViewById(R.id.observacoes);

        boxOwner = findViewById(R.id.box_owner);
        boxUser = findViewById(R.id.box_user);

        buttonReadRegister = findViewById(R.id.button_read_register);
        // The button only starts the confirmation flow; the read itself happens in
        // doManualTicketRead after the user accepts.
        buttonReadRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmManualTicketRead();
            }
        });
    }


    /**
     * Also called by refresh after a read. Each visibility is set in both branches, so a second
     * run fully replaces the previous state.
     */
    private void applyTicketInfo() {
        ticketNumber.setText(ticket.getNumero().toString());
        ticketType.setText(ticket.getDescricao().toUpperCase());
        // This plain-text status is overwritten at once by the HTML version below.
        ticketStatus.setText(ingressoExtendido.getStatusDesc());

        // getStatusColor yields a color resource id; ContextCompat resolves it to an ARGB int,
        // which is passed on as its decimal string.
        int color = ContextCompat.getColor(this,ingressoExtendido.getStatusColor());
        String myHtmlStatus = getHtmlStatus(ingressoExtendido.getStatusDesc(),ingressoExtendido.getIngresso().getBloqueado(),String.valueOf(color));

        ticketStatus.setText(Html.fromHtml(myHtmlStatus));


        // The secret is decrypted and its first six characters are masked. replace swaps every
        // occurrence of that six-character prefix, so "ABCDEF123" becomes "XXXXXX123", and a later
        // repeat of "ABCDEF" would be masked too. The value must be at least six characters long,
        // or substring throws.
        String decryptedSegredo = new Uteis.Segredo(ticket.getSegredo()).getDecrypted();
        String maskedSegredo = decryptedSegredo.replace(decryptedSegredo.substring(0, 6), "XXXXXX");
        ticketSegredo.setText(maskedSegredo);


        //Observacoes do ingresso
        observacoes.setText(ingressoExtendido.getObservacoesText());

        //Os dados do cliente so aparecem se
        //estiverem presentes no ingresso.
        if(ticket.getCliente() != null)
        {
            // The owner box appears only when the ticket carries a customer.
            boxOwner.setVisibility(View.VISIBLE);
            ticketOwner.setText(ticket.getCliente().getNome());
        }else{
            boxOwner.setVisibility(View.GONE);
        }


        //Os dados do utilizador so aparecem
        //em caso do ingresso ser nominal.
        if (ticket.getNominal() && ticket.getDadosUtilizador() != null) {
            // The user box needs both the nominal flag and user data; either one alone hides it.
            boxUser.setVisibility(View.VISIBLE);
            ticketUser.setText(ticket.getDadosUtilizador().getNome());
        } else {
            boxUser.setVisibility(View.GONE);
        }

        showTags();
    }

    /**
     * Builds chip labels of the form "name (count)" from per-tag read counts for this ticket and
     * shows a placeholder when there are none.
     */
    private void showTags() {
        List<Tag> tagsToReturn = new ArrayList<Tag>();

        List<TagLeituraDAO.TagLeituraQuantidade> tagLeituraQuantidades;
        try {

            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(this).openDatabase();
            TagLeituraDAO tagLeituraDAO = new TagLeituraDAO(db);
            tagLeituraQuantidades = tagLeituraDAO.numeroDeLeiturasPorTagleitura(ticket.getId());

            // Two passes put the last-read tag first and keep the DAO order for the rest. For
            // example, DAO rows [A count 2, B count 1 last read] become chips "B (1)", "A (2)".
            for (TagLeituraDAO.TagLeituraQuantidade resultado : tagLeituraQuantidades) {
                if (resultado.isUltimaTagLida())
                    tagsToReturn.add(new Tag(resultado.getNome() + " (" + resultado.getQuantidade() + ")"));

            }

            for (TagLeituraDAO.TagLeituraQuantidade resultado : tagLeituraQuantidades) {
                if (!resultado.isUltimaTagLida())
                    tagsToReturn.add(new Tag(resultado.getNome() + " (" + resultado.getQuantidade() + ")"));

            }

        } finally {
            LansatixCheckinDbHelper.getInstance(this).closeDatabase();
        }

        // A new adapter is set on every call, since refresh runs this again after each read.
        ChipView chipView = findViewById(R.id.chipview);
        chipView.setAdapter(new CustomViewAdapter(this));
        chipView.setChipList(tagsToReturn);

        // If the DAO threw, the exception has already left the method, so the list is always
        // assigned when it reaches this check.
        if (tagLeituraQuantidades.size() == 0) {
            findViewById(R.id.sem_leituras).setVisibility(View.VISIBLE);
            findViewById(R.id.chipview).setVisibility(View.GONE);
        } else {
            findViewById(R.id.sem_leituras).setVisibility(View.GONE);
            findViewById(R.id.chipview).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The checks run in this order: blocked, readable manually, readable only by QR code, and
     * otherwise not in a sellable state. The reload comes first so each decision uses current
     * database state, such as a block recorded after the screen opened.
     */
    private void confirmManualTicketRead() {
        ingressoExtendido.reloadFromDatabase();
        if (ingressoExtendido.getIngresso().getBloqueado()) {
            AlertDialog.Builder builderError = new AlertDialog.Builder(this);
            builderError.setMessage("Um ingresso bloqueado n\u00e3o pode ser lido.");
            builderError.setNeutralButton("OK", null);
            builderError.show();
        } else if (ingressoExtendido.podeSerLidoManualmente()) {
            // Only used when a tag is found below.
            String tagName = "";

            TagLeitura tagLeitura = null;
            try {
                SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(this).openDatabase();
                // The tag for the ticket's option type is resolved against the advertisement
                // settings. A null result means this reader is not configured for that type, which
                // leads to the error dialog below.
                TipoOpcaoExtendido tipoOpcao = new TipoOpcaoExtendido(ticket.getTipoOpcaoId(), db);
                tagLeitura = tipoOpcao.getTagLeitura(advertisementSettings);
            } finally {
                LansatixCheckinDbHelper.getInstance(this).closeDatabase();
            }
            if (tagLeitura != null) {
                tagName = tagLeitura.getNome();

                final AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage("Tem certeza que deseja registrar a leitura da tag '" + tagName + "' para este ingresso?");

                // Only the positive button performs the read; the negative button has no listener
                // and just dismisses the dialog.
                alert.setPositiveButton("SIM", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int button) {
                        doManualTicketRead();
                    }
                });

                alert.setNegativeButton("N\u00c3O", null);
                alert.show();
            } else {
                AlertDialog.Builder builderError = new AlertDialog.Builder(this);
                builderError.setMessage("Este leitor n\u00e3o esta habilitado a ler ingressos deste tipo.");
                builderError.setNeutralButton("OK", null);
                builderError.show();
            }
        } else if (ingressoExtendido.podeSerLido()) {
            AlertDialog.Builder builderError = new AlertDialog.Builder(this);
            builderError.setMessage("Este ingresso n\u00e3o pode ser lido manualmente, utilize a fun\u00e7\u00e3o checkin e leia o QRCODE para fazer a leitura.");
            builderError.setNeutralButton("OK", null);
            builderError.show();
        } else {
            AlertDialog.Builder builderError = new AlertDialog.Builder(this);
            builderError.setMessage("Somente ingressos com status VENDIDO podem ser lidos manualmente.");
            builderError.setNeutralButton("OK", null);
            builderError.show();
        }
    }

    /**
     * Resolves the tag again on a fresh database session, because the session used during
     * confirmation was already closed, and then records the read. A RuntimeException from any step
     * is shown with its message, and the database is closed in every case.
     */
    private void doManualTicketRead() {
        try {
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(this).openDatabase();
            TipoOpcaoExtendido tipoOpcao = new TipoOpcaoExtendido(ticket.getTipoOpcaoId(), db);

            TagLeitura tag = tipoOpcao.getTagLeitura(advertisementSettings);

            ingressoExtendido.lerTag(tag);

            AlertDialog.Builder builderSuccess = new AlertDialog.Builder(this);
            builderSuccess.setTitle("Sucesso!");
            builderSuccess.setMessage("Leitura registrada.");
            // The screen is redrawn only when the user taps OK on the success dialog.
            builderSuccess.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    refresh();
                }
            });
            builderSuccess.show();
        } catch (RuntimeException e) {

            AlertDialog.Builder builderError = new AlertDialog.Builder(this);
            builderError.setTitle("Erro!");
            builderError.setMessage(e.getMessage());
            builderError.setNeutralButton("OK", null);
            builderError.show();

        } finally {
            LansatixCheckinDbHelper.getInstance(this).closeDatabase();
        }
    }

    /**
     * Re-running applyTicketInfo also re-runs showTags, so the new read count appears.
     */
    private void refresh() {
        applyTicketInfo();
    }

    /**
     * Builds the status HTML: the status text in the given color, plus a red " (BLOQUEADO)" when
     * blocked. For example, "VENDIDO" with blocked true gives "<font color=…>VENDIDO</font><font
     * color=#FF0000> (BLOQUEADO)</font>". The blocked value must be non-null because the
     * comparison unboxes it.
     */
    private String getHtmlStatus(String statusTicket, Boolean blocked, String color){
        String htmlStatus = "";

        if (blocked == true)
            htmlStatus = "<font color=" + color + ">"+ statusTicket+ "</font>" +"<font color=#FF0000>" + " (" + "BLOQUEADO" + ")"+ "</font>";
        else
            htmlStatus = "<font color=" + color + ">"+ statusTicket+ "</font>";

        return htmlStatus;
    }
}
