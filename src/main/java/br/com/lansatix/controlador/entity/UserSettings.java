/*
 * Keeps the user's session and operating options as static accessors over the private
 * "user_settings" SharedPreferences file, and each call fetches the preferences from the Context
 * passed in. Getters return fixed defaults for unset keys. Setters write through apply, so a
 * change is readable at once while the disk write happens in the background. Enum options are
 * stored as their getIntValue and read back by indexing the enum's values() array. canLogout reads
 * the local SQLite database instead of preferences.
 */
package br.com.lansatix.controlador.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import br.com.lansatix.controlador.database.LansatixCheckinDbHelper;
import br.com.lansatix.controlador.database.dao.LeituraDAO;
import br.com.lansatix.controlador.services.sync.leitura.AdvertisingAgent;
import br.com.lansatix.controlador.services.sync.leitura.SyncLeituras;
import br.com.lansatix.controlador.util.Permission;
import br.com.lansatix.controlador.views.OperatingSettingsActivity;

import io.swagger.client.model.AuthPost;

import pub.devrel.easypermissions.EasyPermissions;

import static android.content.Context.MODE_PRIVATE;

public class UserSettings {

    private static String config = "user_settings";

    public static boolean isAceitarIngressosDeOutrosFormatos(Context context){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);
        return sett.getBoolean("aceitar_ingressos_de_outros_formatos", false);
    }

    public static void setAceitarIngressosDeOutrosFormatos(Context context, boolean aceitarIngressosDeOutrosFormatos){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("aceitar_ingressos_de_outros_formatos", aceitarIngressosDeOutrosFormatos);
        prefsEditor.apply();
    }

    /**
     * Defaults to false until setSupervisor stores a value.
     */
    public static boolean isSupervisor(Context context){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);
        return sett.getBoolean("supervisor", false);
    }

    /**
     * Stores the permissions as one raw string, which temPermissao searches by substring.
     */
    public static void setPermissoesArray(Context context, String permissoes){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("permissoes", permissoes);
        prefsEditor.apply();
    }

    /**
     * Runs a plain substring test against the single stored string, not a parsed list; for
     * example, stored "ler,admin" with permissao "admin" returns true.
     */
    public static Boolean temPermissao(Context context, String permissao){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);
        String permissoes = sett.getString("permissoes", "");
        return permissoes.contains(permissao);
    }

    public static void setUserAuthToken(Context context, String authToken){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putString("user_token", authToken);
        prefsEditor.apply();

    }

    /**
     * Returns an empty string, not null, when no token has been saved, and again after logout.
     */
    public static String getUserAuthToken(Context context){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);

        return sett.getString("user_token", "");
    }

    public static void setSupervisor(Context context, boolean supervisor){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("supervisor", supervisor);
        prefsEditor.apply();
    }

    /**
     * Falls back to 15000 when no interval has been saved.
     */
    public static long getSyncInterval(Context context){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);
        return sett.getLong("interval", 15000);
    }

    public static void setSyncInterval(Context context, long interval){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putLong("interval", interval);
        prefsEditor.apply();
    }

    public static boolean isAuthed(Context context){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);
        // Stays false until setAuthed(true), and logout resets it to false.
        return sett.getBoolean("esta_logado", false);
    }

    public static void setAuthed(Context context, Boolean authed){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("esta_logado", authed);
        prefsEditor.apply();
    }

    /**
     * Only the login is stored; any saved password is removed in the same edit, so a later
     * getAuthPost returns an empty senha.
     */
    public static void setAuthPost(Context context, AuthPost post){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();

        prefsEditor.putString("login", post.getLogin());
        prefsEditor.remove("password");
        prefsEditor.apply();
    }

    /**
     * Missing keys come back as empty strings rather than null for both login and senha.
     */
    public static AuthPost getAuthPost(Context context){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);
        AuthPost post = new AuthPost();
        String s = sett.getString("login", "");
        post.setLogin(s);
        s = sett.getString("password", "");
        post.setSenha(s);
        return post;
    }

    public static Boolean isEventLocked(Context context){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);
        return sett.getBoolean("event", false);
    }

    /**
     * Sets the lock flag and its password together in one edit, so isEventLocked and
     * getEventLockedPassword agree; unlockEvent and logout reset both.
     */
    public static void setEventLocked(Context context, String password){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("event", true);
        prefsEditor.putString("event_password", password);
        prefsEditor.apply();
    }

    public static String getEventLockedPassword(Context context){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);
        return sett.getString("event_password", "");
    }

    public static void unlockEvent(Context context){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("event", false);
        prefsEditor.putString("event_password", "");
        prefsEditor.apply();
    }

    /**
     * Clears the event lock, the logged-in flag and the token, but leaves the login, permissions,
     * supervisor flag and the operating options in place for the next session.
     */
    public static void logout(Context context){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("event", false);
        prefsEditor.putString("event_password", "");
        prefsEditor.putBoolean("esta_logado", false);
        prefsEditor.putString("user_token", "");
        prefsEditor.apply();
    }

    public static Boolean forcarUsoLeitorExterno(Context context){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);
        return sett.getBoolean("forcar_uso_leitor_externo", false);
    }

    public static void setForcarUsoLeitorExterno(Context context, Boolean forcarUsoLeitorExterno){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("forcar_uso_leitor_externo", forcarUsoLeitorExterno);
        prefsEditor.apply();
    }

    public static Boolean usarModoDebug(Context context){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);
        return sett.getBoolean("modo_debug", false);
    }

    public static void setModoDebug(Context context, Boolean modoDebug){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("modo_debug", modoDebug);
        prefsEditor.apply();
    }

    /**
     * Without the Google Nearby permissions listed by Permission, the mode is forced to DESATIVADO
     * whatever is stored; otherwise an unset value falls back to BT_SEM_LIDER.
     */
    public static SyncLeituras.ModoOperacao getModoOperacaoSyncP2P(Context context){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);

        if(!EasyPermissions.hasPermissions(context, Permission.getGoogleNearByPermissions())) {
            // The enum is looked up by index, so this returns DESATIVADO only while DESATIVADO's
            // getIntValue equals its ordinal.
            return SyncLeituras.ModoOperacao.values()[SyncLeituras.ModoOperacao.DESATIVADO.getIntValue()];
        }

        int modoOperacao = sett.getInt("modo_operacao_sync_p2p", SyncLeituras.ModoOperacao.BT_SEM_LIDER.getIntValue());
        // A stored int outside the values() range throws ArrayIndexOutOfBoundsException. Because
        // setModoOperacaoSyncP2P writes getIntValue, that value has to match the ordinal for the
        // round trip to return the same mode.
        return SyncLeituras.ModoOperacao.values()[modoOperacao];
    }

    public static void setModoOperacaoSyncP2P(Context context, SyncLeituras.ModoOperacao modoOperacao){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putInt("modo_operacao_sync_p2p", modoOperacao.getIntValue());
        prefsEditor.apply();
    }

    /**
     * Falls back to GRUPO_1 when unset, and relies on the same rule that getIntValue matches the
     * ordinal, as the sync mode does.
     */
    public static AdvertisingAgent.Grupo getGrupoSyncP2P(Context context){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);
        int grupo = sett.getInt("grupo_sync_p2p", AdvertisingAgent.Grupo.GRUPO_1.getIntValue());
        return AdvertisingAgent.Grupo.values()[grupo];
    }

    public static void setGrupoSyncP2P(Context context, AdvertisingAgent.Grupo grupoSync){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putInt("grupo_sync_p2p", grupoSync.getIntValue());
        prefsEditor.apply();
    }

    public static Boolean usarSegundaLeituraParaConfirmar(Context context){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);
        // Unlike the other flags in this class, this one defaults to true when never set.
        return sett.getBoolean("usar_segunda_leitura", true);
    }

    public static void setUsarSegundaLeituraParaConfirmar(Context context, Boolean usar){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putBoolean("usar_segunda_leitura", usar);
        prefsEditor.apply();
    }

    public static OperatingSettingsActivity.ConfirmacaoDados getModoConfirmacaoDados(Context context){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);
        int confirmacao = sett.getInt("confirmacao_dados",
                OperatingSettingsActivity.ConfirmacaoDados.TODOS.getIntValue());
        return OperatingSettingsActivity.ConfirmacaoDados.values()[confirmacao];
    }

    public static void setModoConfirmacaoDados(Context context, OperatingSettingsActivity.ConfirmacaoDados modoConfirmacao){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putInt("confirmacao_dados", modoConfirmacao.getIntValue());
        prefsEditor.apply();
    }

    public static int getQtdLeitoresDoGrupo(Context context){
        SharedPreferences sett = context.getSharedPreferences(config, MODE_PRIVATE);
        // Returns 0 when no count has been saved.
        return sett.getInt("grupo_qtd_leitores", 0);
    }

    public static void setQtdLeitoresDoGrupo(Context context, int qtd){
        SharedPreferences settings = context.getSharedPreferences(config, MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = settings.edit();
        prefsEditor.putInt("grupo_qtd_leitores", qtd);
        prefsEditor.apply();
    }

    /**
     * Allows logout only when LeituraDAO reports zero leituras waiting for sync, so any unsent
     * leitura blocks it. The database is closed in finally whether the count succeeds or throws,
     * and the helper's open and close stay paired.
     */
    public static boolean canLogout(Context context){

        try {
            SQLiteDatabase db = LansatixCheckinDbHelper.getInstance(context).openDatabase();

            LeituraDAO leituraDAO = new LeituraDAO(db);
            long numberOfLeiturasWaitingForSync = leituraDAO.numberOfLeiturasWaitingForSync();

            return numberOfLeiturasWaitingForSync == 0;
        } finally {
            LansatixCheckinDbHelper.getInstance(context).closeDatabase();
        }
    }
}
