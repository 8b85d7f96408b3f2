/*
 * Checks how a reader configuration filters tickets. Each case starts from ticket 1001 after a
 * full sync, which the narrowed config accepts. It changes one field to a value the config leaves
 * out, then expects a refusal and a message that names that value.
 */
package br.com.lansatix.controlador.entity;

import static br.com.lansatix.controlador.Fixtures.ENTRADAS;
import static br.com.lansatix.controlador.Fixtures.SESSOES;
import static br.com.lansatix.controlador.Fixtures.TIPOS;
import static br.com.lansatix.controlador.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.lansatix.controlador.Fixtures;

import io.swagger.client.model.Ingresso;

import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnuncioConfigTest {

    @Rule
    public final Fixtures.Server server = new Fixtures.Server();

    /**
     * Loads ticket 1001 fresh from the database on each call, so every case starts from the same
     * accepted ticket and no change carries over to the next case.
     */
    private static Ingresso pistaInteiraMasculino(Consumer<Ingresso> change) {
        Ingresso ticket = Fixtures.ingresso(1001);
        change.accept(ticket);
        return ticket;
    }

    @Test
    public void acceptsOnlyTheConfiguredKindsAndSaysWhichPartIsRefused() {
        Fixtures.syncFestival(SESSOES, TIPOS, ENTRADAS);
        // Built in memory and never saved. It allows only session 201, ticket type 301, genders 1
        // and 2, sale types 1 and 2 and format 1, and leaves tags unset.
        AnuncioConfig config = new AnuncioConfig();
        config.setSectionsIds(Arrays.asList(201));
        config.setTicketTypesIds(Arrays.asList(301));
        config.setGendersIds(Arrays.asList(1, 2));
        config.setSaleTypesIds(Arrays.asList(1, 2));
        config.setFormats(Arrays.asList(1));

        assertTrue(config.isTicketAcceptable(pistaInteiraMasculino(t -> { })));
        // With setAVendaLido(true), the ticket is accepted even in session 202, which the config
        // leaves out. The same session change alone is refused in the table below.
        assertTrue(config.isTicketAcceptable(pistaInteiraMasculino(t -> { t.setAVendaLido(true); t.setSessaoId(202); })));
        Object[][] refused = {
                {(Consumer<Ingresso>) t -> t.setGeneroId(3), "Ingresso do tipo \"Unissex\" não é permitido nesta fila."},
                {(Consumer<Ingresso>) t -> t.setGeneroId(0), "Ingresso do tipo \"Indefinido\" não é permitido nesta fila."},
                {(Consumer<Ingresso>) t -> t.setTipoVendaId(3), "Ingresso do tipo \"Cortesia\" não é permitido nesta fila."},
                {(Consumer<Ingresso>) t -> t.setTipoOpcaoId(302), "Ingresso do tipo \"Camarote\" não é permitido nesta fila."},
                {(Consumer<Ingresso>) t -> t.setSessaoId(202), "Ingresso da sessão \"Domingo 24/01\" não é permitido nesta fila."},
                {(Consumer<Ingresso>) t -> t.setFormato(2), "Ingresso do formato \"Digital\" não é permitido nesta fila."}};
        for (Object[] c : refused) {
            @SuppressWarnings("unchecked")
            Ingresso ticket = pistaInteiraMasculino((Consumer<Ingresso>) c[0]);
            assertFalse((String) c[1], config.isTicketAcceptable(ticket));
            // The message names the refused value by its synced description, e.g. gender 3 appears
            // as "Unissex" and session 202 as "Domingo 24/01".
            assertEquals(c[1], config.getMessageTicketNotAcceptable(app(), ticket));
        }
    }
}
