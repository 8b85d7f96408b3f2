/*
 * Lists the tickets of one advertisement, received as JSON, and reloads them from the local
 * database whenever the user searches or scrolls. Each load runs in a TaskLoadData background task
 * that queries IngressoDAO and hands the rows to EventTicketListRecyclerViewAdapter on the UI
 * thread. The task signals its start and end with the SEARCH_STARTED and SEARCH_FINISHED
 * broadcasts. While the activity is resumed, its own receivers turn those broadcasts into showing
 * and hiding a progress dialog. The flags buscaEmAndamento and buscarMaisResultados are shared by
 * the task and the listeners: they drop overlapping loads and stop scroll loads once a query
 * returns a short page. Tapping a ticket opens TicketInfoActivity with the advertisement and the
 * ticket as JSON.
 */
package br.com.lansatix.controlador.views;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.lansatix.controlador.R;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.IngressoDAO;
import br.com.lansatix.controlador.views.controloptions.RecyclerViewLineDividerDecoration;

import io.swagger.client.JsonUtil;
import io.swagger.client.model.Anuncio;
import io.swagger.client.model.Ingresso;

import java.util.ArrayList;
import java.util.List;

public class EventTicketListActivity extends AppCompatActivity implements EventTicketListRecyclerViewAdapter.EventTicketListOnItemClickListener {

    /**
     * Broadcast action that TaskLoadData sends before it queries. Only the receiver registered in
     * onResume reacts to it, by showing the progress dialog.
     */
    @SuppressWarnings("WeakerAccess")
    public static String SEARCH_STARTED = "search.started";

    /**
     * Broadcast action sent from TaskLoadData's finally block after every run, including runs that
     * skip the query.
     */
    @SuppressWarnings("WeakerAccess")
    public static String SEARCH_FINISHED = "search.finished";
    private Anuncio advertisement;
    private EventTicketListRecyclerViewAdapter mAdapter;

    private Handler mHandler;
    private ProgressDialog mProgressDialog;
    private BroadcastReceiver mBroadcastReceiverStarted;
    private BroadcastReceiver mBroadcastReceiverFinished;
    private EditText mSearchText;

    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Set while a background load runs. A load that starts while it is set returns null without
     * querying.
     */
    private boolean buscaEmAndamento = false;
    /**
     * Cleared when a query returns fewer rows than it asked for, which stops scroll loads. A new
     * search sets it again.
     */
    private boolean buscarMaisResultados = true;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_ticket_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String advertisementRaw = this.getIntent().getStringExtra("advertisement");
        // Gson maps the advertisement extra to Anuncio. Its description becomes the title, and its
        // id scopes every query the task runs.
        advertisement = JsonUtil.getGson().fromJson(advertisementRaw, Anuncio.class);
        getSupportActionBar().setTitle(advertisement.getDescricao());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mHandler = new Handler();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage("Aguarde ...");

