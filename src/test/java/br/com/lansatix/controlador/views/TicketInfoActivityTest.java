/*
 * Covers the ticket detail screen, opened with an Anuncio and a Fixtures ticket, both serialized
 * to JSON as intent extras. It checks the fields the screen shows, the confirm-then-done dialogs
 * of a manual reading, and the message the screen gives for each refused case. The refused cases
 * are a blocked ticket, a cancelled one, one not meant to be read by hand, one of a type this
 * reader is not enabled for, and one already used at another reader. pending counts the readings
 * of FESTIVAL that LeituraDAO still lists as unsynchronized, which is how a test sees whether a
 * reading was stored. Fixtures.Server is active for each test.
 */
package br.com.lansatix.controlador.views;

import static br.com.lansatix.controlador.Fixtures.ENTRADAS;
import static br.com.lansatix.controlador.Fixtures.FESTIVAL;
import static br.com.lansatix.controlador.Fixtures.SESSOES;
import static br.com.lansatix.controlador.Fixtures.TIPOS;
import static br.com.lansatix.controlador.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.database.dao.LeituraDAO;
import br.com.lansatix.controlador.entity.UserSettings;

import io.swagger.client.JsonUtil;
import io.swagger.client.model.Anuncio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TicketInfoActivityTest {

    @Rule
    public final Fixtures.Server server = new Fixtures.Server();

    /** Opens the ticket's screen with the extras EventTicketListActivity passes. */
    private static TicketInfoActivity open(Anuncio anuncio, int id) {
        // Both extras are JSON made by JsonUtil's Gson, under the keys "advertisement" and
        // "ticket".
        Intent intent = new Intent(app(), TicketInfoActivity.class).putExtra("advertisement", JsonUtil.getGson().toJson(anuncio))
                .putExtra("ticket", JsonUtil.getGson().toJson(Fixtures.ingresso(id)));
        return Robolectric.buildActivity(TicketInfoActivity.class, intent).setup().get();
    }

    private static String text(TicketInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps "register reading" and returns the dialog it shows. */
    private static AlertDialog register(TicketInfoActivity activity) {
        activity.findViewById(R.id.button_read_register).performClick();
        // getLatestDialog gives the most recently shown dialog, so each call must come right after
        // the tap it checks.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static int pending() {
        // Counts only readings not yet synced, so a stored manual reading raises the count by one.
        return Fixtures.db(db -> new LeituraDAO(db).listByAnuncioIdAndNotSync(FESTIVAL)).size();
    }

    @Test
    public void showsTheTicketAndRegistersAManualReading() {
        TicketInfoActivity activity = open(Fixtures.syncFestival(SESSOES, TIPOS, ENTRADAS), 1002);
        // Ticket 1002 from the synced festival is shown with number 2, and its type is the three
        // labels joined by " - ".
        assertEquals("2", text(activity, R.id.ticket_number));
        assertEquals("PISTA - MEIA-ENTRADA - FEMININO", text(activity, R.id.ticket_type));
        assertEquals("Vendido", text(activity, R.id.ticket_status));
        assertEquals("XXXXXXW6ZD", text(activity, R.id.ticket_segredo));
        assertEquals("Carlos Souza", text(activity, R.id.ticket_owner));
        assertEquals("Mariana Souza", text(activity, R.id.ticket_user));
        assertEquals("Este ingresso não possui observações.", text(activity, R.id.observacoes));
        // No reading exists yet, so the empty-state view is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sem_leituras).getVisibility());

        AlertDialog confirm = register(activity);
        assertEquals("Tem certeza que deseja registrar a leitura da tag 'Entrada Pista' para este ingresso?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the confirmation run before the next
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leitura registrada.", message(done));
        done.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Closing the done dialog and idling again lets the screen refresh its list of readings
        // before the asserts below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pending());
        ViewGroup chips = activity.findViewById(R.id.chipview);
        assertEquals(View.VISIBLE, chips.getVisibility());
        // A chip shows the tag name with its reading count, so one reading of 'Entrada Pista'
        // gives "Entrada Pista (1)".
        assertEquals("Entrada Pista (1)", ((TextView) chips.getChildAt(0)).getText().toString());
    }

    @Test
    public void refusesBlockedUnsoldAndUnreadableTickets() {
        Anuncio festival = Fixtures.syncFestival(SESSOES, TIPOS, ENTRADAS);
        // Saves the reader configuration for FESTIVAL with tag 401 as the only tag, and turns
        // supervisor mode on, before any ticket here is opened.
        Fixtures.saveConfig(FESTIVAL, SESSOES, TIPOS, new Integer[]{401});
        UserSettings.setSupervisor(app(), true);
        TicketInfoActivity blocked = open(festival, 1006);
        Spanned status = (Spanned) ((TextView) blocked.findViewById(R.id.ticket_status)).getText();
        assertEquals("Vendido (BLOQUEADO)", status.toString());
        // Takes the colour span over the last character: the "(BLOQUEADO)" suffix must be opaque
        // red, 0xFFFF0000.
        ForegroundColorSpan red = status.getSpans(status.length() - 1, status.length(), ForegroundColorSpan.class)[0];
        assertEquals(0xFFFF0000, red.getForegroundColor());
        assertEquals("Bloqueado: Contestação do pagamento em análise pela operadora do cartão.", text(blocked, R.id.observacoes));
        assertEquals("Um ingresso bloqueado não pode ser lido.", message(register(blocked)));

        // Ticket 1003 is refused with a pointer to the check-in QR code flow, not with a status
        // message.
        assertEquals("Este ingresso não pode ser lido manualmente, utilize a função checkin e leia o QRCODE para fazer a leitura.", message(register(open(festival, 1003))));
        TicketInfoActivity cancelled = open(festival, 1005);
        assertEquals("Ingresso cancelado pelo motivo \"Desistência do comprador\".\nObservação do cancelamento: Cliente pediu reembolso pelo SAC.", text(cancelled, R.id.observacoes));
        assertEquals("Somente ingressos com status VENDIDO podem ser lidos manualmente.", message(register(cancelled)));
        // Ticket 1010 passes the status checks but is of a type the saved configuration does not
        // enable.
        assertEquals("Este leitor não esta habilitado a ler ingressos deste tipo.", message(register(open(festival, 1010))));

        AlertDialog confirm = register(open(festival, 1008));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String used = message((AlertDialog) ShadowDialog.getLatestDialog());
        // The middle of the message varies, so only its start and end are compared. The whole text
        // is the failure message, so a mismatch shows what the screen said.
        assertTrue(used, used.startsWith("A tag \"Entrada Pista\" foi utilizada ") && used.endsWith(" no leitor Portão 2"));
        // The refusal after confirming stores nothing, so no unsynchronized reading exists.
        assertEquals(0, pending());
    }
}
