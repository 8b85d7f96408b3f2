/*
 * Checks three parts of IngressoExtendido: tag reads on synced tickets, which a tag's rules record
 * or refuse; queue codes, which fill in format, sale type and gender on a ticket still on sale;
 * and the status message for a ticket awaiting payment or blocked. Tag reads use tickets loaded
 * fresh from the database, so each read sees the effect of the one before.
 */
package br.com.lansatix.controlador.models;

import static br.com.lansatix.controlador.Fixtures.ENTRADAS;
import static br.com.lansatix.controlador.Fixtures.FESTIVAL;
import static br.com.lansatix.controlador.Fixtures.SESSOES;
import static br.com.lansatix.controlador.Fixtures.TIPOS;
import static br.com.lansatix.controlador.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.database.dao.LeituraDAO;
import br.com.lansatix.controlador.database.dao.TagLeituraDAO;

import io.swagger.client.model.Ingresso;
import io.swagger.client.model.TagLeitura;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.SyncServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class IngressoExtendidoTest {

    private static TagLeitura tag(int id) {
        return Fixtures.db(db -> new TagLeituraDAO(db).getById(id));
    }

    /** Reads the tag on the ticket as stored now; null when the reading is recorded, else the refusal. */
    private static String read(int ticketId, TagLeitura tag) {
        try {
            // A refusal arrives as a RuntimeException whose message is the text for the user. The
            // helper returns that text instead of letting the test fail.
            new IngressoExtendido(app(), Fixtures.ingresso(ticketId)).lerTag(tag);
            return null;
        } catch (RuntimeException e) {
            return e.getMessage();
        }
    }

    @Test
    public void tagRulesDecideWhichReadingsAreRecorded() throws Exception {
        // The server is started by hand and stopped right after the sync, so every tag read below
        // runs with no server up.
        SyncServerStandIn server = Fixtures.startServer();
        try {
            Fixtures.syncFestival(SESSOES, TIPOS, ENTRADAS);
        } finally {
            server.stop();
        }
        TagLeitura entradaPista = tag(401), pulseira = tag(402), entradaCamarote = tag(403), openBar = tag(404);

        assertNull(read(1001, entradaPista));
        assertTrue(Fixtures.ingresso(1001).getUtilizado());
        // A second read of the same tag on the same ticket is refused. Only the start and the end
        // of the message are fixed; the middle part is not checked.
        String again = read(1001, entradaPista);
        assertTrue(again, again.startsWith("A tag \"Entrada Pista\" foi utilizada ") && again.endsWith(" neste leitor."));
        assertEquals("A tag \"Entrada Camarote\" não pode ser aplicada a este tipo de ingresso!", read(1001, entradaCamarote));

        // Pulseira Pista needs Entrada Pista read earlier on the same ticket. Once it has been,
        // three reads pass and the fourth is refused for the use limit.
        assertEquals("A tag \"Pulseira Pista\" requer a tag \"Entrada Pista\" que não foi lida anteriormente.", read(1002, pulseira));
        assertNull(read(1002, entradaPista));
        for (int i = 0; i < 3; i++) {
            assertNull(read(1002, pulseira));
        }
        assertEquals("A tag \"Pulseira Pista\" excedeu o limite de utilizações.", read(1002, pulseira));

        String lastMustBeEntrada = "A tag \"Open bar\" requer que a tag \"Entrada Camarote\" seja a última a ter sido lida.";
        // Open bar is recorded on ticket 1013 without marking it used, and becomes its last tag. A
        // second read is then refused because Entrada Camarote is not the last tag read.
        assertNull(read(1013, openBar));
        assertFalse(Fixtures.ingresso(1013).getUtilizado());
        assertEquals(404, (int) Fixtures.ingresso(1013).getUltimaTagLeituraId());
        assertEquals(lastMustBeEntrada, read(1013, openBar));

        // Sets rule 2 only on this in-memory copy of the tag. With it, ticket 1010 is refused
        // until Entrada Camarote has been read, then accepted.
        openBar.setTagLeituraRequeridaRegra(2);
        assertEquals(lastMustBeEntrada, read(1010, openBar));
        assertNull(read(1010, entradaCamarote));
        assertNull(read(1010, openBar));

        // Eight readings are recorded and unsent: one on 1001, four on 1002 (the entry plus three
        // wristbands), one on 1013 and two on 1010.
        assertEquals(8, Fixtures.db(db -> new LeituraDAO(db).listByAnuncioIdAndNotSync(FESTIVAL)).size());
    }

    @Test
    public void queueCodeSetsFormatSaleTypeAndGenderOfTicketsOnSale() {
        // Each row holds a queue code and then the expected format, sale type and gender, e.g. "4"
        // gives 1, 2, 2 and "C" gives 2, 2, 1, while "X" leaves all three at 0.
        String[][] cases = {{"0", "1", "1", "1"}, {"4", "1", "2", "2"}, {"8", "1", "3", "3"}, {"9", "2", "1", "1"}, {"C", "2", "2", "1"}, {"H", "2", "3", "3"}, {"X", "0", "0", "0"}};
        for (String[] c : cases) {
            Ingresso onSale = new Ingresso();
            onSale.setStatus(0);
            new IngressoExtendido(app(), onSale).ajustarIngressoComCodigoDeFilaSeNecessario(c[0]);
            // The three fields are joined as text, so a null field would show as the word null and
            // fail the match.
            assertEquals(c[0], c[1] + c[2] + c[3], "" + onSale.getFormato() + onSale.getTipoVendaId() + onSale.getGeneroId());
            assertTrue(onSale.getAVendaLido());
        }
        // A sold ticket (status 1) and a null code both leave the ticket untouched, so aVendaLido
        // stays null.
        Ingresso sold = new Ingresso();
        sold.setStatus(1);
        new IngressoExtendido(app(), sold).ajustarIngressoComCodigoDeFilaSeNecessario("4");
        Ingresso tenCharacters = new Ingresso();
        tenCharacters.setStatus(0);
        new IngressoExtendido(app(), tenCharacters).ajustarIngressoComCodigoDeFilaSeNecessario(null);
        assertNull(sold.getAVendaLido());
        assertNull(tenCharacters.getAVendaLido());
    }

    @Test
    public void statusMessageTellsWhyTheTicketCannotEnter() {
        Ingresso awaiting = new Ingresso();
        awaiting.setNumero(7);
        awaiting.setStatus(3);
        awaiting.setBloqueado(false);
        assertEquals("O ingresso 7 está com pagamento aguardando aprovação.", new IngressoExtendido(app(), awaiting).getStatusMsg());
        // Once the ticket is blocked, the blocked message replaces the payment message even though
        // the status is still 3.
        awaiting.setBloqueado(true);
        assertEquals("O ingresso 7 está bloqueado.\n\nPara maiores detalhes procure um supervisor.", new IngressoExtendido(app(), awaiting).getStatusMsg());
    }
}
