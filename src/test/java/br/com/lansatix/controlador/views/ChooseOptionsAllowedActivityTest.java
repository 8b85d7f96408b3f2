/*
 * Walks the reader-settings screen reached from EventActivity's settings button.
 * ChooseOptionsAllowedActivity must list the synced options, refuse to save without a tag, store
 * the nickname and chosen ids in AnuncioConfig, show them again when reopened, and block changes
 * while the app is locked. row, button and click find list rows by their label after forcing a
 * layout, and config reads what AnuncioConfigDAO stored for FESTIVAL.
 */
package br.com.lansatix.controlador.views;

import static br.com.lansatix.controlador.Fixtures.FESTIVAL;
import static br.com.lansatix.controlador.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.database.dao.AnuncioConfigDAO;
import br.com.lansatix.controlador.entity.AnuncioConfig;
import br.com.lansatix.controlador.entity.UserSettings;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChooseOptionsAllowedActivityTest {

    @Rule
    public final Fixtures.Server server = new Fixtures.Server();

    @Test
    public void offersSyncedOptionsValidatesSavesAndRestoresTheReaderConfig() {
        EventActivity event = Fixtures.eventAfterFirstSync();
        event.findViewById(R.id.btn_settings).performClick();
        // The captured intent is reused for all three later openings, so each gets the same extras
        // as the real one.
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChooseOptionsAllowedActivity.class.getName(), settings.getComponent().getClassName());

        ChooseOptionsAllowedActivity options = Robolectric.buildActivity(ChooseOptionsAllowedActivity.class, settings).setup().get();
        RecyclerView list = options.findViewById(R.id.list);
        // Labels the synced data must offer: formats, genders, sessões, sale types, ticket types
        // and tags.
        for (String offered : new String[]{"Físico", "Digital", "Masculino", "Unissex", "Sábado 23/01", "Domingo 24/01",
                "Meia-entrada", "Pista", "Entrada Pista", "Pulseira Pista", "Camarote", "Entrada Camarote"}) {
            assertNotNull(offered, row(list, offered));
        }
        ((EditText) options.findViewById(R.id.apelidoTextEditId)).setText("Portão 1");
        // With only a sessão chosen, saving shows the toast and the screen stays open.
        click(list, "Sábado 23/01");
        options.findViewById(R.id.fab).performClick();
        assertEquals("Você deve escolher ao menos uma TAG para ser lida.", ShadowToast.getTextOfLatestToast());
        assertFalse(options.isFinishing());

        // Clicks toggle rows from their starting state: Entrada Pista (tag 401) ends unchecked,
        // leaving tags 402 and 403, and clicking Cortesia is what removes sale type 3 from the
        // saved set.
        click(list, "Entrada Pista");
        click(list, "Pulseira Pista");
        click(list, "Entrada Camarote");
        click(list, "Cortesia");
        options.findViewById(R.id.fab).performClick();
        assertTrue(options.isFinishing());
        AnuncioConfig saved = config();
        assertEquals("Portão 1", saved.getApelido());
        assertEquals(Arrays.asList(201), saved.getSectionsIds());
        assertEquals(Arrays.asList(402, 403), saved.getTagsIds());
        assertEquals(Arrays.asList(301, 302), saved.getTicketTypesIds());
        assertTrue(saved.getSaleTypesIds().containsAll(Arrays.asList(1, 2)) && !saved.getSaleTypesIds().contains(3));
        assertTrue(saved.getGendersIds().containsAll(Arrays.asList(1, 2, 3)));
        assertEquals(Arrays.asList(1, 2), saved.getFormats());

        // A new instance with the same intent shows what was stored, since nothing carries over
        // from the finished one.
        ChooseOptionsAllowedActivity again = Robolectric.buildActivity(ChooseOptionsAllowedActivity.class, settings).setup().get();
        RecyclerView list2 = again.findViewById(R.id.list);
        assertEquals("Portão 1", ((EditText) again.findViewById(R.id.apelidoTextEditId)).getText().toString());
        assertTrue(button(list2, "Sábado 23/01").isChecked());
        assertFalse(button(list2, "Domingo 24/01").isChecked());
        assertTrue(button(list2, "Pulseira Pista").isChecked());
        assertFalse(button(list2, "Entrada Pista").isChecked());
        assertFalse(button(list2, "Cortesia").isChecked());

        // After locking, the settings button shows the lock dialog and starts nothing; opening the
        // screen directly still leaves the nickname field disabled and saving changes nothing.
        UserSettings.setEventLocked(app(), "1234");
        event.findViewById(R.id.btn_settings).performClick();
        assertEquals("Aplicativo bloqueado. Para acessar, desbloqueie ele.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(app()).getNextStartedActivity());
        ChooseOptionsAllowedActivity locked = Robolectric.buildActivity(ChooseOptionsAllowedActivity.class, settings).setup().get();
        assertFalse(locked.findViewById(R.id.apelidoTextEditId).isEnabled());
        locked.findViewById(R.id.fab).performClick();
        assertEquals("Portão 1", config().getApelido());
    }

    private static AnuncioConfig config() {
        return Fixtures.db(db -> new AnuncioConfigDAO(db).getByAdvertisementId(FESTIVAL));
    }

    private static View row(RecyclerView list, String text) {
        // Measuring and laying out at 1000 by 5000 pixels makes the RecyclerView bind enough rows;
        // only laid-out children are searched, so a label beyond that height gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.text);
            if (label != null && text.equals(label.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Returns the first CompoundButton among the row's direct children, or an AssertionError
     * naming the label when the row has none.
     */
    private static CompoundButton button(RecyclerView list, String text) {
        ViewGroup row = (ViewGroup) row(list, text);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof CompoundButton) {
                return (CompoundButton) row.getChildAt(i);
            }
        }
        throw new AssertionError(text);
    }

    private static void click(RecyclerView list, String text) {
        button(list, text).performClick();
    }
}
