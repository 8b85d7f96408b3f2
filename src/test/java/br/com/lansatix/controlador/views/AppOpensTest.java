/*
 * Checks that the app's activities start. The launcher intent must resolve to LoginActivity, which
 * shows the device id and version, and each listed activity must set up with the extras its
 * callers pass, proven by finding one view it inflates. open records each controller so close can
 * tear them all down, and noServer first points the API host at a port with no listener.
 */
package br.com.lansatix.controlador.views;

import static br.com.lansatix.controlador.Fixtures.app;
import static br.com.lansatix.controlador.Fixtures.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;



import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.TestLansaTixCheckin;
import br.com.lansatix.controlador.api.ApiSettings;
import br.com.lansatix.controlador.database.dao.AnuncioDAO;

import io.swagger.client.JsonUtil;
import io.swagger.client.model.Anuncio;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppOpensTest {

    /**
     * Controllers in the order open created them, for close.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void noServer() {
        // Nothing listens there: the update check fails and the login screen stays.
        ApiSettings.DEFAULT_ONLINE_HOST = "http://127.0.0.1:9";
    }

    @Test
    public void launcherIsLoginShowingDeviceIdAndVersion() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals(TestLansaTixCheckin.DEVICE_ID, ((TextView) login.findViewById(R.id.dispositivo_value)).getText().toString());
        assertEquals("v1.14.3", ((TextView) login.findViewById(R.id.versao_value)).getText().toString());
    }

    @Test
    public void everyActivityOpensWithTheExtrasItsCallersPass() {
        // The anuncio is saved in the database and also passed as JSON in the "advertisement"
        // extra to the screens that take it.
        Anuncio anuncio = new Anuncio();
        anuncio.setId(1);
        anuncio.setDescricao("Festa");
        db(db -> new AnuncioDAO(db).save(anuncio));
        String json = JsonUtil.getGson().toJson(anuncio);

        assertNotNull(open(MainActivity.class, new Intent()).findViewById(R.id.toolbar));
        assertNotNull(open(EventActivity.class, new Intent().putExtra("advertisement", json)).findViewById(R.id.btn_checkin));
        assertNotNull(open(ChooseOptionsAllowedActivity.class, new Intent().putExtra("advertisement", json)).findViewById(R.id.list));
        assertNotNull(open(OperatingSettingsActivity.class, new Intent()).findViewById(R.id.sync_interval));
        assertNotNull(open(EventTicketListActivity.class, new Intent().putExtra("advertisement", json)).findViewById(R.id.search_text));
        // CodeScannerActivity is opened once per TipoLeitor value, with that value's int in
        // "tipoLeitor".
        for (CodeScannerActivity.TipoLeitor tipo : CodeScannerActivity.TipoLeitor.values()) {
            assertNotNull(open(CodeScannerActivity.class, new Intent().putExtra("advertisement", json)
                    .putExtra("tipoLeitor", tipo.getIntValue())).findViewById(R.id.resultado_leitura));
        }
    }

    private Activity open(Class<? extends Activity> activity, Intent intent) {
        // setClass makes the given intent target the activity; the newest controller's activity is
        // returned.
        intent.setClass(app(), activity);
        opened.add(Robolectric.buildActivity(activity, intent).setup());
        return opened.get(opened.size() - 1).get();
    }

    @After
    public void close() {
        // Their timers would go on into the next test.
        for (ActivityController<? extends Activity> activity : opened) {
            // Each screen goes back through pause, stop and destroy in lifecycle order.
            activity.pause().stop().destroy();
        }
    }
}
