/*
 * A stand-in for the game's server, which is not rebuilt here: HTTPS on localhost (MockWebServer)
 * answering every path of the SDK's UrlPath from state it keeps in memory (accounts, bindings,
 * session tokens, transfer codes, an item catalogue, game orders, checked purchases, subscriptions),
 * and /ip, the client-IP echo.
 */
package com.zenlatix.gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenlatix.wabouserpayment.ServerCall;
import com.zenlatix.wabouserpayment.UrlPath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Serves the SDK's calls from in-memory maps: start() makes the shared certificate once, installs
 * a trust store holding only it, seeds three catalogue items and routes every request to answer().
 * answer() parses the JSON body, resolves the session token header, and answers sessionless paths
 * before requiring a known token for the rest. Logins find or create accounts by binding string
 * and issue tokens, and orders move from created to paid to consumed. answer() is synchronized, so
 * the server's threads update the maps one at a time.
 */
public class GameServer {
    /** One certificate a JVM: the default trust store is read once. */
    private static HeldCertificate certificate;

    /**
     * Bindings hold the exact strings built by binding(), and lookups compare them whole, so a
     * login reaches an existing account only when its params JSON serializes to the same text, key
     * order included.
     */
    public static class Account {
        public long gameAccountId;
        public String gameName;
        /** login type + ":" + its params JSON */
        public List<String> bindings = new ArrayList<>();
        /**
         * Null until a code is generated; generating again replaces it, and a successful transfer
         * bind clears it, so each code works once.
         */
        public String transferCode;
    }

    /**
     * Made by the payment-params call in state created, moved to paid by checkPurchase and to
     * consumed by the consume call.
     */
    public static class Order {
        public long gameOrderId;
        public long gameAccountId;
        public String itemId;
        public String cpOrderId;
        /** created, paid or consumed */
        public String state = "created";
    }

    public final MockWebServer server = new MockWebServer();
    public final Map<Long, Account> accounts = new HashMap<>();
    /**
     * Every login adds a new token and none is ever removed, so each token issued stays valid for
     * the server's lifetime.
     */
    public final Map<String, Account> tokens = new HashMap<>();
    public final Map<Long, Order> orders = new HashMap<>();
    public final List<JsonObject> subscriptions = new ArrayList<>();
    public final JsonArray items = new JsonArray();
    private long nextAccountId = 10001;
    private long nextOrderId = 5000001;
    private final Gson gson = new Gson();

