// Stand-in for the mediation server that the plugin talks to (app init, ad units, ads requests,
// waterfall and delivery reports). It is not the real server: a small HTTP server on this machine
// that answers from a JSON config of apps given at start, and keeps every request it receives.
package mediationserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Config: {"apps": {"appId": {"init": {app init answer}, "ab_tests": [{"ab_test_id": ..,
 * "ab_test_group_app_id": ..}], "ad_units": [{"id": .., "ad_type": ..}], "waterfalls": {"adUnitId":
 * [waterfall items without ids]}}}}.
 */
public class MediationServer
{
    /** One request as the server received it. Header names are lower case. */
    public static class Received
    {
        public final String path;
        public final Map<String, String> headers;
        public final JsonObject body;

        Received(String path, Map<String, String> headers, JsonObject body)
        {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    private final JsonObject apps;
    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();
    private final Set<String> issuedAdsRequestIds = ConcurrentHashMap.newKeySet();
    private final AtomicInteger waterfallItemCount = new AtomicInteger();

    public MediationServer(String configJson, int port) throws IOException
    {
        apps = JsonParser.parseString(configJson).getAsJsonObject().getAsJsonObject("apps");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::Handle);
        server.start();
    }

    /** The base address to give UtilityClass.SetServerUrl. */
    public String Url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void Stop()
    {
        server.stop(0);
    }

    /** The requests received on paths that start with the prefix, oldest first. */
    public synchronized List<Received> Received(String pathPrefix)
    {
        List<Received> matching = new ArrayList<>();
        for (Received request : received)
        {
            if (request.path.startsWith(pathPrefix)) { matching.add(request); }
        }
        return matching;
    }

    private void Handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        JsonObject body = bytes.length == 0 ? null : JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();

        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet())
        {
            headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }

        synchronized (this)
        {
            received.add(new Received(path, headers, body));
        }

        JsonElement answer;
        String[] parts = path.split("/");
        try
        {
            answer = Answer(exchange.getRequestMethod(), path, parts, body);
        }
        catch (IllegalArgumentException refused)
        {
            Send(exchange, 400, "{\"error\":\"" + refused.getMessage() + "\"}");
            return;
        }

        if (answer == null)
        {
            Send(exchange, 404, "{\"error\":\"not found\"}");
            return;
        }
        Send(exchange, 200, new Gson().toJson(answer));
    }

    private JsonElement Answer(String method, String path, String[] parts, JsonObject body)
    {
        if (method.equals("POST") && parts.length == 5 && path.startsWith("ads/config/app/") && parts[4].equals("init"))
        {
            return AppInit(App(parts[3]), body);
        }
        if (method.equals("GET") && parts.length == 5 && path.startsWith("ads/config/app/") && parts[4].equals("ad-units"))
        {
            JsonObject adUnits = new JsonObject();
            adUnits.add("ad_units", App(parts[3]).getAsJsonArray("ad_units"));
            return adUnits;
        }
        if (method.equals("POST") && path.equals("ads/ads-request/"))
        {
            return Waterfall(App(body.get("app_id").getAsString()), body.get("ad_unit_id").getAsString());
        }
        if (method.equals("POST") && (path.equals("ads/waterfall-report/") || path.equals("ads/delivery-report/")))
        {
            String adsRequestId = body.get("ads_request_id").getAsString();
            if (!issuedAdsRequestIds.contains(adsRequestId))
            {
                throw new IllegalArgumentException("unknown ads_request_id " + adsRequestId);
            }
            return new JsonObject();
        }
        return null;
    }

    private JsonObject App(String appId)
    {
        if (!apps.has(appId)) { throw new IllegalArgumentException("unknown app " + appId); }
        return apps.getAsJsonObject(appId);
    }

    /**
     * Answers with the app's init data and its A/B test: the one the user sent, which the app must
     * hold, or else the app's first.
     */
    private JsonObject AppInit(JsonObject app, JsonObject body)
    {
        String sentAbTestId = body.getAsJsonObject("user").get("ab_test_id").getAsString();
        JsonArray abTests = app.has("ab_tests") ? app.getAsJsonArray("ab_tests") : new JsonArray();

        JsonObject abTest = null;
        for (JsonElement candidate : abTests)
        {
            if (sentAbTestId.isEmpty() || candidate.getAsJsonObject().get("ab_test_id").getAsString().equals(sentAbTestId))
            {
                abTest = candidate.getAsJsonObject();
                break;
            }
        }
        if (abTest == null && !sentAbTestId.isEmpty())
        {
            throw new IllegalArgumentException("unknown ab_test_id " + sentAbTestId);
        }

        JsonObject answer = app.getAsJsonObject("init").deepCopy();
        if (abTest != null)
        {
            answer.add("ab_test_id", abTest.get("ab_test_id"));
            answer.add("ab_test_group_app_id", abTest.get("ab_test_group_app_id"));
        }
        return answer;
    }

    /**
     * A new ads request id and the ad unit's configured items, highest price first, each under a
     * new id; a bid item carries its bid (its price and a markup). The checksum is taken over the
     * items as configured, so it changes only when the configuration does.
     */
    private JsonObject Waterfall(JsonObject app, String adUnitId)
    {
        JsonObject waterfalls = app.getAsJsonObject("waterfalls");
        if (waterfalls == null || !waterfalls.has(adUnitId)) { throw new IllegalArgumentException("unknown ad unit " + adUnitId); }

        List<JsonObject> items = new ArrayList<>();
        for (JsonElement configured : waterfalls.getAsJsonArray(adUnitId))
        {
            items.add(configured.getAsJsonObject().deepCopy());
        }
        String checksum = Sha1(items.toString());
        items.sort(Comparator.comparingDouble((JsonObject item) -> item.get("price").getAsDouble()).reversed());

        JsonArray waterfall = new JsonArray();
        for (JsonObject item : items)
        {
            String id = "wf-" + waterfallItemCount.incrementAndGet();
            item.addProperty("id", id);
            if (item.get("type").getAsString().equals("bid"))
            {
                JsonObject bid = new JsonObject();
                bid.addProperty("id", "bid-" + id);
                bid.add("price", item.get("price"));
                bid.addProperty("adm", "<markup of " + id + ">");
                item.add("bid", bid);
            }
            waterfall.add(item);
        }

        String adsRequestId = UUID.randomUUID().toString();
        issuedAdsRequestIds.add(adsRequestId);

        JsonObject answer = new JsonObject();
        answer.addProperty("ads_request_id", adsRequestId);
        answer.addProperty("waterfall_checksum", checksum);
        answer.add("waterfall", waterfall);
        return answer;
    }

    private static String Sha1(String text)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) { hex.append(String.format("%02x", b)); }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException exception)
        {
            throw new IllegalStateException(exception);
        }
    }

    private static void Send(HttpExchange exchange, int status, String json) throws IOException
    {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream output = exchange.getResponseBody())
        {
            output.write(bytes);
        }
    }
}
