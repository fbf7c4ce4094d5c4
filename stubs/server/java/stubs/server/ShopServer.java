/*
 * Stand-in for the shop's servers: the API server under AppUtils.apiBaseUrl
 * (http://test.shop.example/mobile) and the VIP card server under AppUtils.vipBaseUrl
 * (http://test.vip.example/mobile.php). A small in-memory HTTP server on a free loopback port,
 * seeded from stubs/server/shop-data.json; the JVM's proxy settings (http.proxyHost/Port) route the
 * app's requests to it, so the app keeps its URLs. Replies use the envelope
 * {"code":200,"message":"...","data":<payload>}. It also serves placeholder images, uploaded
 * files, the update apk and the Kuaiqian payment page. Tests reach its state through the methods
 * below; no endpoint marks an order paid except paying from a VIP card's balance.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static stubs.server.ShopStore.*;

public final class ShopServer {
    static final String COOKIE = "SHOPSESSID";
    static final String DATA_FILE = "stubs/server/shop-data.json";
    private static ShopServer instance;

    private final HttpServer http;
    private final ExecutorService pool;
    private final ShopRoutes routes = new ShopRoutes();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private ShopStore store;

    private ShopServer() throws IOException {
        store = load();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    private static ShopStore load() throws IOException {
        return new ShopStore(Paths.get(DATA_FILE));
    }

    // ******************************************** lifecycle
    /** Starts once (free loopback port, data from stubs/server/shop-data.json), routes http through it, returns it. */
    public static synchronized ShopServer start() {
        if (instance == null) {
            try {
                instance = new ShopServer();
            } catch (IOException e) {
                throw new IllegalStateException("shop server stand-in did not start", e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        return instance;
    }

    /** The running instance, or null. */
    public static synchronized ShopServer get() {
        return instance;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Stops and clears the proxy properties. */
    public void stop() {
        synchronized (ShopServer.class) {
            http.stop(0);
            pool.shutdownNow();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            if (instance == this) instance = null;
        }
    }

    /** Reseeds all data from the file; sessions, SMS codes and uploads are dropped. */
    public void reset() {
        try {
            ShopStore fresh = load();
            synchronized (this) {
                store = fresh;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        ShopServer server = start();
        System.out.println("shop server stand-in on 127.0.0.1:" + server.port()
                + " (use it as the http proxy for test.shop.example and test.vip.example)");
        Thread.currentThread().join();
    }

    // ******************************************** test hooks
    /** The last SMS code issued to that phone (registering, password reset, or a VIP card's phone), or null. */
    public synchronized String smsCode(String phone) {
        return store.smsCodes.get(phone);
    }

    /** The server's own call to mark an unpaid order paid (status 2). */
    public synchronized void markPaid(String orderId) {
        Order o = store.orders.get(orderId);
        if (o == null || o.status != 1) throw new IllegalStateException("order " + orderId + " is not awaiting payment");
        pay(o);
    }

    static void pay(Order o) {
        o.status = 2;
    }

    /** Ships a paid order (status 2 to 3) and gives it logistics. */
    public synchronized void ship(String orderId) {
        Order o = store.orders.get(orderId);
        if (o == null || o.status != 2) throw new IllegalStateException("order " + orderId + " is not paid and unshipped");
        o.status = 3;
        store.ship(o, System.currentTimeMillis());
    }

    /** Moves a refund to a status (2 wait for goods, 3 refunded, 4 refused), with a history entry; 3 marks the order refunded (11). */
    public synchronized void setRefundStatus(String returnId, int status) {
        Refund f = store.refunds.get(returnId);
        if (f == null || status < 1 || status > 4) throw new IllegalArgumentException("refund " + returnId + " / status " + status);
        f.status = status;
        f.modified = System.currentTimeMillis();
        String[] notes = {"", "您的退款申请已提交, 等待商家处理", "商家已同意退款, 请将商品寄回", "退款已原路退回, 请注意查收", "商家拒绝了您的退款申请"};
        ShopRoutes.history(f, REFUND_STATUS[status], notes[status]);
        if (status == 3) store.orders.get(f.order).status = 11;
    }

    /** Adds money to a VIP card, with a recharge record. */
    public synchronized void recharge(String cardNumber, double amount) {
        Card c = store.cards.get(cardNumber);
        CardRecord r = new CardRecord();
        r.time = System.currentTimeMillis();
        r.money = amount;
        r.title = "门店充值";
        r.content = "测试充值";
        c.recharges.add(r);
        c.balance = money(c.balance + amount);
    }

    /** What appUpdate answers as versionCode (the data file's 1, the app's own, means no update). */
    public synchronized void setVersionCode(int code) {
        store.versionCode = code;
    }

    /** What appUpdate answers as adLink and adWait (by default "" and 3: no advert after the welcome). */
    public synchronized void setAdLink(String link, int wait) {
        store.adLink = link;
        store.adWait = wait;
    }

    // ******************************************** read-only inspection (JSON text in the app's keys)
    /** The order's status id as text ("1" unpaid, "2" paid, "3" shipped, "20" to review, "5" done, "7" cancelled, "11" refunded, "19" deleted), or null. */
    public synchronized String orderStatus(String orderId) {
        Order o = store.orders.get(orderId);
        return o == null ? null : String.valueOf(o.status);
    }

    public synchronized String user(String phone) {
        User u = byPhone(phone);
        return u == null ? null : store.userJson(u).toString();
    }

    /** All the user's orders, deleted ones included, oldest first. */
    public synchronized String orders(String phone) {
        JsonArray list = new JsonArray();
        for (Order o : store.orders.values()) if (o.user.equals(byPhone(phone).id)) list.add(store.orderJson(o));
        return list.toString();
    }

    public synchronized String addresses(String phone) {
        return store.addressList(byPhone(phone)).toString();
    }

    /** The cart as rows {"cart_id","product_id","num"}. */
    public synchronized String cart(String phone) {
        JsonArray list = new JsonArray();
        for (CartRow row : store.cart.values()) {
            if (row.user.equals(byPhone(phone).id)) list.add(obj("cart_id", row.id, "product_id", row.product, "num", row.num));
        }
        return list.toString();
    }

    /** The favourite product ids, in the order they were added. */
    public synchronized String favourites(String phone) {
        JsonArray list = new JsonArray();
        for (String id : byPhone(phone).wishlist) list.add(id);
        return list.toString();
    }

    public synchronized String refunds(String phone) {
        JsonArray list = new JsonArray();
        for (Refund f : store.refunds.values()) if (f.user.equals(byPhone(phone).id)) list.add(store.refundJson(f));
        return list.toString();
    }

    /** The user's VIP cards {"card_number","money","username"}. */
    public synchronized String cards(String phone) {
        JsonArray list = new JsonArray();
        for (Card c : store.cardsOf(byPhone(phone))) list.add(store.cardJson(c));
        return list.toString();
    }

    /** A product as the app sees it (stock under "quantity"). */
    public synchronized String product(String productId) {
        return store.productJson(store.products.get(productId), null).toString();
    }

    /** A product's comments, newest first. */
    public synchronized String comments(String productId) {
        JsonArray list = new JsonArray();
        for (Comment c : store.commentsOf(productId)) list.add(store.commentJson(c));
        return list.toString();
    }

    /** The addresses of the api calls since the last reset, one a line. */
    public synchronized String calls() {
        return String.join("\n", store.calls);
    }

    /** Feedback sent through /account/user/suggest. */
    public synchronized String feedback() {
        JsonArray list = new JsonArray();
        for (JsonObject f : store.feedback) list.add(f);
        return list.toString();
    }

    private User byPhone(String phone) {
        for (User u : store.users.values()) if (u.phone.equals(phone)) return u;
        throw new IllegalArgumentException("no user " + phone);
    }

    // ******************************************** HTTP
    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            host = host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = uri.getRawPath();
            byte[] body = readAll(ex.getRequestBody());
            if (host.equals("test.vip.example") && path.startsWith("/mobile.php/")) {
                api(ex, "vip" + path.substring("/mobile.php".length()), uri, body);
            } else if (path.startsWith("/mobile/")) {
                api(ex, "shop" + path.substring("/mobile".length()), uri, body);
            } else {
                file(ex, path, uri);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String route, URI uri, byte[] body) throws IOException {
        ShopRoutes.Req req = new ShopRoutes.Req();
        parseForm(uri.getRawQuery(), req.params);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), req);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String c : header.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(COOKIE)) req.session = kv[1];
                }
            }
        }
        JsonObject reply = new JsonObject();
        JsonElement data = null;
        int code = 200;
        ShopRoutes.Route handler = routes.table.get(route);
        synchronized (this) {
            req.store = store;
            store.calls.add(uri.toString());
            try {
                if (handler == null) throw new ShopRoutes.Fail(404, "接口不存在");
                data = handler.handle(req);
            } catch (ShopRoutes.Fail f) {
                code = f.code;
                req.message = f.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                req.message = "服务器繁忙, 请稍后再试";
            }
        }
        reply.addProperty("code", code);
        reply.addProperty("message", req.message);
        reply.add("data", code == 200 ? data : null);
        if (req.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", req.setCookie);
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Files outside the API: placeholder images, uploads, the update apk and the Kuaiqian page. */
    private void file(HttpExchange ex, String path, URI uri) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = store.uploads.get(path);
            if (bytes == null && store.images.contains(path)) bytes = placeholder(path);
            // Unlike the real Kuaiqian payment page, where the payment is made, this page only
            // shows the order number, the amount due and the status text. It has no form, and
            // loading it leaves the order's status as it is. An order id that matches no order
            // gives a "not found" paragraph, still with HTTP status 200.
            if (path.equals("/payment/kuaiqian/page")) {
                Map<String, String> params = new java.util.HashMap<>();
                parseForm(uri.getRawQuery(), params);
                Order o = store.orders.get(params.get("order_id"));
                String text = o == null ? "<p>订单不存在</p>"
                        : "<h3>快钱支付</h3><p>订单号: " + o.number + "</p><p>应付金额: ¥" + moneyText(o.total) + "</p>"
                        + "<p>" + (o.status == 1 ? "等待付款" : statusText(o.status)) + "</p>";
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>快钱支付</title></head><body>"
                        + text + "</body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        if (path.equals(store.seed.version.apk)) {
            // an empty zip archive: a small file to download
            send(ex, 200, "application/vnd.android.package-archive", Arrays.copyOf(new byte[]{0x50, 0x4b, 0x05, 0x06}, 22));
        } else if (bytes != null) {
            send(ex, 200, path.endsWith(".png") && !store.uploads.containsKey(path) ? "image/png" : guessType(bytes), bytes);
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String guessType(byte[] bytes) {
        return bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' ? "image/png" : "image/jpeg";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static void parseMultipart(byte[] body, String boundary, ShopRoutes.Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = header(headers, "name"), filename = header(headers, "filename");
            if (filename == null) {
                req.params.put(name, new String(content, StandardCharsets.UTF_8));
            } else {
                ShopRoutes.Part part = new ShopRoutes.Part();
                part.name = name;
                part.filename = filename;
                part.bytes = content;
                if (!req.files.containsKey(name)) req.files.put(name, new ArrayList<>());
                req.files.get(name).add(part);
            }
            pos = next;
        }
    }

    private static String header(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ******************************************** placeholder pictures
    private static final int[] COLOURS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC,
            0xF06292, 0x7986CB, 0xAED581, 0xFFD54F, 0x90A4AE, 0xA1887F};

    /** A solid-colour PNG whose colour follows from the path; banners are twice as wide. */
    static byte[] placeholder(String path) {
        int w = path.startsWith("/image/banner/") ? 480 : 240, h = 240;
        int rgb = COLOURS[(path.hashCode() & 0x7fffffff) % COLOURS.length];
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished()) idat.write(buffer, 0, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(0x89);
        png.write("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1), 0, 7);
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = ByteBuffer.allocate(8).putInt(data.length).put(type.getBytes(StandardCharsets.ISO_8859_1)).array();
        CRC32 crc = new CRC32();
        crc.update(head, 4, 4);
        crc.update(data, 0, data.length);
        out.write(head, 0, 8);
        out.write(data, 0, data.length);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array(), 0, 4);
    }
}