    public static synchronized GameServer start() throws Exception {
        // Created only on the first start in the JVM; later servers reuse it, so the trust store
        // written here keeps matching.
        if (certificate == null) {
            certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("localhost", certificate.certificate());
            File file = File.createTempFile("gameserver", ".p12");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                trust.store(out, "changeit".toCharArray());
            }
            // Points the default JSSE trust store at a file holding only this certificate, so
            // clients using default trust in this JVM accept the localhost server.
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        final GameServer gameServer = new GameServer();
        // Only paid orders of consume-type items are returned by the unconsumed-items call.
        gameServer.addItem("gold_100", 0.99, "consume");
        gameServer.addItem("no_ads", 2.99, "unconsume");
        gameServer.addItem("vip_month", 4.99, "subscription");
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder().heldCertificate(certificate).build();
        gameServer.server.useHttps(serverCertificates.sslSocketFactory(), false);
        gameServer.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return gameServer.answer(request);
            }
        });
        gameServer.server.start(InetAddress.getByName("localhost"), 0);
        return gameServer;
    }

    /** A catalogue item; its Google Play product id is the item id + "_google". */
    private void addItem(String itemId, double price, String itemType) {
        JsonObject item = new JsonObject();
        item.addProperty("itemId", itemId);
        item.addProperty("price", price);
        item.addProperty("currency", "USD");
        item.addProperty("itemType", itemType);
        JsonObject methods = new JsonObject();
        methods.addProperty("GOOGLE", itemId + "_google");
        item.add("methodItemMap", methods);
        items.add(item);
    }

    public String hostAndPort() {
        return "localhost:" + server.getPort();
    }

    public String ipUrl() {
        return server.url("/ip").toString();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        // Checked before the body is parsed: every other path needs a JSON object body, and an
        // empty body makes getAsJsonObject throw.
        if ("/ip".equals(request.getPath())) {
            return new MockResponse().setBody(InetAddress.getLoopbackAddress().getHostAddress() + "\n");
        }
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        // A missing header becomes the string "null", which matches no issued UUID token, so
        // account is null.
        Account account = tokens.get(String.valueOf(request.getHeader(ServerCall.HEADER_TOKEN)));
        String deviceId = request.getHeader(ServerCall.HEADER_DEVICE_ID);
        // Paths in this switch answer without a session; any other path falls through to the token
        // check.
        switch (request.getPath()) {
            case UrlPath.LOGIN_PATH:
                return login(body);
            case UrlPath.SHOPITEMS_PATH: {
                JsonObject data = new JsonObject();
                data.add("items", items);
                return ok(data);
            }
            case UrlPath.GOOGLE_CHECK_PATH:
            case UrlPath.GOOGLE_SUB_CHECK_PATH:
                return checkPurchase(body, request.getPath().equals(UrlPath.GOOGLE_SUB_CHECK_PATH));
            case UrlPath.GOOGLE_QUERY_SUB_PATH: {
                // Matches kept subscriptions regardless of caller; ids compare as JSON elements,
                // so they must be sent as strings like the stored ones, and a purchase checked
                // twice is listed twice.
                JsonArray wanted = body.getAsJsonArray("originalTransactionIds");
                JsonArray found = new JsonArray();
                for (JsonObject sub : subscriptions) {
                    if (wanted.contains(sub.get("originalTransactionId"))) {
                        found.add(sub);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("subscriptionItems", found);
                return ok(data);
            }
            case UrlPath.CONSUME_ITEM_PATH: {
                Order order = orders.get(body.get("gameOrderId").getAsLong());
                // consuming twice answers as the first time did
                if (order == null || order.state.equals("created")) {
                    return fail(2004, "order not paid");
                }
                order.state = "consumed";
                return ok(idObject("gameOrderId", order.gameOrderId));
            }
        }
        // Every remaining path, unknown ones included, needs a token issued by login; otherwise
        // code 1001 comes back before any path is checked.
        if (account == null) {
            return fail(1001, "token invalid");
        }
        switch (request.getPath()) {
            case UrlPath.AUTH_PATH: {
                JsonObject data = idObject("gameAccountId", account.gameAccountId);
                data.addProperty("gameId", account.gameName);
                return ok(data);
            }
            case UrlPath.INFO_PATH:
                return ok(userInfo(account));
            case UrlPath.BIND_PATH: {
                String binding = binding(body);
                Account owner = findByBinding(binding);
                // A binding already on this account is not added again; one held by another
                // account is refused with 1002.
                if (owner != null && owner != account) {
                    return fail(1002, "bound to another account");
                }
                if (owner == null) {
                    account.bindings.add(binding);
                }
                return ok(userInfo(account));
            }
            case UrlPath.UNBIND_PATH: {
                // The trailing colon keeps the prefix exact: loginType GOOGLE removes every
                // GOOGLE:... binding but not one whose type merely starts with GOOGLE.
                String prefix = body.get("loginType").getAsString() + ":";
                account.bindings.removeIf(b -> b.startsWith(prefix));
                return ok(userInfo(account));
            }
            case UrlPath.GENERATE_TRANSFER_CODE_PATH:
                // The first eight characters of a random UUID come before its first hyphen, so the
                // code is eight uppercase hex digits; data is the bare string, not an object.
                account.transferCode = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                return ok(gson.toJsonTree(account.transferCode));
            case UrlPath.GET_BIND_TRANSFER_CODE_PATH: {
                JsonObject data = new JsonObject();
                data.addProperty("transferCode", account.transferCode);
                return ok(data);
            }
            case UrlPath.BIND_TRANSFER_CODE_PATH: {
                String code = body.get("transferCode").getAsString();
                for (Account target : accounts.values()) {
                    if (code.equals(target.transferCode)) {
                        // this device now logs in to the code's account
                        JsonObject params = new JsonObject();
                        params.addProperty("deviceId", deviceId);
                        // Matches login's binding only if the client's DEVICE login sends params
                        // as exactly {"deviceId": id}; a missing device id header gives a null
                        // deviceId here.
                        String device = "DEVICE:" + params;
                        // Removing it from every account first keeps the device bound to one
                        // account; the caller's account loses only this binding.
                        for (Account other : accounts.values()) {
                            other.bindings.remove(device);
                        }
                        target.bindings.add(device);
                        target.transferCode = null;
                        return ok(idObject("gameAccountId", target.gameAccountId));
                    }
                }
                return fail(1003, "transfer code not found");
            }
            case UrlPath.PAYMENTPARAMS_PATH: {
                String itemId = body.get("itemId").getAsString();
                if (findItem(itemId) == null) {
                    return fail(2001, "item not found");
                }
                Order order = new Order();
                order.gameOrderId = nextOrderId++;
                order.gameAccountId = account.gameAccountId;
                order.itemId = itemId;
                // cpOrderId is optional and stored as an empty string when absent; each call
                // creates a new order, even for the same item.
                order.cpOrderId = body.has("cpOrderId") ? body.get("cpOrderId").getAsString() : "";
                orders.put(order.gameOrderId, order);
                return ok(idObject("gameOrderId", order.gameOrderId));
            }
            case UrlPath.GET_UNCONSUME_PATH: {
                JsonArray unconsumed = new JsonArray();
                for (Order order : orders.values()) {
                    // Only the caller's paid orders whose catalogue item type is consume are
                    // listed; unconsume and subscription items never appear.
                    if (order.gameAccountId == account.gameAccountId && order.state.equals("paid")
                            && "consume".equals(findItem(order.itemId).get("itemType").getAsString())) {
                        unconsumed.add(gson.toJsonTree(order));
                    }
                }
                JsonObject data = new JsonObject();
                data.add("unconsumeItems", unconsumed);
                return ok(data);
            }
        }
        // A valid token with an unknown path gets a bare 404 with no JSON envelope.
        return new MockResponse().setResponseCode(404);
    }

    private MockResponse login(JsonObject body) {
        String binding = binding(body);
        // An existing binding reuses its account and ignores gameName; either way a fresh token is
        // issued and earlier ones stay valid.
        Account account = findByBinding(binding);
        boolean isNew = account == null;
        if (isNew) {
            account = new Account();
            account.gameAccountId = nextAccountId++;
            account.gameName = body.get("gameName").getAsString();
            account.bindings.add(binding);
            accounts.put(account.gameAccountId, account);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        JsonObject data = idObject("gameAccountId", account.gameAccountId);
        data.addProperty("sessionToken", token);
        data.addProperty("loginType", body.get("loginType").getAsString());
        data.addProperty("isNew", isNew);
        return ok(data);
    }

    /**
     * A Google Play purchase: its obfuscatedProfileId is the game order it pays. A consume or
     * unconsume item's order becomes paid; a subscription is kept under its first order id.
     */
    private MockResponse checkPurchase(JsonObject body, boolean subscription) {
        JsonObject purchase = JsonParser.parseString(body.get("purchaseJson").getAsString()).getAsJsonObject();
        Order order = purchase.has("obfuscatedProfileId")
                ? orders.get(purchase.get("obfuscatedProfileId").getAsLong()) : null;
        if (order == null) {
            return fail(2002, "order not found");
        }
        if (subscription) {
            String orderId = purchase.get("orderId").getAsString();
            JsonObject sub = idObject("gameOrderId", order.gameOrderId);
            sub.addProperty("itemId", order.itemId);
            // Keeps the part before the first "..": orderId ABC.12..3 gives ABC.12, and an id with
            // no ".." is kept whole.
            sub.addProperty("originalTransactionId", orderId.split("\\.\\.")[0]);
            sub.addProperty("purchaseTime", purchase.get("purchaseTime").getAsLong());
            subscriptions.add(sub);
        } else if (order.state.equals("created")) {
            order.state = "paid";
        }
        return ok(idObject("gameOrderId", order.gameOrderId));
    }

    private JsonObject findItem(String itemId) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("itemId").getAsString().equals(itemId)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private Account findByBinding(String binding) {
        for (Account account : accounts.values()) {
            if (account.bindings.contains(binding)) {
                return account;
            }
        }
        return null;
    }

    private static String binding(JsonObject body) {
        // The params element's JSON text follows the type: loginType GOOGLE with params {"id":"a"}
        // gives GOOGLE:{"id":"a"}.
        return body.get("loginType").getAsString() + ":" + body.get("params");
    }

    private JsonObject userInfo(Account account) {
        JsonObject bindings = new JsonObject();
        for (String binding : account.bindings) {
            // Splits at the first colon only, since the params JSON holds colons;
            // DEVICE:{"deviceId":"d1"} yields "DEVICE":"d1", and a later binding of the same type
            // overwrites an earlier one.
            String[] typeAndParams = binding.split(":", 2);
            JsonObject params = JsonParser.parseString(typeAndParams[1]).getAsJsonObject();
            bindings.add(typeAndParams[0], params.entrySet().iterator().next().getValue());
        }
        JsonObject data = idObject("gameAccountId", account.gameAccountId);
        data.add("bindings", bindings);
        return data;
    }

    private static JsonObject idObject(String name, long id) {
        JsonObject object = new JsonObject();
        object.addProperty(name, id);
        return object;
    }

    /**
     * Every answer but the 404 has HTTP status 200; success is code 0 with data, while failures
     * carry their own code and msg without data.
     */
    private static MockResponse ok(JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "ok");
        answer.add("data", data);
        return new MockResponse().setBody(answer.toString());
    }

    private static MockResponse fail(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return new MockResponse().setBody(answer.toString());
    }
}
