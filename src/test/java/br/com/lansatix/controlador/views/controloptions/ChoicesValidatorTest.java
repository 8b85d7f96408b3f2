/*
 * Checks ChoicesValidator against lists of ItemOption. Each list has a GROUP_TYPE header followed
 * by its options, and the ticket types are SUB_GROUP_TYPE headers followed by their TAG_TYPE
 * options, linked to the header by the same group key and id. One valid list passes with an empty
 * error message. Each rule is then broken by changing one argument of choices, or by adding a
 * UNIQUE_TYPE group, and the single message getErrorMessage returns is compared.
 */
package br.com.lansatix.controlador.views.controloptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ChoicesValidatorTest {

    @Test
    public void aValidChoiceHasOneCheckedItemPerGroupAndOneTagPerTicketType() {
        // Físico, Entrada Pista and Sábado are checked. 'Entrada Camarote' stays unchecked and the
        // list still passes, so a ticket type with no checked tag is accepted.
        ChoicesValidator validator = new ChoicesValidator(choices(true, true, false, true));
        assertTrue(validator.isValid());
        assertEquals("", validator.getErrorMessage());
    }

    @Test
    public void eachRuleRefusesWithItsMessage() {
        // With no format checked, the message is built from the group's label, "Formato".
        assertRefused("Formato deve ter ao menos uma opção selecionada.", choices(false, true, false, true));
        // With no tag checked anywhere, the TAG message is given instead of a per-type one.
        assertRefused("Você deve escolher ao menos uma TAG para ser lida.", choices(true, false, false, true));
        // Both Pista tags checked: the message names the sub-group label "Pista", not the tag.
        assertRefused("Pista não pode conter mais de uma opção selecionada.", choices(true, true, true, true));
        // An empty Sessões group gets its own message, not the generic at-least-one message given
        // for Formato.
        assertRefused("Você deve escolher uma 'Sessão' para ser lida.", choices(true, true, false, false));

        List<ItemOption> unique = choices(true, true, false, true);
        // Header rows use -1 as id. The group key "gate" ties the header to the two UNIQUE_TYPE
        // options below it.
        unique.add(new ItemOption(ItemOption.GROUP_TYPE, "Portão", -1, "gate", false));
        unique.add(new ItemOption(ItemOption.UNIQUE_TYPE, "Norte", 1, "gate", false));
        unique.add(new ItemOption(ItemOption.UNIQUE_TYPE, "Sul", 2, "gate", false));
        assertRefused("Portão deve ter ao menos uma opção selecionada.", unique);
        // Checks Sul and Norte together, so the group now has too many options checked instead of
        // too few.
        unique.get(unique.size() - 1).setChecked(true);
        unique.get(unique.size() - 2).setChecked(true);
        assertRefused("Portão não pode conter mais de uma opção selecionada.", unique);
    }

    private static void assertRefused(String message, List<ItemOption> itens) {
        ChoicesValidator validator = new ChoicesValidator(itens);
        assertFalse(validator.isValid());
        assertEquals(message, validator.getErrorMessage());
    }

    /** The list ChooseOptionsAllowedActivity builds; withSession false leaves the sessions group without options. */
    private static List<ItemOption> choices(boolean format, boolean tag, boolean secondTag, boolean withSession) {
        List<ItemOption> itens = new ArrayList<>();
        itens.add(new ItemOption(ItemOption.GROUP_TYPE, "Formato", -1, ItemOption.GROUP_FORMAT, false));
        itens.add(new ItemOption(ItemOption.MULTIPLE_TYPE, "Físico", 1, ItemOption.GROUP_FORMAT, format));
        itens.add(new ItemOption(ItemOption.MULTIPLE_TYPE, "Digital", 2, ItemOption.GROUP_FORMAT, false));
        itens.add(new ItemOption(ItemOption.GROUP_TYPE, "Gêneros", -1, ItemOption.GROUP_GENDERS, false));
        itens.add(new ItemOption(ItemOption.MULTIPLE_TYPE, "Masculino", 1, ItemOption.GROUP_GENDERS, true));
        itens.add(new ItemOption(ItemOption.GROUP_TYPE, "Sessões", -1, ItemOption.GROUP_SECTIONS, false));
        if (withSession) {
            itens.add(new ItemOption(ItemOption.MULTIPLE_TYPE, "Sábado", 201, ItemOption.GROUP_SECTIONS, true));
        }
        itens.add(new ItemOption(ItemOption.GROUP_TYPE, "Tipos de venda", -1, ItemOption.GROUP_SALE_TYPES, false));
        itens.add(new ItemOption(ItemOption.MULTIPLE_TYPE, "Inteira", 1, ItemOption.GROUP_SALE_TYPES, true));
        itens.add(new ItemOption(ItemOption.GROUP_TYPE, "Tipos de ingresso", -1, ItemOption.GROUP_TICKET_TYPES, false));
        itens.add(new ItemOption(ItemOption.SUB_GROUP_TYPE, "Pista", 301, "301", false));
        itens.add(new ItemOption(ItemOption.TAG_TYPE, "Entrada Pista", 401, "301", tag, 301));
        itens.add(new ItemOption(ItemOption.TAG_TYPE, "Pulseira Pista", 402, "301", secondTag, 301));
        itens.add(new ItemOption(ItemOption.SUB_GROUP_TYPE, "Camarote", 302, "302", false));
        itens.add(new ItemOption(ItemOption.TAG_TYPE, "Entrada Camarote", 403, "302", false, 302));
        return itens;
    }
}
