/*
 * Fetches the ad list from the server and merges it into the local database, reporting the outcome
 * through a callback. retrive starts the asynchronous request. On a response, atualizarBanco
 * writes the ads in one transaction, and its boolean picks onSuccess or onError(null). A transport
 * error, or a RuntimeException thrown while the request is being started, goes to onError with its
 * message.
 */
package br.com.lansatix.controlador.services.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.lansatix.controlador.api.AnunciosApi;
import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.AnuncioDAO;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.swagger.client.ApiException;
import io.swagger.client.model.Anuncio;
import io.swagger.client.model.Anuncios;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public class AnunciosData {

    private AnunciosDataListener listener;
    private final Context context;

    public AnunciosData(Context context) {
        this.context  = context;
        this.listener = null;
    }

    /**
     * The listener must not be null, since each outcome path calls one of its methods;
     * onError(null) means the database write failed, not the request.
     */
    public void retrive(AnunciosDataListener listener)
            throws ExecutionException, InterruptedException, TimeoutException, ApiException {

        AnunciosApi apiInstance = new AnunciosApi(context);

        try {

            apiInstance.anunciosGet(new Response.Listener<Anuncios>() {
                @Override
                public void onResponse(Anuncios response) {
                    if (atualizarBanco(response.getAnuncios())) {
                        listener.onSuccess();
                    } else {
                        listener.onError(null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onError(error.getMessage());
                }
            });
        } catch (RuntimeException e) {
            e.printStackTrace();
            listener.onError(e.getMessage());
        }
    }

    /**
     * Saves new ads and changed ones. The stored last-sync date is copied onto the incoming ad
     * before comparing, so the local value is kept and a difference only in that field causes no
     * save. Returns false when nothing was stored.
     */
    private boolean atualizarBanco(List<Anuncio> anuncios) {

        try {
            // openDatabase on the shared helper is paired with closeDatabase in the outer finally,
            // which runs after the inner finally has ended the transaction.
            final LansatixCheckinDbHelper dbHelper = LansatixCheckinDbHelper.getInstance(context);
            final SQLiteDatabase db = dbHelper.openDatabase();

            try {
                AnuncioDAO anuncioDAO = new AnuncioDAO(db);
                db.beginTransaction();
                // An empty list runs no iterations, still commits and returns true, so the caller
                // reports success.
                for (Anuncio anuncio : anuncios) {
                    // Each ad is looked up by its id; when none is stored, the ad is new and is
                    // saved as received.
                    Anuncio anuncioOld = anuncioDAO.getById(anuncio.getId());
                    if(anuncioOld!=null) {
                        anuncio.setDataUltimaSincronizacao(anuncioOld.getDataUltimaSincronizacao());
                        if (!anuncioOld.equals(anuncio)) {
                            anuncioDAO.save(anuncio);
                        }
                    } else {
                        anuncioDAO.save(anuncio);
                    }
                }

                db.setTransactionSuccessful();
                return true;

            }catch(Exception e){
                // The exception is recorded and not rethrown, so the transaction rolls back
                // uncommitted and the listener gets onError.
                FirebaseCrashlytics.getInstance().recordException(e);
                return false;
            }
            finally {
                db.endTransaction();
            }
        } finally {
            LansatixCheckinDbHelper.getInstance(context).closeDatabase();
        }
    }

    /**
     * Callback for retrive; onError receives the error message, which may be null.
     */
    public interface AnunciosDataListener{
        void onSuccess();
        void onError(String error);
    }

}
