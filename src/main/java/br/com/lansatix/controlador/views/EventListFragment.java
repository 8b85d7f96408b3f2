/*
 * Lists the advertisements (Anuncio rows) stored in the local SQLite database. The user can open
 * one, mark or unmark one with a long press, and lock the list to the marked ones behind a numeric
 * password. onCreateView builds the adapter with an empty list and asks AnunciosData to retrieve
 * data. Both the success and error callbacks then call atualizarTela, which is also called on
 * resume and after filtering, locking, unlocking and marking. atualizarTela re-reads rows from
 * AnuncioDAO according to the lock state and searchTerm, and hands them to the adapter on the UI
 * thread. Every database access goes through the shared LansatixCheckinDbHelper and closes it in a
 * finally block.
 */
package br.com.lansatix.controlador.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.AnuncioDAO;
import br.com.lansatix.controlador.entity.UserSettings;
import br.com.lansatix.controlador.services.data.AnunciosData;
import br.com.lansatix.controlador.views.controloptions.RecyclerViewLineDividerDecoration;

import io.swagger.client.ApiException;
import io.swagger.client.JsonUtil;
import io.swagger.client.model.Anuncio;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

/**
 * A fragment representing a list of advertisements.
 */
public class EventListFragment extends Fragment implements EventListRecyclerViewAdapter.EventListOnItemClickListener {

    /**
     * Stays null until onCreateView builds it, and atualizarTela skips the UI update while it is
     * null.
     */
    private EventListRecyclerViewAdapter mAdapter;

    /**
     * Banner whose visibility checkLocked keeps in step with the lock state.
     */
    private TextView mTextViewMsgLocked;

    /**
     * Text set by filter. Null or empty lists every row, and it is not used at all while the lock
     * is on.
     */
    private String searchTerm = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public EventListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed so the menu item handled in onOptionsItemSelected is delivered to this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the lock/unlock item is acted on. The result of super is returned for every item,
        // including this one.
        if (id == R.id.action_lock_unlock) {
            toggleLock();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_event_list, container, false);

        mTextViewMsgLocked = view.findViewById(R.id.msg_locked);

        // Set the adapter
        if (view instanceof LinearLayout) {
            // The adapter and the remote retrieval are set up only when the inflated root is a
            // LinearLayout; otherwise the view is returned with mAdapter still null.
            Context context = view.getContext();
            RecyclerView recyclerView = view.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            AnunciosData anunciosData = new AnunciosData(getContext());
            // Starts empty, and atualizarTela fills it later. The not-synced rows are read now so
            // the adapter can colour sync dates from the first bind.
            ArrayList<Anuncio> advertisements = new ArrayList<>();
            try {
                SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(context).openDatabase();
                AnuncioDAO anuncioDAO = new AnuncioDAO(db);
                List<Anuncio> advertisementNotSynced = anuncioDAO.notSynced();
                mAdapter = new EventListRecyclerViewAdapter(requireActivity(), advertisements, advertisementNotSynced, this);
                recyclerView.setAdapter(mAdapter);
                recyclerView.addItemDecoration(new RecyclerViewLineDividerDecoration(requireActivity()));
            } finally {
                // Runs even if a DAO call throws, so each openDatabase is matched by a
                // closeDatabase.
                LansatixCheckinDbHelper.getInstance(context).closeDatabase();
            }

            try {
                // Both outcomes refresh the list, so rows already stored locally are shown even
                // when retrieval fails. An error message is logged only when it is non-null.
                anunciosData.retrive(new AnunciosData.AnunciosDataListener() {
                    @Override
                    public void onSuccess() {
                        atualizarTela();
                    }

                    @Override
                    public void onError(String message) {

                        if (message != null) {
                            Log.e("AtualizarAnuncios", message);
                        }

                        atualizarTela();
                    }
                });
            } catch (ExecutionException | InterruptedException | TimeoutException | ApiException e) {
                // Exceptions thrown directly by retrive are printed and the screen is not
                // refreshed here. onResume still refreshes it afterwards.
                e.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onClick(Anuncio item) {
        openAdvertisiment(item);
    }

    /**
     * Reloads the row by id so EventActivity receives the stored version rather than the adapter's
     * copy. The row is passed as JSON, produced by the shared Gson, in the "advertisement" extra.
     */
    private void openAdvertisiment(Anuncio anuncio) {
        try {
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(getContext()).openDatabase();
            AnuncioDAO anuncioDAO = new AnuncioDAO(db);
            anuncio = anuncioDAO.getById(anuncio.getId());
            Intent it = new Intent(getContext(), EventActivity.class);
            it.putExtra("advertisement", JsonUtil.getGson().toJson(anuncio));
            startActivity(it);
        } finally {
            LansatixCheckinDbHelper.getInstance(getContext()).closeDatabase();
        }

    }

    private void showNeedAllPermissions() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(getString(R.string.permissions_needed));
        alertDialogBuilder.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.create().show();
    }

    @Override
    public void onLongClicked(Anuncio item) {
        // Marking is only allowed while the lock is off, so long presses are ignored while locked.
        // The row is reloaded, its locked flag flipped and saved, then the list refreshed so its
        // background changes.
        if (!UserSettings.isEventLocked(getContext())) {
            try {
                SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(getContext()).openDatabase();
                AnuncioDAO anuncioDAO = new AnuncioDAO(db);
                item = anuncioDAO.getById(item.getId());
                item.setLocked(!item.getLocked());
                anuncioDAO.save(item);
                atualizarTela();
            } finally {
                LansatixCheckinDbHelper.getInstance(getContext()).closeDatabase();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume brings back changes made in other screens, such as
        // EventActivity.
        atualizarTela();
    }

    /**
     * Picks the source in this order: lock on gives only marked rows; otherwise a non-empty
     * searchTerm gives search results; otherwise every row. For example, lock off with searchTerm
     * "" falls through to listAll. Database reads happen on the calling thread, and only the
     * adapter update is posted to the UI thread.
     */
    private void atualizarTela() {

        try {
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(getContext()).openDatabase();
            AnuncioDAO anuncioDAO = new AnuncioDAO(db);
            final List<Anuncio> list = new ArrayList<>();
            List<Anuncio> anuncios;

            if (UserSettings.isEventLocked(getContext())) {
                anuncios = anuncioDAO.listLocked();
            } else {
                if (searchTerm != null && !searchTerm.equals("")) {
                    anuncios = anuncioDAO.search(searchTerm);
                } else {
                    anuncios = anuncioDAO.listAll();
                }
            }
            // Read on each refresh so the adapter's red sync colouring reflects current pending
            // rows.
            final List advertisementsNotSynced = anuncioDAO.notSynced();
            final List finalList = anuncios;

            // Adapter changes and notifyDataSetChanged must run on the UI thread, and posting here
            // lets callers on any thread use this method.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter != null) {
                        mAdapter.setAdvertisements(finalList);
                        mAdapter.setAdvertisementsNotSynced(advertisementsNotSynced);
                        mAdapter.notifyDataSetChanged();
                        // Called after the data is set, so the banner matches the list now shown.
                        checkLocked();
                    }
                }
            });
        } finally {
            LansatixCheckinDbHelper.getInstance(getContext()).closeDatabase();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void checkLocked() {

        if (UserSettings.isEventLocked(getContext())) {
            mTextViewMsgLocked.setVisibility(View.VISIBLE);
        } else {
            mTextViewMsgLocked.setVisibility(View.GONE);
        }
    }

    /**
     * With the lock on, asks for the code and passes it to unlock. With the lock off, it first
     * counts marked rows, refusing when there are none, then asks for a new password and passes it
     * to lock.
     */
    private void toggleLock() {

        if (UserSettings.isEventLocked(getContext())) {
            final EditText input = new EditText(getContext());
            input.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            // Phone input type brings up a numeric keypad, and the password transformation masks
            // the digits.
            input.setInputType(InputType.TYPE_CLASS_PHONE);
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setMessage("Digite o código de desbloqueio.");
            alertDialogBuilder.setView(input);
            alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismissed before unlock runs, since unlock may open another dialog.
                    dialog.dismiss();
                    unlock(input.getText().toString());
                }
            });

