package fi.dallatra.ape.standin;

/*
 * Stand-in for the app's HTTPS servers, on port 443 with the certificate of the stand-in CA
 * (host names through stubs/servers/hosts):
 * - the REST API (https://taxiserver.example) that org.openapitools.client.api calls: the vehicle
 *   token (a JWT), driver shift travel and checklists, availability, municipal card and order
 *   amounts (data/rest.json);
 * - the intranet pages: getVersion.php and getCarConf.php (intra.vendor.example, data/fleet.json),
 *   the limo extras (public.partner.example), the company master data, drivers and cars with their
 *   edits, the cities and the new-company form (intra.example, registry.example,
 *   registry.service.example; data/intranet.json);
 * - the payment terminal report (paycard.example).
 * It keeps every request (requests()) and what it was sent, and answers from it.
 */

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

public class WebServer {

    /** One request as received. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;
        public final String body;
        public final Map<String, String> headers;
        public int status;

        Request(String method, String host, String path, Map<String, String> params, String body, Map<String, String> headers) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
            this.body = body;
            this.headers = Collections.unmodifiableMap(headers);
        }

        @Override
        public String toString() {
            return method + " https://" + host + path + " " + params + " " + body + " -> " + status;
        }
    }

    private static final byte[] JWT_KEY = "standin-jwt-signing-key".getBytes(StandardCharsets.UTF_8);

    private final SSLContext sslContext;
    private final int port;
    private HttpsServer server;
    private ExecutorService executor;
    private Thread keeper;
    private final JsonObject fleet;
    private final JsonObject rest;
    private final JsonObject intranet;
    private final List<Request> requests = new ArrayList<Request>();
    private final List<JsonObject> applications = new ArrayList<JsonObject>();
    private int nextId = 1000;

    WebServer(SSLContext sslContext, int port) throws IOException {
        this.sslContext = sslContext;
        this.port = port;
        fleet = JsonParser.parseString(StandInUtil.readData("fleet.json")).getAsJsonObject();
        rest = JsonParser.parseString(StandInUtil.readData("rest.json")).getAsJsonObject();
        intranet = JsonParser.parseString(StandInUtil.readData("intranet.json")).getAsJsonObject();
    }

    synchronized void start() throws IOException {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-web-worker");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
        final HttpsServer running = server;
        final ExecutorService runningExecutor = executor;
        // Owns the server: interrupting it (stop, or a StandIns of another class loader) stops it.
        keeper = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                running.stop(0);
                runningExecutor.shutdownNow();
            }
        }, StandIns.WEB_THREAD);
        keeper.setDaemon(true);
        keeper.start();
    }

    synchronized void stop() {
        if (keeper != null) {
            keeper.interrupt();
            try {
                keeper.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            keeper = null;
        }
    }

    // ---------------------------------------------------------------- test API

    public synchronized List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    /** The car settings getCarConf.php answers for the car id ("*": any other car); changeable. */
    public synchronized JsonObject carConf(String carId) {
        JsonObject all = fleet.getAsJsonObject("carConf");
        if (!all.has(carId))
            all.add(carId, all.getAsJsonObject("*").deepCopy());
        return all.getAsJsonObject(carId);
    }

    /** The company of a master code: contact, tokens, drivers, cars, carTokens (changed by edits). */
    public synchronized JsonObject company(String masterCode) {
        return intranet.getAsJsonObject("companies").getAsJsonObject(masterCode);
    }

    /** The limo extras of an order (getOrderExtraPar.php), changed by updateOrderExtraPar.php. */
    public synchronized JsonObject extraPar(String orderId) {
        return intranet.getAsJsonObject("extraPar").getAsJsonObject(orderId);
    }

