/*
 * Stand-in for the betting house's REST server (the one the app's services/I*Service.java call at
 * Const.SERVER), which can't be had here. It serves only the endpoints the app's jobs call, from the
 * data file stubs/server/data.json: accounts with passwords, tokens issued on login and checked on
 * every authorised endpoint, registration of clients, championships by sport, matches and markets by
 * link, coupons stored under a generated code, and bet details computed from the stored coupon and
 * the results in the data. State lives in memory; the data file is only read.
 *
 * Start: java -cp <classes>:<gson.jar> houseserver.HouseServer <port> [data file]
 */
package houseserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class HouseServer {

    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final JsonObject data;
    /** access token -> account */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /** coupon code -> stored coupon (the data file's coupons, then those the app submits) */
    private final Map<String, JsonObject> cupons = new HashMap<>();
    private final Random random = new Random();
    private int nextCupomId = 1;

    private HouseServer(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
        for (JsonElement c : data.getAsJsonArray("cupons")) {
            JsonObject cupom = c.getAsJsonObject();
            cupom.addProperty("id", nextCupomId++);
            cupons.put(cupom.get("codigo").getAsString(), cupom);
        }
    }

    public static HouseServer start(int port, Path dataFile) {
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            JsonObject data = new Gson().fromJson(reader, JsonObject.class);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            HouseServer house = new HouseServer(http, data);
            http.createContext("/", house::handle);
            http.start();
            return house;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The messaging token last sent for the account ("" when none), for tests to read the server's state. */
    public String firebaseToken(String username) {
        return texto(usuarioPorNome(username), "firebasetoken");
    }

    /** The stored coupon with the code (null when none), for tests to read what the app submitted. */
    public JsonObject cupom(String codigo) {
        return cupons.get(codigo);
    }

    public static void main(String[] args) {
        Path dataFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json");
        HouseServer house = start(Integer.parseInt(args[0]), dataFile);
        System.out.println(house.url());
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String[] p = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
            String route = ex.getRequestMethod() + " " + p[0] + (p.length > 1 ? "/" + p[1] : "");
            switch (route) {
                case "POST token": token(ex); break;
                case "GET permissoes/mobile": permissoes(ex); break;
                case "GET bancas/config-mobile": configMobile(ex); break;
                case "POST usuarios/update-firebasetoken": firebaseToken(ex); break;
                case "POST clientes/novo": novoCliente(ex); break;
                case "POST dados/campeonatos": campeonatos(ex); break;
                case "GET dados/jogos": if (p.length == 3) jogos(ex, p[2]); else notFound(ex); break;
                case "GET dados/mercados": if (p.length == 3) mercados(ex, p[2]); else notFound(ex); break;
                case "POST apostas/nova": novaAposta(ex); break;
                case "GET apostas/detalhes2": if (p.length == 4) detalhes(ex, p[2], p[3]); else notFound(ex); break;
                case "GET Content/update.json": update(ex); break;
                case "GET Content/pin_generator.pdf": send(ex, 200, "application/pdf", pdf(data.get("privacidade").getAsString())); break;
                default: notFound(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, message(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- accounts

    /** POST token, form grant_type=password, username, password, version. */
    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = form(body(ex));
        if (!"password".equals(form.get("grant_type"))) {
            sendJson(ex, 400, erro("unsupported_grant_type", "Tipo de autorização não suportado."));
            return;
        }
        JsonObject usuario = usuarioPorNome(form.get("username"));
        if (usuario == null || !usuario.get("senha").getAsString().equals(form.get("password"))) {
            sendJson(ex, 400, erro("invalid_grant", "Usuário ou senha incorretos."));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, usuario);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", 86399);
        o.addProperty("userName", usuario.get("username").getAsString());
        sendJson(ex, 200, o);
    }

    /** GET permissoes/mobile: the token's account as userInfo. */
    private void permissoes(HttpExchange ex) throws IOException {
        JsonObject usuario = autorizado(ex);
        if (usuario == null) return;
        JsonObject o = new JsonObject();
        o.addProperty("id", usuario.get("id").getAsString());
        o.addProperty("nome", usuario.get("nome").getAsString());
        o.addProperty("perfil", usuario.get("perfil").getAsString());
        o.addProperty("bancaId", usuario.get("bancaId").getAsString());
        if (usuario.has("limite_geral")) o.add("limite_geral", usuario.get("limite_geral"));
        if (usuario.has("limite_simples")) o.add("limite_simples", usuario.get("limite_simples"));
        sendJson(ex, 200, o);
    }

    /** GET bancas/config-mobile: the token account's house as bancaConfig. */
    private void configMobile(HttpExchange ex) throws IOException {
        JsonObject usuario = autorizado(ex);
        if (usuario == null) return;
        JsonObject banca = porId("bancas", "id", usuario.get("bancaId").getAsInt());
        if (banca == null) notFound(ex);
        else sendJson(ex, 200, banca);
    }

    /** POST usuarios/update-firebasetoken, mCliente body: the messaging token (telefone) of user ide. */
    private void firebaseToken(HttpExchange ex) throws IOException {
        JsonObject usuario = autorizado(ex);
        if (usuario == null) return;
        JsonObject cliente = gson.fromJson(body(ex), JsonObject.class);
        JsonObject alvo = null;
        for (JsonElement u : data.getAsJsonArray("usuarios")) {
            if (u.getAsJsonObject().get("id").getAsString().equals(texto(cliente, "ide"))) alvo = u.getAsJsonObject();
        }
        if (alvo == null) {
            sendJson(ex, 400, message("Usuário não encontrado."));
            return;
        }
        alvo.addProperty("firebasetoken", texto(cliente, "telefone"));
        send(ex, 200, null, new byte[0]);
    }

    /** POST clientes/novo, mCliente body (nome, username, senha, bancaid): a new client of that house. */
    private void novoCliente(HttpExchange ex) throws IOException {
        JsonObject cliente = gson.fromJson(body(ex), JsonObject.class);
        String username = texto(cliente, "username");
        String senha = texto(cliente, "senha");
        String nome = texto(cliente, "nome");
        if (username.isEmpty() || senha.isEmpty() || nome.isEmpty()) {
            sendJson(ex, 400, message("The request is invalid."));
            return;
        }
        int bancaId = cliente.has("bancaid") ? cliente.get("bancaid").getAsInt() : 0;
        if (porId("bancas", "id", bancaId) == null) {
            sendJson(ex, 404, message("Banca não encontrada."));
            return;
        }
        if (usuarioPorNome(username) != null) {
            JsonObject modelState = new JsonObject();
            JsonArray erros = new JsonArray();
            erros.add("Name " + username + " is already taken.");
            modelState.add("", erros);
            JsonObject o = message("The request is invalid.");
            o.add("ModelState", modelState);
            sendJson(ex, 400, o);
            return;
        }
        JsonArray usuarios = data.getAsJsonArray("usuarios");
        int id = 0;
        for (JsonElement u : usuarios) id = Math.max(id, u.getAsJsonObject().get("id").getAsInt());
        JsonObject novo = new JsonObject();
        novo.addProperty("id", String.valueOf(id + 1));
        novo.addProperty("username", username);
        novo.addProperty("senha", senha);
        novo.addProperty("nome", nome);
        novo.addProperty("perfil", "4");
        novo.addProperty("bancaId", bancaId);
        usuarios.add(novo);
        send(ex, 200, null, new byte[0]);
    }

    // ---------------------------------------------------------------- sports data

    /** POST dados/campeonatos, Filter body (nome = sport key): the sport's championships by country. */
    private void campeonatos(HttpExchange ex) throws IOException {
        if (autorizado(ex) == null) return;
        JsonObject filtro = gson.fromJson(body(ex), JsonObject.class);
        String esporte = texto(filtro, "nome");
        JsonElement desportoId = data.getAsJsonObject("esportes").get(esporte);
        if (desportoId == null) {
            sendJson(ex, 400, message("Desporto desconhecido: " + esporte));
            return;
        }
        JsonArray lista = new JsonArray();
        for (JsonElement pe : data.getAsJsonArray("paises")) {
            JsonObject pais = pe.getAsJsonObject();
            JsonArray body = new JsonArray();
            for (JsonElement ce : data.getAsJsonArray("campeonatos")) {
                JsonObject camp = ce.getAsJsonObject();
                if (!camp.get("esporte").getAsString().equals(esporte) || camp.get("paisid").getAsInt() != pais.get("id").getAsInt()) continue;
                JsonObject o = new JsonObject();
                o.add("id", camp.get("id"));
                o.add("name", camp.get("nome"));
                o.add("status", camp.get("status"));
                o.addProperty("link", linkCampeonato(camp));
                o.add("paisid", pais.get("id"));
                o.add("paisnome", pais.get("nome"));
                body.add(o);
            }
            if (body.size() == 0) continue;
            JsonObject grupo = new JsonObject();
            grupo.add("header", pais.get("nome"));
            grupo.add("logo", pais.get("logo"));
            grupo.add("body", body);
            lista.add(grupo);
        }
        JsonObject o = new JsonObject();
        o.add("lista", lista);
        sendJson(ex, 200, o);
    }

    /** GET dados/jogos/{link}: the championship's open matches, as one "Country - League" group. */
    private void jogos(HttpExchange ex, String link) throws IOException {
        if (autorizado(ex) == null) return;
        JsonObject camp = null;
        for (JsonElement ce : data.getAsJsonArray("campeonatos")) {
            if (linkCampeonato(ce.getAsJsonObject()).equals(link)) camp = ce.getAsJsonObject();
        }
        if (camp == null) {
            notFound(ex);
            return;
        }
        JsonObject pais = porId("paises", "id", camp.get("paisid").getAsInt());
        JsonArray body = new JsonArray();
        for (JsonElement je : data.getAsJsonArray("jogos")) {
            JsonObject jogo = je.getAsJsonObject();
            if (jogo.get("campeonatoid").getAsLong() != camp.get("id").getAsLong() || jogo.has("encerrado")) continue;
            JsonObject o = new JsonObject();
            o.add("nome", jogo.get("nome"));
            o.add("status", jogo.get("status"));
            o.add("inplay", jogo.get("inplay"));
            o.add("periodo", jogo.get("periodo"));
            o.addProperty("tempo", texto(jogo, "tempo"));
            o.addProperty("period", texto(jogo, "period"));
            o.addProperty("score", texto(jogo, "score"));
            o.addProperty("link", linkJogo(jogo));
            o.add("eventid", jogo.get("eventid"));
            o.add("paisid", pais.get("id"));
            o.add("paisnome", pais.get("nome"));
            o.add("campeonatoid", camp.get("id"));
            o.add("campeonatonome", camp.get("nome"));
            o.addProperty("casa_img1", texto(jogo, "casa_img1"));
            o.addProperty("fora_img1", texto(jogo, "fora_img1"));
            o.add("cotacao", jogo.get("cotacao").deepCopy());
            body.add(o);
        }
        JsonObject grupo = new JsonObject();
        grupo.addProperty("header", pais.get("nome").getAsString() + " - " + camp.get("nome").getAsString());
        grupo.add("logo", pais.get("logo"));
        grupo.add("body", body);
        JsonArray a = new JsonArray();
        a.add(grupo);
        sendJson(ex, 200, a);
    }

    /** GET dados/mercados/{link}: the match's markets, the match winner (8034) first. */
    private void mercados(HttpExchange ex, String link) throws IOException {
        if (autorizado(ex) == null) return;
        JsonObject jogo = null;
        for (JsonElement je : data.getAsJsonArray("jogos")) {
            if (linkJogo(je.getAsJsonObject()).equals(link)) jogo = je.getAsJsonObject();
        }
        if (jogo == null) {
            notFound(ex);
            return;
        }
        JsonArray a = new JsonArray();
        a.add(mercado("Vencedor do Encontro", "8034", jogo.getAsJsonArray("cotacao")));
        if (jogo.has("mercados")) {
            for (JsonElement me : jogo.getAsJsonArray("mercados")) {
                JsonObject m = me.getAsJsonObject();
                a.add(mercado(m.get("titulo").getAsString(), m.get("marketid").getAsString(), m.getAsJsonArray("cotacao")));
            }
        }
        sendJson(ex, 200, a);
    }

    private JsonObject mercado(String titulo, String marketid, JsonArray selecoes) {
        JsonArray cotacao = new JsonArray();
        for (JsonElement se : selecoes) {
            JsonObject s = se.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.add("selectionid", s.get("selectionid"));
            o.add("selectionname", s.get("selectionname"));
            o.add("valor", s.get("valor"));
            o.addProperty("novo_valor", s.has("novo_valor") ? s.get("novo_valor").getAsString() : "0");
            o.addProperty("status", !s.has("status") || s.get("status").getAsBoolean());
            cotacao.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("titulo", titulo);
        o.addProperty("marketid", marketid);
        o.addProperty("status", true);
        o.add("cotacao", cotacao);
        return o;
    }

    // ---------------------------------------------------------------- coupons

    /** POST apostas/nova, mCupons body: stores the coupon for the account's house under a new code. */
    private void novaAposta(HttpExchange ex) throws IOException {
        JsonObject usuario = autorizado(ex);
        if (usuario == null) return;
        JsonObject cupom = gson.fromJson(body(ex), JsonObject.class);
        if (cupom == null || !cupom.has("apostas") || cupom.getAsJsonArray("apostas").size() == 0) {
            sendJson(ex, 400, message("O bilhete não tem apostas."));
            return;
        }
        if (!cupom.has("valor") || cupom.get("valor").getAsDouble() <= 0) {
            sendJson(ex, 400, message("Informe o valor da aposta."));
            return;
        }
        String codigo;
        do {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            codigo = sb.toString();
        } while (cupons.containsKey(codigo));
        cupom.addProperty("id", nextCupomId++);
        cupom.addProperty("codigo", codigo);
        cupom.addProperty("banca", usuario.get("bancaId").getAsInt());
        cupom.addProperty("cliente", usuario.get("id").getAsInt());
        cupom.addProperty("clienteNome", usuario.get("nome").getAsString());
        cupom.addProperty("dtaposta", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        cupom.addProperty("pin", true);
        cupons.put(codigo, cupom);
        sendJson(ex, 200, cupom);
    }

    /**
     * GET apostas/detalhes2/{codigo}/{banca} (no token: a shared link opens it before login). Each
     * selection's status comes from the data's results (1 pending, 2 won, 3 lost, 4 cancelled); the
     * coupon's status is 2 when one is lost, else 0 while one is pending, else 3 when all are
     * cancelled, else 1 (won). Cancelled selections count at odds 1 in the odds and the return.
     */
    private void detalhes(HttpExchange ex, String codigo, String bancaId) throws IOException {
        JsonObject cupom = cupons.get(codigo);
        if (cupom == null || !cupom.get("banca").getAsString().equals(bancaId)) {
            sendJson(ex, 400, message("Cupom não encontrado."));
            return;
        }
        JsonObject resultados = data.getAsJsonObject("resultados");
        int vitoria = 0, derrota = 0, devolucao = 0, aguardando = 0;
        double cotacao = 1;
        JsonArray lista = new JsonArray();
        for (JsonElement ae : cupom.getAsJsonArray("apostas")) {
            JsonObject aposta = ae.getAsJsonObject();
            JsonElement r = resultados.get(aposta.get("selectionId").getAsString());
            String resultado = r == null ? "" : r.getAsString();
            int status;
            switch (resultado) {
                case "vitoria": status = 2; vitoria++; break;
                case "derrota": status = 3; derrota++; break;
                case "cancelado": status = 4; devolucao++; break;
                default: status = 1; aguardando++;
            }
            if (status != 4) cotacao *= aposta.get("cotacao").getAsDouble();
            JsonObject jogo = porId("jogos", "eventid", aposta.get("eventoId").getAsLong());
            JsonObject o = new JsonObject();
            o.addProperty("eventodatainicio", texto(aposta, "eventoDataInicio"));
            o.addProperty("eventonome", texto(aposta, "eventoNome"));
            o.addProperty("mercado", texto(aposta, "typeNome"));
            o.addProperty("selection", texto(aposta, "selectionNome"));
            o.addProperty("casa", jogo == null || texto(jogo, "casa_img1").isEmpty() ? "x" : texto(jogo, "casa_img1"));
            o.addProperty("fora", jogo == null || texto(jogo, "fora_img1").isEmpty() ? "x" : texto(jogo, "fora_img1"));
            o.addProperty("status", status);
            lista.add(o);
        }
        int total = lista.size();
        String status = derrota > 0 ? "2" : aguardando > 0 ? "0" : devolucao == total ? "3" : "1";
        JsonObject banca = porId("bancas", "id", cupom.get("banca").getAsInt());
        double valor = cupom.get("valor").getAsDouble();
        cotacao = Math.min(cotacao, banca.get("cotacao_max_cupom").getAsDouble());
        double retorno = Math.min(cotacao * valor, banca.get("premio_max_cupom").getAsDouble());

        JsonObject resumo = new JsonObject();
        resumo.addProperty("vitoria", vitoria);
        resumo.addProperty("derrota", derrota);
        resumo.addProperty("devolucao", devolucao);
        resumo.addProperty("total", total);
        resumo.addProperty("aguardando", aguardando);
        resumo.addProperty("status", status);
        resumo.addProperty("possivel_retorno", String.format(Locale.US, "%.2f", retorno));
        resumo.addProperty("data_aposta", cupom.get("dtaposta").getAsString());
        resumo.addProperty("valor_apostado", String.format(Locale.US, "%.2f", valor));
        resumo.addProperty("cotacao", String.format(Locale.US, "%.2f", cotacao));
        JsonArray cupomValue = new JsonArray();
        cupomValue.add(resumo);
        JsonObject o = new JsonObject();
        o.add("lista", lista);
        o.add("cupom_value", cupomValue);
        sendJson(ex, 200, o);
    }

    // ---------------------------------------------------------------- content

    /** GET Content/update.json: the latest version and where to download it. */
    private void update(HttpExchange ex) throws IOException {
        JsonObject o = data.getAsJsonObject("update").deepCopy();
        o.addProperty("url", url() + "/Content/pin_generator.apk");
        sendJson(ex, 200, o);
    }

    /** A one-page PDF showing the given (Latin-1) text. */
    private static byte[] pdf(String texto) {
        String stream = "BT /F1 12 Tf 72 720 Td (" + texto.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objs.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int inicioXref = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(inicioXref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- data look-ups

    private JsonObject usuarioPorNome(String username) {
        for (JsonElement u : data.getAsJsonArray("usuarios")) {
            if (u.getAsJsonObject().get("username").getAsString().equalsIgnoreCase(username)) return u.getAsJsonObject();
        }
        return null;
    }

    /** The entry of the data file's list whose field holds the id, or null. */
    private JsonObject porId(String lista, String campo, long id) {
        for (JsonElement e : data.getAsJsonArray(lista)) {
            if (e.getAsJsonObject().get(campo).getAsLong() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** "camp-<desportoid>-<id>": UserList takes the second part as the sport and the third as the id. */
    private String linkCampeonato(JsonObject camp) {
        return "camp-" + data.getAsJsonObject("esportes").get(camp.get("esporte").getAsString()).getAsString() + "-" + camp.get("id").getAsString();
    }

    private String linkJogo(JsonObject jogo) {
        JsonObject camp = porId("campeonatos", "id", jogo.get("campeonatoid").getAsLong());
        return "jogo-" + data.getAsJsonObject("esportes").get(camp.get("esporte").getAsString()).getAsString() + "-" + jogo.get("eventid").getAsString();
    }

    // ---------------------------------------------------------------- http helpers

    /** The account of the request's "Authorization: Bearer <token>", or null after answering 401. */
    private JsonObject autorizado(HttpExchange ex) throws IOException {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        JsonObject usuario = h == null ? null : tokens.get(h.startsWith("Bearer ") ? h.substring(7).trim() : h.trim());
        if (usuario == null) sendJson(ex, 401, message("Authorization has been denied for this request."));
        return usuario;
    }

    private static String texto(JsonObject o, String campo) {
        JsonElement e = o == null ? null : o.get(campo);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", text);
        return o;
    }

    private static JsonObject erro(String error, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("error_description", description);
        return o;
    }

    private static String body(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String par : body.split("&")) {
            int i = par.indexOf('=');
            if (i > 0) form.put(URLDecoder.decode(par.substring(0, i), "UTF-8"), URLDecoder.decode(par.substring(i + 1), "UTF-8"));
        }
        return form;
    }

    private void notFound(HttpExchange ex) throws IOException {
        sendJson(ex, 404, message("No HTTP resource was found that matches the request URI."));
    }

    private void sendJson(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
