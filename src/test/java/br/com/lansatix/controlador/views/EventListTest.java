/*
 * Checks the main event list: after login and a locally stored sync time for one event, each row
 * should show title, date and last-sync text coloured by sync state. The toolbar search should
 * filter rows, and a tap should open EventActivity with the event as JSON. The default time zone
 * is pinned to São Paulo around each test so formatted dates and times are the same on any
 * machine.
 */
package br.com.lansatix.controlador.views;

import static br.com.lansatix.controlador.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.database.dao.AnuncioDAO;

import io.swagger.client.JsonUtil;
import io.swagger.client.model.Anuncio;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {

    @Rule
    public final Fixtures.Server server = new Fixtures.Server();

    /**
     * Captured at construction, before start() changes it, so stop() restores the JVM-wide default
     * other tests share.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void start() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
    }

    @After
    public void stop() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void listsServerEventsWithDateAndSyncStateFiltersAndOpensOne() {
        // Logging in starts MainActivity; its intent is taken so the activity can be built from
        // it.
        Fixtures.login(Fixtures.LOGIN, Fixtures.SENHA);
        Intent main = Fixtures.nextStartedActivity();
        Anuncio synced = new Anuncio();
        synced.setId(102);
        // The -0300 offset matches the pinned zone, so the time is shown unchanged as 08:15:30.
        synced.setDataUltimaSincronizacao("2027-02-10T08:15:30.000-0300");
        // Only event 102 gets a stored sync date, so the other event shows its never-synced text
        // in dark grey while this one shows the date in green.
        Fixtures.db(db -> new AnuncioDAO(db).save(synced));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        Fixtures.idleUntil(() -> list.getChildCount() == 2);
        assertRow(list, 0, "Festival de Verão 2027", "23/01/2027", "Nunca sincronizado", R.color.colorGrayDark);
        assertRow(list, 1, "Show Acústico - Teatro Municipal", "12/02/2027", "10/02/2027 08:15:30", R.color.colorGreen);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("teatro", false);
        Fixtures.idleUntil(() -> list.getChildCount() == 1);
        assertRow(list, 0, "Show Acústico - Teatro Municipal", "12/02/2027", "10/02/2027 08:15:30", R.color.colorGreen);

        list.getChildAt(0).performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(EventActivity.class.getName(), open.getComponent().getClassName());
        // The extra is the whole Anuncio as JSON, parsed back with the same Gson to check a field
        // of the tapped event.
        Anuncio opened = JsonUtil.getGson().fromJson(open.getStringExtra("advertisement"), Anuncio.class);
        assertEquals("sync-acustico-41d7e0", opened.getSyncToken());
    }

    private static void assertRow(RecyclerView list, int row, String title, String date, String lastSync, int color) {
        assertEquals(title, text(list, row, R.id.event_title));
        assertEquals(date, text(list, row, R.id.event_date));
        assertEquals(lastSync, text(list, row, R.id.last_sync));
        TextView state = list.getChildAt(row).findViewById(R.id.last_sync);
        // Compares resolved colour ints, since getCurrentTextColor returns a colour value, not a
        // resource id.
        assertEquals(ContextCompat.getColor(app(), color), state.getCurrentTextColor());
    }

    /**
     * The row is a child index, which matches adapter position here because the list is never
     * scrolled.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