        mBroadcastReceiverStarted = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("teste", "BROADCAST SEARCH STARTED");
                // The dialog is changed inside a Runnable posted to mHandler, which onCreate
                // created on the UI thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The isShowing check keeps repeated start broadcasts from calling show on
                        // a dialog that is already open.
                        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                            mProgressDialog.show();
                        }
                    }
                });
            }
        };
        mBroadcastReceiverFinished = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("teste", "BROADCAST SEARCH FINISHED");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                });
            }
        };

        mSearchText = this.findViewById((R.id.search_text));
        // keep the search field focused
        mSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus taken away from the search field is requested straight back, so typed or
                // scanned text always lands in it.
                if(!hasFocus)
                    mSearchText.requestFocus();
            }
        });
        mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean isEnterAction = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isEnterAction = true;
                    // A search turns loading back on and starts from 0 rows, so the list is
                    // replaced by the first page of the new search term.
                    buscarMaisResultados = true;
                    new TaskLoadData().execute(0);
                }
                return isEnterAction;
            }
        });


        List<Ingresso> ingressos = new ArrayList<>();
        mAdapter = new EventTicketListRecyclerViewAdapter(this, ingressos, this);
        RecyclerView list = findViewById(R.id.list);


        list.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);

        list.addItemDecoration(new RecyclerViewLineDividerDecoration(this));

        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // totalItemsCount is the number of rows already shown. The task adds one page to
                // it and reloads from the start, so 100 shown rows lead to a query for 200.
                new TaskLoadData().execute(totalItemsCount);
            }


        };
        list.addOnScrollListener(scrollListener);

        mAdapter.notifyDataSetChanged();


        mSearchText.requestFocus();

        // Asks for the soft keyboard to be shown when the window opens, so the focused search
        // field can be typed in at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(mBroadcastReceiverStarted, new IntentFilter(SEARCH_STARTED));
        registerReceiver(mBroadcastReceiverFinished, new IntentFilter(SEARCH_FINISHED));

        // A SEARCH_FINISHED sent while the activity was stopped reaches no receiver, so an open
        // dialog is closed here if no load is running.
        if (!buscaEmAndamento && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it lets onStop finish in that case too.
        try {
            unregisterReceiver(mBroadcastReceiverStarted);
        } catch (IllegalArgumentException e) {
        }
        try {
            unregisterReceiver(mBroadcastReceiverFinished);
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    public void onClick(Ingresso ingresso) {
        Intent intent = new Intent(this, TicketInfoActivity.class);
        // Both extras are Gson JSON strings, the same form this activity reads its own
        // advertisement extra from.
        intent.putExtra("advertisement", JsonUtil.getGson().toJson(advertisement));
        intent.putExtra("ticket", JsonUtil.getGson().toJson(ingresso));
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow closes this screen instead of navigating to a parent activity.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * The parameter is the count of rows already shown. The result is the full list to display, or
     * null when the run skipped its query.
     */
    private class TaskLoadData extends AsyncTask<Integer, Void, List<Ingresso>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Ingresso> doInBackground(Integer... params) {
            try {
                SQLiteDatabase readableDatabase = LansatixCheckinDbHelper.getInstance(EventTicketListActivity.this).openDatabase();
                // On an early return, the finally block still closes the database and sends
                // SEARCH_FINISHED.
                if (buscaEmAndamento || !buscarMaisResultados)
                    return null;
                buscaEmAndamento = true;


                Intent i = new Intent(SEARCH_STARTED);
                sendBroadcast(i);

                IngressoDAO ingressosDAO = new IngressoDAO(readableDatabase);
                int pageSize = 100;

                // The query always starts at offset 0 and asks for everything shown plus one page:
                // 0 gives 100 rows, and 100 gives 200.
                int ingressosCount = params[0] + pageSize;

                String searchString = mSearchText.getText().toString();

                List<Ingresso> ingressos = ingressosDAO.paginateAndSearchByAdvertisementId(advertisement.getId(), searchString, 0, ingressosCount);

                // a full page means there may be more results to load
                buscarMaisResultados = (ingressos.size() == ingressosCount);

                // The rows reach the adapter in onPostExecute, on the UI thread, together with
                // notifyDataSetChanged.
                return ingressos;
            } finally {
                // Runs on every outcome, including exceptions. It closes the database opened
                // above, clears the busy flag and sends SEARCH_FINISHED.
                LansatixCheckinDbHelper.getInstance(EventTicketListActivity.this).closeDatabase();
                buscaEmAndamento = false;
                Intent i = new Intent(EventTicketListActivity.SEARCH_FINISHED);
                sendBroadcast(i);
            }
        }

        @Override
        protected void onPostExecute(final List<Ingresso> ingressos) {
            super.onPostExecute(ingressos);
            // onPostExecute already runs on the UI thread, so runOnUiThread executes the Runnable
            // immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A run that skipped its query hands no rows over.
                    if (ingressos != null) {
                        mAdapter.setTickets(ingressos);
                    }
                    mAdapter.notifyDataSetChanged();
                    scrollListener.resetState();
                }
            });

        }
    }
}
