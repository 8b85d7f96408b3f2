// Stand-in for the app's sync server (ApiSettings host + /api/v2), which cannot be had: serves seed.json from memory.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A small working replacement for the sync server, written from the app's callers (see
 * SERVER.md). It loads seed.json (classpath root, else stubs/server/seed.json) into memory, answers
 * plain JSON on 127.0.0.1, and what clients post changes what later calls return.
 */
public class SyncServerStandIn {

    /** Pattern of every date on the wire: the app's ApiInvoker.DATE_TIME_FORMAT (not thread-safe, so copied). */
    static final String DATE_TIME_PATTERN = io.swagger.client.ApiInvoker.DATE_TIME_FORMAT.toPattern();
    static final String BASE = "/api/v2";
    static final String AUTH_HEADER = "X-Controlador-Auth-Token";
    static final String SYNC_TOKEN_HEADER = "X-Sync-Token";
    static final String DEVICE_HEADER = "X-Device-ID";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject seed;
    private final int pageSize;
    private final Map<Integer, JsonObject> anuncios = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> tickets = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> tags = new HashMap<>();
    /** Change stamp (ms) of each ticket: a seed ticket's updated_at, bumped by each reading. */
    private final Map<Integer, Long> ticketStamps = new HashMap<>();
    private final Map<String, JsonObject> readings = new LinkedHashMap<>();
    private final Map<String, String> nicknames = new HashMap<>();
    private final Set<String> authTokens = new HashSet<>();
    /** Highest stamp (ms) given so far, a change's or a last page's; a new change is stamped above it. */
    private long clock;

    private SyncServerStandIn(int port, JsonObject seed) throws IOException {
        this.seed = seed;
        this.pageSize = seed.get("tamanho_pagina").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("anuncios")) anuncios.put(id(e), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("tag_leitura")) tags.put(id(e), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("ingresso")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            tickets.put(id(t), t);
            ticketStamps.put(id(t), parse(t.remove("updated_at").getAsString()));
            clock = Math.max(clock, ticketStamps.get(id(t)));
        }
        for (JsonElement e : seed.getAsJsonArray("leitura")) {
            String uuid = e.getAsJsonObject().get("uuid").getAsString();
            readings.put(uuid, e.getAsJsonObject().deepCopy());
            clock = Math.max(clock, parse(e.getAsJsonObject().get("updated_at").getAsString()));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread th = new Thread(r, "sync-server-stand-in");
            th.setDaemon(true);
            return th;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with a fresh copy of the seed. */
    public static SyncServerStandIn start(int port) throws IOException {
        SyncServerStandIn server = new SyncServerStandIn(port, loadSeed());
        server.http.start();
        return server;
    }

    public int getPort() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        SyncServerStandIn server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Servidor de sincronismo (substituto) em http://127.0.0.1:" + server.getPort() + BASE);
    }

