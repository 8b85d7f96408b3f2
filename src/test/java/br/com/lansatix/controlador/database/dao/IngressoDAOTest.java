/*
 * After a full sync of event 101, checks that a ticket looked up by its scanned code is found
 * through its stored secret, which is kept encrypted.
 */
package br.com.lansatix.controlador.database.dao;

import static br.com.lansatix.controlador.Fixtures.ENTRADAS;
import static br.com.lansatix.controlador.Fixtures.FESTIVAL;
import static br.com.lansatix.controlador.Fixtures.SESSOES;
import static br.com.lansatix.controlador.Fixtures.TIPOS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.util.Uteis;

import io.swagger.client.model.Ingresso;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IngressoDAOTest {

    @Rule
    public final Fixtures.Server server = new Fixtures.Server();

    @Test
    public void findsAScannedCodeByItsEncryptedForm() {
        Fixtures.syncFestival(SESSOES, TIPOS, ENTRADAS);
        Fixtures.db(db -> {
            IngressoDAO dao = new IngressoDAO(db);
            Ingresso found = dao.getByAdvertisementIdCode(FESTIVAL, "K7Q2M9X4TB");
            assertEquals(1001, (int) found.getId());
            // The stored secret differs from the plain code, yet decrypting it gives the code
            // back, so the lookup cannot match on the plain text.
            assertNotEquals("K7Q2M9X4TB", found.getSegredo());
            assertEquals("K7Q2M9X4TB", new Uteis.Segredo(found.getSegredo()).getDecrypted());
            // An eleven-character code is found as well, so lookups are not tied to one code
            // length.
            assertEquals(1009, (int) dao.getByAdvertisementIdCode(FESTIVAL, "9H3K5M7P2R4").getId());
            // Matching is case-sensitive: the code in lower case finds nothing. The right code
            // under another event id finds nothing either.
            assertNull(dao.getByAdvertisementIdCode(FESTIVAL, "k7q2m9x4tb"));
            assertNull(dao.getByAdvertisementIdCode(FESTIVAL + 1, "K7Q2M9X4TB"));
            return null;
        });
    }
}