            alertDialogBuilder.create().show();
        } else {
            int count = 0;

            try {
                SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(getContext()).openDatabase();
                AnuncioDAO anuncioDAO = new AnuncioDAO(db);
                count = anuncioDAO.countLocked();
            } finally {
                LansatixCheckinDbHelper.getInstance(getContext()).closeDatabase();
            }

            // Locking with no marked row would leave the locked list empty, so the user is told to
            // mark one first and nothing changes.
            if (count == 0) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                alertDialogBuilder.setMessage("Pelo menos um evento deve estar marcado. Mantenha precionado o evento que deseja marcar.");
                alertDialogBuilder.setNeutralButton("OK", null);
                alertDialogBuilder.create().show();
                return;
            }

            final EditText input = new EditText(getContext());
            input.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            input.setInputType(InputType.TYPE_CLASS_PHONE);
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setMessage("Digite uma senha para bloqueio.");
            alertDialogBuilder.setView(input);
            alertDialogBuilder.setPositiveButton("BLOQUEAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String value = input.getText().toString();
                    lock(value);
                    dialog.dismiss();
                }
            });
            // Cancel leaves the lock state untouched.
            alertDialogBuilder.setNegativeButton("CANCELAR", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialogBuilder.create().show();
        }
    }

    private void lock(String password) {

        // Length alone decides. "123" is rejected with a message and nothing saved, while "1234"
        // is accepted.
        if (password.equals("") || password.length() < 4) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setMessage("A senha deve ser de no mínimo 4 digitos.");
            alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.create().show();
        } else {
            // Stores the password through UserSettings; the refresh then switches the list to
            // listLocked and shows the banner.
            UserSettings.setEventLocked(getContext(), password);
            Toast.makeText(getContext(), "Aplicativo bloqueado.", Toast.LENGTH_SHORT).show();
            atualizarTela();
        }
    }

    private void unlock(String password) {
        // Exact string comparison with the stored password. Any mismatch, including empty input,
        // keeps the lock and shows an error.
        if (UserSettings.getEventLockedPassword(getContext()).equals(password)) {
            UserSettings.unlockEvent(getContext());
            atualizarTela();
            Toast.makeText(getContext(), "Aplicativo desbloqueado.", Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
            alertDialogBuilder.setMessage("Código inválido.");
            alertDialogBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialogBuilder.create().show();
        }
    }

    /**
     * Stores the term and refreshes at once. While the lock is on, the term is kept but has no
     * effect until unlocking.
     */
    public void filter(String text) {
        searchTerm = text;
        atualizarTela();
    }
}