    private static JsonObject loadSeed() throws IOException {
        InputStream in = SyncServerStandIn.class.getResourceAsStream("/seed.json");
        if (in == null) in = Files.newInputStream(new File("stubs/server/seed.json").toPath());
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** An error answer: the status and the {"mensagem"} body the app shows. */
    static class Falha extends RuntimeException {
        final int status;
        Falha(int status, String mensagem) { super(mensagem); this.status = status; }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement body;
        try {
            synchronized (this) {
                body = route(ex);
            }
        } catch (Falha f) {
            status = f.status;
            body = mensagem(f.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            body = mensagem("Requisição inválida: " + e);
        }
        byte[] out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // Refusals: 401 for a wrong login or session token, 403 for a wrong sync token (Volley hands both
    // to the app as AuthFailureError with the {"mensagem"} body).
    private JsonElement route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String call = ex.getRequestMethod() + " " + (path.startsWith(BASE) ? path.substring(BASE.length()) : path);
        Map<String, List<String>> query = query(ex.getRequestURI().getRawQuery());
        if (call.equals("GET /versao")) return versao(first(query, "version"));
        if (call.equals("POST /login")) return login(body(ex));
        if (!authTokens.contains(String.valueOf(ex.getRequestHeaders().getFirst(AUTH_HEADER)))) {
            throw new Falha(401, "Sessão inválida ou expirada. Faça o login novamente.");
        }
        String device = String.valueOf(ex.getRequestHeaders().getFirst(DEVICE_HEADER));
        String syncToken = ex.getRequestHeaders().getFirst(SYNC_TOKEN_HEADER);
        switch (call) {
            case "GET /anuncios": {
                JsonArray list = new JsonArray();
                for (JsonObject a : anuncios.values()) list.add(a.deepCopy());
                JsonObject resp = new JsonObject();
                resp.add("anuncios", list);
                return resp;
            }
            case "GET /atualizacoes": {
                int anuncioId = Integer.parseInt(first(query, "anuncio_id"));
                checkSyncToken(anuncioId, syncToken);
                List<Integer> sessoes = new ArrayList<>();
                for (String v : query.getOrDefault("sessoes_ids", new ArrayList<>())) {
                    for (String s : v.split(",")) if (!s.trim().isEmpty()) sessoes.add(Integer.parseInt(s.trim()));
                }
                JsonObject dados = Boolean.parseBoolean(first(query, "sync_inicial"))
                        ? syncInicial(anuncioId, device) : atualizacoes(anuncioId, sessoes, first(query, "data_sync"), device);
                JsonObject resp = new JsonObject();
                resp.add("dados", dados);
                return resp;
            }
            case "POST /leituras": {
                JsonObject params = body(ex);
                int anuncioId = params.get("anuncio_id").getAsInt();
                checkSyncToken(anuncioId, syncToken);
                int gravadas = 0;
                for (JsonElement e : params.getAsJsonArray("leituras")) gravadas += storeReading(anuncioId, e.getAsJsonObject());
                return mensagem(gravadas + " leitura(s) registrada(s).");
            }
            case "POST /leitor_anuncio": {
                JsonObject leitor = body(ex);
                checkSyncToken(leitor.get("anuncio_id").getAsInt(), syncToken);
                nicknames.put(leitor.get("anuncio_id").getAsInt() + "|" + leitor.get("device_id").getAsString(),
                        leitor.get("apelido").getAsString());
                return mensagem("Apelido do leitor salvo.");
            }
            default:
                throw new Falha(404, "Recurso não encontrado: " + call);
        }
    }

    private JsonObject versao(String version) {
        boolean forcar = compareVersions(version, seed.get("versao_minima").getAsString()) < 0;
        JsonObject resp = new JsonObject();
        resp.addProperty("forcar_atualizacao", forcar);
        resp.addProperty("mensagem", forcar ? "Esta versão do aplicativo não é mais aceita. Atualize para a versão "
                + seed.get("versao_minima").getAsString() + " ou superior." : "Aplicativo atualizado.");
        resp.addProperty("url_download", seed.get("url_download").getAsString());
        return resp;
    }

    private JsonObject login(JsonObject post) {
        for (JsonElement e : seed.getAsJsonArray("usuarios")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("login").equals(post.get("login")) && user.get("senha").equals(post.get("senha"))) {
                String token = UUID.randomUUID().toString();
                authTokens.add(token);
                JsonObject resp = new JsonObject();
                resp.addProperty("token", token);
                resp.add("tags", user.get("tags").deepCopy());
                return resp;
            }
        }
        throw new Falha(401, "Login ou senha inválidos.");
    }

    private void checkSyncToken(int anuncioId, String syncToken) {
        JsonObject anuncio = anuncios.get(anuncioId);
        if (anuncio == null) throw new Falha(404, "Anúncio " + anuncioId + " não encontrado.");
        if (!anuncio.get("sync_token").getAsString().equals(syncToken)) {
            throw new Falha(403, "Token de sincronização inválido para o anúncio " + anuncioId + ".");
        }
    }

    /** First pass: the event's reference data, this device's nickname, and no tickets or readings yet. */
    private JsonObject syncInicial(int anuncioId, String device) {
        JsonObject dados = dados(anuncioId);
        for (String key : new String[]{"genero", "tipo_venda", "motivo_cancelamento"}) dados.add(key, seed.get(key).deepCopy());
        Set<Integer> opcoes = new HashSet<>();
        for (String key : new String[]{"sessao", "tipo_opcao"}) {
            JsonArray list = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray(key)) {
                if (e.getAsJsonObject().get("anuncio_id").getAsInt() != anuncioId) continue;
                list.add(e.deepCopy());
                if (key.equals("tipo_opcao")) opcoes.add(id(e));
            }
            dados.add(key, list);
        }
        JsonArray tagList = new JsonArray();
        for (JsonObject t : tags.values()) if (opcoes.contains(t.get("tipo_opcao_id").getAsInt())) tagList.add(t.deepCopy());
        dados.add("tag_leitura", tagList);
        String apelido = nicknames.get(anuncioId + "|" + device);
        if (apelido != null) {
            JsonObject leitor = new JsonObject();
            leitor.addProperty("anuncio_id", anuncioId);
            leitor.addProperty("device_id", device);
            leitor.addProperty("apelido", apelido);
            dados.add("leitor_anuncio", leitor);
        }
        dados.addProperty("ultima_pagina", false);
        dados.addProperty("percentual_completo", 0);
        return dados;
    }

