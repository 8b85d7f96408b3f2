/*
 * Exercises the ticket list of a synced event. The activity is opened with the event as a JSON
 * extra, searches are fired through the keyboard search action, and loading runs on AsyncTask's
 * thread pool before the adapter is refreshed. after() ties this together: it counts completed
 * pool tasks to see a load finish, lays the list out repeatedly meanwhile, waits for an adapter
 * onChanged, then lays out once more so rows can be read. One test checks matching by number,
 * holder or code and that a tap opens TicketInfoActivity; the other checks paging by a hundred.
 */
package br.com.lansatix.controlador.views;

import static br.com.lansatix.controlador.Fixtures.ENTRADAS;
import static br.com.lansatix.controlador.Fixtures.FESTIVAL;
import static br.com.lansatix.controlador.Fixtures.SESSOES;
import static br.com.lansatix.controlador.Fixtures.TIPOS;
import static br.com.lansatix.controlador.Fixtures.app;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.lansatix.controlador.Fixtures;
import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.database.dao.IngressoDAO;
import br.com.lansatix.controlador.util.Uteis;

import io.swagger.client.JsonUtil;
import io.swagger.client.model.Anuncio;
import io.swagger.client.model.Ingresso;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTicketListActivityTest {

    @Rule
    public final Fixtures.Server server = new Fixtures.Server();

    private static EventTicketListActivity open(Anuncio anuncio) {
        // The event travels as JSON under "advertisement", the same key used when the ticket
        // screen is opened.
        Intent intent = new Intent(app(), EventTicketListActivity.class).putExtra("advertisement", JsonUtil.getGson().toJson(anuncio));
        return Robolectric.buildActivity(EventTicketListActivity.class, intent).setup().get();
    }

    /** Runs the search from the keyboard's search action and returns the list once it shows the result. */
    private static RecyclerView search(EventTicketListActivity activity, String q) {
        EditText field = activity.findViewById(R.id.search_text);
        field.setText(q);
        // Triggers the search through the field's IME search action rather than through text
        // change alone.
        return after(activity, () -> field.onEditorAction(EditorInfo.IME_ACTION_SEARCH));
    }

    /**
     * Does the action, lays the list out again and again while the load runs (as a user scrolling
     * it does), then waits until the list has been refreshed and laid out again.
     */
    private static RecyclerView after(EventTicketListActivity activity, Runnable action) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Set only by onChanged, so only a full data-set change counts as the refresh; item-range
        // notifications would not set it.
        AtomicBoolean changed = new AtomicBoolean();
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changed.set(true);
            }
        };
        list.getAdapter().registerAdapterDataObserver(observer);
        // The completed-task count is read before the action, so any pool task finishing
        // afterwards moves it.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long done = tasks.getCompletedTaskCount();
        action.run();
        // Lays out on every pass for up to ten seconds, stopping once a pool task completes; on
        // timeout the wait below still has to see the adapter change.
        for (long end = System.currentTimeMillis() + 10_000; tasks.getCompletedTaskCount() == done && System.currentTimeMillis() < end; ) {
            layOut(list);
        }
        layOut(list);
        // The adapter change arrives on the main thread, so the looper is idled until the observer
        // has fired.
        Fixtures.idleUntil(changed::get);
        // Unregistering keeps repeated calls from piling observers onto the same adapter.
        list.getAdapter().unregisterAdapterDataObserver(observer);
        layOut(list);
        return list;
    }

    private static void layOut(RecyclerView list) {
        // requestLayout marks the list dirty so the next measure and layout pass actually rebinds
        // rows.
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * Position is a child index, equal to the adapter position only while the list sits at its
     * top.
     */
    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void searchesByNumberHolderOrCodeAndOpensTheTappedTicket() {
        EventTicketListActivity activity = open(Fixtures.syncFestival(SESSOES, TIPOS, ENTRADAS));
        // An empty query lists all 14 tickets of the synced event.
        assertEquals(14, search(activity, "").getAdapter().getItemCount());
        // Number 13 matches one ticket, held by Rafael Costa.
        RecyclerView list = search(activity, "13");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("13", row(list, 0, R.id.titcket_number));
        assertEquals("Rafael Costa", row(list, 0, R.id.ticket_username));
        list = search(activity, "Mariana");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("2", row(list, 0, R.id.titcket_number));
        // A ticket code finds ticket 1, shown with status Vendido.
        list = search(activity, "K7Q2M9X4TB");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("1", row(list, 0, R.id.titcket_number));
        assertEquals("Vendido", row(list, 0, R.id.ticket_status));

        list.getChildAt(0).performClick();
        Intent info = shadowOf(app()).getNextStartedActivity();
        assertEquals(TicketInfoActivity.class.getName(), info.getComponent().getClassName());
        // Both the ticket and its event are passed on as JSON extras.
        assertEquals(1001, (int) JsonUtil.getGson().fromJson(info.getStringExtra("ticket"), Ingresso.class).getId());
        assertEquals(FESTIVAL, (int) JsonUtil.getGson().fromJson(info.getStringExtra("advertisement"), Anuncio.class).getId());
    }

    @Test
    public void listPagesByAHundredAsItScrolls() {
        Anuncio festival = Fixtures.syncFestival(SESSOES, TIPOS, ENTRADAS);
        // Copies ticket 1001 two hundred times with ids 5000-5199, numbers 100-299 and a fresh
        // encrypted secret each, giving 214 tickets; null is returned because db() takes a
        // value-returning function.
        Fixtures.db(db -> {
            Ingresso model = new IngressoDAO(db).getById(1001);
            for (int i = 0; i < 200; i++) {
                model.setId(5000 + i);
                model.setNumero(100 + i);
                model.setSegredo(new Uteis.Segredo("P" + (100000000 + i)).getEncrypted());
                new IngressoDAO(db).save(model);
            }
            return null;
        });
        EventTicketListActivity activity = open(festival);
        RecyclerView list = search(activity, "");
        // Only the first page of 100 loads at first.
        assertEquals(100, list.getAdapter().getItemCount());
        // Scrolling to the last loaded position fetches the next page: 100 becomes 200, then 214
        // once the remaining 14 load.
        after(activity, () -> list.scrollToPosition(99));
        assertEquals(200, list.getAdapter().getItemCount());
        after(activity, () -> list.scrollToPosition(199));
        assertEquals(214, list.getAdapter().getItemCount());
    }
}