    /** New-company forms received (tallenna_hakemus.php). */
    public synchronized List<JsonObject> applications() {
        return new ArrayList<JsonObject>(applications);
    }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        Request request;
        String answer;
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded"))
                parseForm(body, params);
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
                headers.put(h.getKey().toLowerCase(), String.join(",", h.getValue()));
            String host = headers.containsKey("host") ? headers.get("host").replaceAll(":\\d+$", "") : "";
            request = new Request(ex.getRequestMethod(), host, ex.getRequestURI().getPath(), params, body, headers);
        } catch (RuntimeException e) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        Object[] result;
        synchronized (this) {
            try {
                result = answer(request);
            } catch (RuntimeException e) {
                result = new Object[]{500, "{\"error\":\"" + e + "\"}"};
            }
            request.status = (Integer) result[0];
            requests.add(request);
        }
        status = (Integer) result[0];
        answer = (String) result[1];
        if (result.length > 2)
            contentType = (String) result[2];
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
        ex.close();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static Object[] ok(String json) {
        return new Object[]{200, json};
    }

    private static Object[] status(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return new Object[]{status, error.toString()};
    }

    /** Status and body for a request; runs under the lock. */
    private Object[] answer(Request r) {
        String path = r.path;
        // ---- REST API
        if (path.equals("/vehicle/authentication/alternate"))
            return token(r);
        if (path.startsWith("/driverShift/") || path.equals("/vehicle/postNextEstimatedAvailability")
                || path.startsWith("/municipal")) {
            if (!validToken(r.headers.get("api_key")))
                return status(401, "api_key missing or not valid");
            if (path.equals("/driverShift/checklist")) {
                JsonObject lists = rest.getAsJsonObject("checklists");
                String type = r.params.get("type");
                return type != null && lists.has(type) ? ok(lists.get(type).toString()) : status(404, "no checklist " + type);
            }
            if (path.matches("/driverShift/\\d+/checklist") && r.method.equals("POST")) {
                JsonObject list = JsonParser.parseString(r.body).getAsJsonObject();
                list.addProperty("driverShiftId", Integer.valueOf(path.split("/")[2]));
                return ok(list.toString());
            }
            if (path.matches("/driverShift/\\d+/travel") && r.method.equals("POST"))
                return ok("{\"items\":[]}");
            if (path.equals("/vehicle/postNextEstimatedAvailability") && r.method.equals("POST"))
                return ok("{\"success\":true}");
            if (path.equals("/municipalCardNumberAPE") || path.equals("/municipalOrderAmountForAPE")) {
                JsonObject table = rest.getAsJsonObject(path.equals("/municipalCardNumberAPE") ? "municipalCards" : "municipalOrderAmounts");
                String customer = r.params.get("customerId");
                return customer != null && table.has(customer) ? ok(table.get(customer).toString()) : status(404, "unknown customer");
            }
            return status(404, "no such operation");
        }
        // ---- intranet pages
        if (path.equals("/ajax/androidAPE/getVersion.php")) {
            JsonObject v = fleet.getAsJsonObject("latestVersion");
            return ok("[{\"version_code\":" + v.get("code") + ",\"version_name\":" + v.get("name") + "}]");
        }
        if (path.equals("/ajax/androidAPE/getCarConf.php")) {
            JsonArray result = new JsonArray();
            JsonObject all = fleet.getAsJsonObject("carConf");
            String carId = r.params.get("car_id");
            result.add(carId != null && all.has(carId) ? all.get(carId) : all.get("*"));
            return ok(result.toString());
        }
        if (path.equals("/ajax/Kyydinvalitys/getOrderExtraPar.php")) {
            JsonObject extra = intranet.getAsJsonObject("extraPar");
            String order = r.params.get("order_id");
            return ok(order != null && extra.has(order) ? "[" + extra.get(order) + "]" : "[]");
        }
        if (path.equals("/ajax/Kyydinvalitys/updateOrderExtraPar.php")) {
            JsonObject extra = intranet.getAsJsonObject("extraPar");
            String order = r.params.get("order_id");
            if (order == null || !extra.has(order))
                return ok("[{\"result\":0}]");
            JsonObject par = extra.getAsJsonObject(order);
            par.addProperty("driven_hours", r.params.get("tds_extraPar_hours"));
            par.addProperty("driven_kilometers", r.params.get("tds_extraPar_kilometers"));
            return ok("[{\"result\":1}]");
        }
        if (path.startsWith("/intra/ajax/kunta/"))
            return kunta(path.substring("/intra/ajax/kunta/".length()), r);
        if (path.startsWith("/paycardservice"))
            return new Object[]{200, "OK", "text/plain; charset=utf-8"};
        return status(404, "no page " + path);
    }

    // ---- REST token

    private Object[] token(Request r) {
        JsonObject login;
        try {
            login = JsonParser.parseString(r.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return status(400, "body is no JSON object");
        }
        String user = string(login, "username");
        String pin = string(login, "pin");
        String reg = string(login, "regNumber");
        if (!fleet.get("clientSecret").getAsString().equals(string(login, "secret")))
            return status(401, "wrong secret");
        JsonObject driver = find(fleet.getAsJsonArray("drivers"), "id", user);
        JsonObject car = find(fleet.getAsJsonArray("cars"), "reg", reg);
        if (driver == null || !driver.get("pin").getAsString().equals(pin) || car == null)
            return status(401, "unknown driver, PIN or car");
        long now = System.currentTimeMillis() / 1000;
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", user);
        payload.addProperty("regNumber", car.get("reg").getAsString());
        payload.addProperty("vehicleId", car.get("carId").getAsInt());
        payload.addProperty("iat", now);
        payload.addProperty("exp", now + rest.get("tokenHours").getAsLong() * 3600);
        JsonObject answer = new JsonObject();
        answer.addProperty("jwt", jwt(payload));
        return ok(answer.toString());
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array)
            if (e.getAsJsonObject().get(key).getAsString().equals(value))
                return e.getAsJsonObject();
        return null;
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String sign(String headerAndPayload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(JWT_KEY, "HmacSHA256"));
            return base64Url(mac.doFinal(headerAndPayload.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JWT (HS256): header.payload.signature, base64url. */
    static String jwt(JsonObject payload) {
        String head = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64Url(payload.toString().getBytes(StandardCharsets.UTF_8));
        return head + "." + sign(head);
    }

    /** A token this server issued and that has not expired. */
    private static boolean validToken(String token) {
        if (token == null)
            return false;
        String[] parts = token.trim().split("\\.");
        if (parts.length != 3 || !sign(parts[0] + "." + parts[1]).equals(parts[2]))
            return false;
        JsonObject payload = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return payload.get("exp").getAsLong() > System.currentTimeMillis() / 1000;
    }

    // ---- "kunta" pages: every request carries json=[{...}] in the query

    private Object[] kunta(String page, Request r) {
        JsonArray json = new JsonArray();
        if (r.params.containsKey("json"))
            json = JsonParser.parseString(r.params.get("json")).getAsJsonArray();
        JsonObject first = json.size() > 0 ? json.get(0).getAsJsonObject() : new JsonObject();
        if (page.equals("hae_kuntatiedot.php"))
            return ok(intranet.get("cities").toString());
        if (page.equals("tallenna_hakemus.php")) {
            applications.add(first);
            return ok("[]");
        }
        JsonObject company = intranet.getAsJsonObject("companies").getAsJsonObject(string(first, "master"));
        switch (page) {
            case "hae_mastertiedot.php": {
                if (company == null)
                    return ok("[]");
                JsonArray answer = new JsonArray();
                answer.add(company.get("contact"));
                answer.add(company.get("tokens"));
                return ok(answer.toString());
            }
            case "hae_kuljettajat.php":
                return ok(company == null ? "[]" : company.get("drivers").toString());
            case "hae_kalusto.php": {
                JsonObject answer = new JsonObject();
                answer.add("kalusto", company == null ? new JsonArray() : company.get("cars"));
                answer.add("tokens", company == null ? new JsonArray() : company.get("carTokens"));
                return ok(answer.toString());
            }
            case "kasittele_yhteyshenkilo.php": {
                if (company == null)
                    return status(404, "unknown master code");
                JsonObject contact = company.getAsJsonObject("contact");
                for (String key : new String[]{"yh_etunimi", "yh_sukunimi", "yh_puhelin"})
                    contact.addProperty(key, string(first, key));
                return ok("[]");
            }
            case "kasittele_kuljettaja.php": {
                if (company == null)
                    return status(404, "unknown master code");
                JsonObject driver = edited(company.getAsJsonArray("drivers"), "henkiloId", string(first, "henkiloId"));
                driver.addProperty("etunimi", string(first, "kul_forename"));
                driver.addProperty("sukunimi", string(first, "kul_surename"));
                driver.addProperty("puhelin", string(first, "kul_phone_number"));
                driver.addProperty("email", string(first, "kul_email"));
                if (!driver.has("kayttajaTunnus")) {
                    driver.addProperty("kayttajaTunnus", "K" + driver.get("henkiloId").getAsString());
                    driver.addProperty("salasana", "0000");
                }
                return ok("[]");
            }
            case "kasittele_kalusto.php": {
                if (company == null)
                    return status(404, "unknown master code");
                JsonObject car = edited(company.getAsJsonArray("cars"), "autoId", string(first, "autoId"));
                car.addProperty("rekisterinumero", string(first, "car_rek"));
                car.addProperty("autoTyyppiId", string(first, "car_type"));
                car.addProperty("pax", string(first, "car_pax"));
                car.addProperty("ptuoliMaara", string(first, "car_whelnum"));
                car.addProperty("ptuoliKanssaIhmisia", string(first, "car_whelcustnum"));
                car.addProperty("puhelinnumero", string(first, "car_phone"));
                if (!car.has("pin"))
                    car.addProperty("pin", "0000");
                // the car's tokens: {"rekkari": reg, token: token, …}
                JsonArray carTokens = company.getAsJsonArray("carTokens");
                for (int i = carTokens.size() - 1; i >= 0; i--)
                    if (string(carTokens.get(i).getAsJsonObject(), "rekkari").equals(string(first, "car_rek")))
                        carTokens.remove(i);
                JsonObject tokens = new JsonObject();
                tokens.addProperty("rekkari", string(first, "car_rek"));
                for (int i = 1; i < json.size(); i++)
                    for (Map.Entry<String, JsonElement> t : json.get(i).getAsJsonObject().entrySet())
                        tokens.addProperty(t.getValue().getAsString(), t.getValue().getAsString());
                carTokens.add(tokens);
                return ok("[]");
            }
            default:
                return status(404, "no page " + page);
        }
    }

    /** The entry with this id, or a new one (id "0") with a fresh id. */
    private JsonObject edited(JsonArray list, String idKey, String id) {
        for (JsonElement e : list)
            if (string(e.getAsJsonObject(), idKey).equals(id))
                return e.getAsJsonObject();
        JsonObject added = new JsonObject();
        added.addProperty(idKey, String.valueOf(++nextId));
        list.add(added);
        return added;
    }
}