    /**
     * One page of the tickets of the given sessions whose stamp is after dataSync, in (stamp, id)
     * order. last_sync is the stamp of the page's last ticket (the server's current time on the last
     * page), so the next call starts right after it: stamps never repeat, so every change comes
     * exactly once.
     * Readings from other devices come for the same window (dataSync, last_sync].
     */
    private JsonObject atualizacoes(int anuncioId, List<Integer> sessoes, String dataSync, String device) {
        long since = dataSync == null || dataSync.isEmpty() || dataSync.equals("null") ? Long.MIN_VALUE : parse(dataSync);
        List<Integer> changed = new ArrayList<>();
        int total = 0;
        for (JsonObject t : tickets.values()) {
            if (t.get("anuncio_id").getAsInt() != anuncioId) continue;
            if (!sessoes.isEmpty() && !sessoes.contains(t.get("sessao_id").getAsInt())) continue;
            total++;
            if (ticketStamps.get(id(t)) > since) changed.add(id(t));
        }
        changed.sort(Comparator.comparing((Integer i) -> ticketStamps.get(i)).thenComparing(i -> i));
        List<Integer> page = changed.subList(0, Math.min(pageSize, changed.size()));
        boolean ultima = page.size() == changed.size();
        long lastSync = ultima ? (clock = Math.max(clock, System.currentTimeMillis())) : ticketStamps.get(page.get(page.size() - 1));

        JsonObject dados = dados(anuncioId);
        JsonArray ingressos = new JsonArray();
        for (Integer i : page) {
            JsonObject t = tickets.get(i).deepCopy();
            t.addProperty("segredo", encrypt(t.get("segredo").getAsString(), device));
            ingressos.add(t);
        }
        dados.add("ingresso", ingressos);
        JsonArray leituras = new JsonArray();
        for (JsonObject r : readings.values()) {
            long stamp = parse(r.get("updated_at").getAsString());
            JsonObject t = tickets.get(r.get("ingresso_id").getAsInt());
            JsonElement d = r.get("device_id");
            if (stamp > since && stamp <= lastSync && t.get("anuncio_id").getAsInt() == anuncioId
                    && !device.equals(d == null || d.isJsonNull() ? "null" : d.getAsString())) {
                leituras.add(r.deepCopy());
            }
        }
        dados.add("leitura", leituras);
        dados.addProperty("ultima_pagina", ultima);
        dados.addProperty("percentual_completo", total == 0 ? 100 : (total - changed.size() + page.size()) * 100 / total);
        dados.addProperty("last_sync", format(lastSync));
        return dados;
    }

