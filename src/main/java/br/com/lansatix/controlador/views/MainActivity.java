package br.com.lansatix.controlador.views;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.entity.UserSettings;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeiturasService;

/**
 * Main screen after login: the advertisement list (EventListFragment) with search, lock, settings
 * and logout in the toolbar menu. It starts the reader-to-reader sync.
 */
public class MainActivity extends AppCompatActivity {

    private EventListFragment mEventListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mEventListFragment = (EventListFragment) getSupportFragmentManager().findFragmentById(R.id.event_list_fragment);

        SyncLeiturasService.start(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint("Buscar evento");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The list already follows every change; false lets the SearchView hide the
                // keyboard.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mEventListFragment.filter(newText);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            startActivity(new Intent(this, OperatingSettingsActivity.class));
            return true;
        } else if (id == R.id.action_logout) {
            logout();
            return true;
        }
        // action_lock_unlock is not consumed here, so it goes on to EventListFragment.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The next login clears every local table, so logout is refused while readings still wait
     * to be sent.
     */
    private void logout() {
        if (!UserSettings.canLogout(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Existem leituras aguardando sincronização. Aguarde o sincronismo antes de sair.");
            builder.setNeutralButton("OK", null);
            builder.create().show();
            return;
        }

        UserSettings.logout(this);
        SyncLeiturasService.stop(this);

        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
