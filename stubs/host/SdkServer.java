/*
 * Stand-in for the SDK's own server: a small HTTP server on 127.0.0.1 at a free port that answers
 * the SDK's three requests ({"sign": AES(JSON)} in, AES(JSON) out, with the SDK's AesUtil). It
 * records the purchases that VerifyPurchaseUtil reports, lists the unconsumed ones of the asking
 * app and device, and answers a subscription token only as its caller set it.
 */
package host;

import com.ralvodex.sdk.purchase.config.SdkConfig;
import com.ralvodex.sdk.purchase.crypto.AesUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SdkServer {
    private static final int OK = 200;
    private static final int NOT_FOUND = 404;

    private final HttpServer server;
    private final List<JSONObject> orders = new ArrayList<>();
    private final Map<String, JSONObject> subscriptions = new HashMap<>();

    private SdkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public static SdkServer start() throws IOException {
        return new SdkServer();
    }

    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Points the SDK's settings at this server. */
    public void configure() throws Exception {
        SdkConfig.verifyPurchaseUrl = url("/purchase/verify");
        SdkConfig.unConsumeOrdersUrl = AesUtil.encrypt(url("/purchase/unconsumed"));
        SdkConfig.subscriptionValidUrl = url("/subscription/valid");
    }

    /** Makes the server answer a subscription token with this code and, for 200, this data. */
    public synchronized void answerSubscription(String purchaseToken, int code, JSONObject data) throws JSONException {
        subscriptions.put(purchaseToken, new JSONObject().put("code", code).put("data", data));
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        try {
            String sign = new JSONObject(read(exchange.getRequestBody())).getString("sign");
            JSONObject answer = answer(exchange.getRequestURI().getPath(), new JSONObject(AesUtil.decrypt(sign)));
            out = AesUtil.encrypt(answer.toString()).getBytes("utf-8");
        } catch (Exception e) {
            // a request it can't read gets a plain, unencrypted answer
            out = e.toString().getBytes("utf-8");
        }
        exchange.sendResponseHeaders(200, out.length);
        OutputStream body = exchange.getResponseBody();
        body.write(out);
        body.close();
    }

    private synchronized JSONObject answer(String path, JSONObject request) throws JSONException {
        if (path.equals("/purchase/verify")) {
            orders.add(request.put("consumptionState", 0));
            return new JSONObject().put("code", OK).put("msg", "recorded");
        } else if (path.equals("/purchase/unconsumed")) {
            JSONArray data = new JSONArray();
            for (JSONObject order : orders) {
                if (order.optString("packageName").equals(request.optString("packageName"))
                        && order.optString("gaid").equals(request.optString("gaid"))
                        && order.optInt("consumptionState") == 0) {
                    data.put(new JSONObject().put("orderId", order.optString("orderId"))
                            .put("productId", order.optString("productId"))
                            .put("purchaseTimeMillis", order.optLong("purchaseTime"))
                            .put("purchaseToken", order.optString("purchaseToken"))
                            .put("billingResponse", order.optInt("billingResponse"))
                            .put("purchaseState", order.optInt("purchaseState"))
                            .put("consumptionState", 0));
                }
            }
            return new JSONObject().put("code", OK).put("msg", "ok").put("data", data);
        } else if (path.equals("/subscription/valid")) {
            JSONObject answer = subscriptions.get(request.optString("purchaseToken"));
            if (answer == null) {
                return new JSONObject().put("code", NOT_FOUND).put("msg", "subscription not found");
            }
            JSONObject data = answer.optJSONObject("data");
            if (data != null) {
                data.put("serverTimeMillis", System.currentTimeMillis());
            }
            return answer;
        }
        throw new JSONException("unknown request " + path);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("utf-8");
    }
}