    /** The event (without locked, sync_inicial_done and data_ultima_sincronizacao, kept by the app) and empty lists. */
    private JsonObject dados(int anuncioId) {
        JsonObject dados = new JsonObject();
        dados.add("anuncio", anuncios.get(anuncioId).deepCopy());
        for (String key : new String[]{"genero", "sessao", "tipo_opcao", "tipo_venda", "motivo_cancelamento",
                "tag_leitura", "ingresso", "leitura"}) {
            dados.add(key, new JsonArray());
        }
        return dados;
    }

    /** Stores one posted reading once (by its uuid) and marks its ticket as the app does on a read. */
    private int storeReading(int anuncioId, JsonObject item) {
        String uuid = item.get("u").getAsString();
        JsonObject ticket = tickets.get(item.get("i").getAsInt());
        JsonObject tag = tags.get(item.get("t").getAsInt());
        if (readings.containsKey(uuid) || ticket == null || tag == null || ticket.get("anuncio_id").getAsInt() != anuncioId) {
            return 0;
        }
        long now = System.currentTimeMillis();
        clock = Math.max(clock + 1, now);
        JsonObject leitura = new JsonObject();
        leitura.addProperty("uuid", uuid);
        leitura.add("device_id", item.get("d"));
        leitura.add("apelido_leitor", item.get("a"));
        leitura.addProperty("ingresso_id", id(ticket));
        leitura.addProperty("tag_leitura_id", id(tag));
        leitura.addProperty("realizada_at", format(now));
        leitura.addProperty("updated_at", format(clock));
        readings.put(uuid, leitura);

        ticket.addProperty("ultima_tag_leitura_id", id(tag));
        ticket.addProperty("ultima_tag_leitura_at", format(now));
        ticket.addProperty("status", 1);
        if (tag.get("marcar_utilizado").getAsBoolean()) {
            ticket.addProperty("utilizado", true);
            ticket.addProperty("utilizado_at", format(now));
        }
        ticketStamps.put(id(ticket), clock);
        return 1;
    }

    /** Uteis.Segredo.getEncrypted for the given device: AES/CBC, key and IV from device id and Uteis.padding. */
    static String encrypt(String segredo, String deviceId) {
        String padding = br.com.lansatix.controlador.util.Uteis.padding;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec((deviceId + padding).substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec((padding + deviceId).substring(0, 16).getBytes(StandardCharsets.UTF_8)));
            String b64 = Base64.getUrlEncoder().encodeToString(cipher.doFinal(segredo.getBytes(StandardCharsets.UTF_8)));
            // android.util.Base64.URL_SAFE breaks lines every 76 characters; the app trims the last break.
            return b64.replaceAll("(.{76})(?=.)", "$1\n");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares dotted versions by their numbers ("1.14.3" < "1.15"); a version without digits is never below. */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.replaceAll("^\\D+", "").split("\\D+");
        String[] y = b.replaceAll("^\\D+", "").split("\\D+");
        if (x.length == 0 || x[0].isEmpty()) return 0;
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private static JsonObject mensagem(String texto) {
        JsonObject m = new JsonObject();
        m.addProperty("mensagem", texto);
        return m;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        try (Reader reader = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return map;
    }

    private static String first(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static int id(JsonElement e) { return e.getAsJsonObject().get("id").getAsInt(); }

    static long parse(String date) {
        try {
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).parse(date.replace(' ', '+')).getTime();
        } catch (ParseException e) {
            throw new Falha(400, "Data inválida: " + date);
        }
    }

    static String format(long millis) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(new java.util.Date(millis));
    }
}
