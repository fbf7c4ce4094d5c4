/*
 * Stand-in for the shop's server data (part of the shop server stand-in, see ShopServer): the
 * in-memory state seeded from stubs/server/shop-data.json, and the JSON views in the keys the
 * app's Gson beans read.
 */
package stubs.server;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Loads the seed JSON once in the constructor with Gson, then indexes categories and regions
 * recursively, and products, users, addresses, orders and cards by their ids into maps. Ages given
 * in days in the seed are turned into absolute times counted back from the moment of loading, so
 * dates, special-price windows and order numbers shift with each start. Each seeded order gets its
 * number, address snapshot, item prices and total computed here, and orders with status 3, 5 or 20
 * also get a ship time and code. Image paths from products, comments, users, banners and
 * categories are gathered into one set. The other methods render this state as Gson trees under
 * the app's keys; they prefix paths starting with "/" with the fixed shop host and split lists
 * into pages of six.
 */
final class ShopStore {
    static final String SHOP = "http://test.shop.example";
    static final int PAGE_SIZE = 6;
    static final long DAY = 24L * 3600 * 1000;

    // ******************************************** seed shapes (keys of shop-data.json)
    static final class Version { int versionCode; String versionName, contents, apk; }
    static final class Section { int type; String title, content, category; }
    static final class Home { List<String> banners; List<Section> sections; }
    static final class Category {
        String id, name, icon, leftImage;
        List<Category> children = new ArrayList<>();
        transient Category parent;
    }
    static final class Product {
        String id, name, category, group, spec, goodsNumber, badge;
        double price, before, freight;
        int stock, sale, specialDays;
        boolean pick;
        List<String> images = new ArrayList<>(), introduces = new ArrayList<>();
        transient long specialEnd;
    }
    static final class Named { String id, name; }
    static final class Message {
        int daysAgo;
        String content, reply = "";
        List<String> images = new ArrayList<>();
        transient long time;
    }
    static final class Comment {
        String product, user, order, content, reply = "";
        int daysAgo, rating;
        List<String> impress = new ArrayList<>(), images = new ArrayList<>();
        Message add;
        transient long time;
    }
    static final class User {
        String id, phone, password, nickname, fullname, email, birthday, member, picture, easemobId, easemobPwd, deviceToken;
        int sex;
        transient Set<String> wishlist = new LinkedHashSet<>();
    }
    static final class Address {
        String id, user, name, phone, zone, city, district, address;
        int isDefault;
    }
    static final class Region { String id, name; List<Region> children = new ArrayList<>(); }
    static final class Item {
        String product, name, spec, image;
        int num, reviewed;
        double price, freight;
    }
    static final class Order {
        String id, number, user, address, message = "", cancelReason = "";
        int status, daysAgo;
        List<Item> items = new ArrayList<>();
        double total;
        transient long time, shipped;
        transient JsonObject addressInfo;
        transient String shipCode;
    }
    static final class Logistics { String company, delivered; List<String> steps; }
    static final class History { String time, title, content; }
    static final class Refund {
        String id, number, order, user, reason, reasonId, comment;
        int status, receiveGoods;
        double total;
        long time, modified;
        List<String> images = new ArrayList<>();
        List<History> histories = new ArrayList<>();
    }
    static final class CardRecord { int daysAgo; double money; String title, content; transient long time; }
    static final class Card {
        String number, phone, owner, holder;
        double balance;
        List<CardRecord> recharges = new ArrayList<>();
        transient List<CardRecord> expends = new ArrayList<>();
    }
    static final class CartRow { String id, user, product; int num; }

    static final class Seed {
        Version version;
        Home home;
        List<Category> categories;
        List<Product> products;
        List<Named> impressions, refundReasons;
        List<Comment> comments;
        List<User> users;
        List<Address> addresses;
        List<Region> regions;
        List<Order> orders;
        Logistics logistics;
        List<Card> cards;
    }

    // ******************************************** state
    Seed seed;
    int versionCode;
    String adLink = "";
    int adWait = 3;
    final Map<String, Category> categories = new HashMap<>();
    final Map<String, Product> products = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Address> addresses = new LinkedHashMap<>();
    final Map<String, Region> regions = new HashMap<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Refund> refunds = new LinkedHashMap<>();
    final Map<String, Card> cards = new LinkedHashMap<>();
    final Map<String, CartRow> cart = new LinkedHashMap<>();
    final Map<String, Map<String, Integer>> impressCounts = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    /** The address of every api call, query included, in order. */
    final List<String> calls = new ArrayList<>();
    final Set<String> images = new LinkedHashSet<>();
    List<Comment> comments;
    int nextId = 100;

    ShopStore(Path file) throws IOException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // JsonParser is lenient, so the file's leading comment is allowed
        seed = new Gson().fromJson(JsonParser.parseString(text), Seed.class);
        long now = System.currentTimeMillis();
        versionCode = seed.version.versionCode;
        for (Category c : seed.categories) {
            index(c, null);
        }
        for (Product p : seed.products) {
            products.put(p.id, p);
            p.specialEnd = p.specialDays > 0 ? now + p.specialDays * DAY : 0;
            images.addAll(p.images);
            if (p.badge != null) images.add(p.badge);
            for (String s : p.introduces) if (s.startsWith("/image/")) images.add(s);
        }
        for (User u : seed.users) users.put(u.id, u);
        for (Address a : seed.addresses) addresses.put(a.id, a);
        for (Region r : seed.regions) indexRegion(r);
        comments = seed.comments;
        for (Comment c : comments) {
            c.time = now - c.daysAgo * DAY;
            images.addAll(c.images);
            if (c.add != null) c.add.time = now - c.add.daysAgo * DAY;
            for (String tag : c.impress) countImpress(c.product, tag);
        }
        for (Order o : seed.orders) {
            o.time = now - o.daysAgo * DAY;
            o.number = orderNumber(o.time, o.id);
            o.addressInfo = addressJson(addresses.get(o.address));
            for (Item it : o.items) fillItem(it, products.get(it.product));
            o.total = total(o.items);
            if (o.status == 3 || o.status == 20 || o.status == 5) ship(o, o.time + DAY / 2);
            orders.put(o.id, o);
        }
        for (Card c : seed.cards) {
            cards.put(c.number, c);
            for (CardRecord r : c.recharges) r.time = now - r.daysAgo * DAY;
        }
        for (User u : users.values()) images.add(u.picture);
        images.addAll(seed.home.banners);
        for (Category c : categories.values()) {
            if (c.icon != null) images.add(c.icon);
            if (c.leftImage != null) images.add(c.leftImage);
        }
    }

    private void index(Category c, Category parent) {
        c.parent = parent;
        categories.put(c.id, c);
        for (Category child : c.children) index(child, c);
    }

    private void indexRegion(Region r) {
        regions.put(r.id, r);
        for (Region child : r.children) indexRegion(child);
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    void countImpress(String product, String tag) {
        Map<String, Integer> counts = impressCounts.get(product);
        if (counts == null) impressCounts.put(product, counts = new HashMap<>());
        Integer n = counts.get(tag);
        counts.put(tag, n == null ? 1 : n + 1);
    }

    // ******************************************** helpers
    static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    static String orderNumber(long time, String id) {
        return new SimpleDateFormat("yyyyMMddHHmm").format(new Date(time)) + String.format("%04d", Integer.parseInt(id) % 10000);
    }

    static double money(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    static String moneyText(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String url(String path) {
        return path == null ? "" : path.startsWith("/") ? SHOP + path : path;
    }

    static JsonArray urls(List<String> paths) {
        JsonArray array = new JsonArray();
        for (String p : paths) array.add(url(p));
        return array;
    }

    /** A JSON object from key/value pairs; values may be String, Number, Boolean, JsonElement or null. */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            JsonElement e = v == null ? JsonNull.INSTANCE
                    : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(String.valueOf(v));
            o.add((String) pairs[i], e);
        }
        return o;
    }

    /** One page (numbered from 1) of a list, as {"current", "total" (pages), listKey: [...]}. */
    static JsonObject page(List<JsonObject> all, int page, String listKey) {
        JsonArray list = new JsonArray();
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        for (int i = from; i < Math.min(all.size(), from + PAGE_SIZE); i++) list.add(all.get(i));
        return obj("current", page, "total", (all.size() + PAGE_SIZE - 1) / PAGE_SIZE, listKey, list);
    }

    boolean inCategory(Product p, Set<String> ids) {
        for (Category c = categories.get(p.category); c != null; c = c.parent) {
            if (ids.contains(c.id)) return true;
        }
        return false;
    }

    Category top(Product p) {
        Category c = categories.get(p.category);
        while (c.parent != null) c = c.parent;
        return c;
    }

    boolean special(Product p) {
        return p.specialEnd > System.currentTimeMillis();
    }

    double price(Product p) {
        return p.specialEnd != 0 && !special(p) ? p.before : p.price;
    }

    static double total(List<Item> items) {
        BigDecimal sum = BigDecimal.ZERO;
        double freight = Double.MAX_VALUE;
        for (Item it : items) {
            sum = sum.add(BigDecimal.valueOf(it.price).multiply(BigDecimal.valueOf(it.num)));
            freight = Math.min(freight, it.freight);
        }
        return money(sum.add(BigDecimal.valueOf(items.isEmpty() ? 0 : freight)).doubleValue());
    }

    void fillItem(Item it, Product p) {
        it.name = p.name;
        it.spec = p.spec;
        it.image = p.images.isEmpty() ? "" : p.images.get(0);
        it.price = price(p);
        it.freight = p.freight;
    }

    void ship(Order o, long when) {
        o.shipped = when;
        o.shipCode = "SF" + o.number.substring(2);
    }

    // ******************************************** views in the app's keys
    JsonObject productJson(Product p, User user) {
        JsonArray nature = new JsonArray();
        for (Product q : products.values()) {
            if (q == p || (p.group != null && p.group.equals(q.group))) nature.add(obj("id", q.id, "name", q.spec));
        }
        return obj("product_id", p.id, "name", p.name, "imageUrl", url(p.badge), "price", price(p), "before", p.before,
                "quantity", p.stock, "goodsNumber", p.goodsNumber, "category_name", p.spec,
                "date_start", special(p) ? date(p.specialEnd - p.specialDays * DAY) : "",
                "date_end", special(p) ? date(p.specialEnd) : "",
                "freights", p.freight, "month_sale", p.sale, "isAdd", user != null && user.wishlist.contains(p.id) ? 1 : 0,
                "isThree", 0, "direct", p.introduces.isEmpty() ? "" : p.introduces.get(0),
                "nature", nature, "imageList", urls(p.images));
    }

    List<JsonObject> productList(Iterable<Product> list, User user) {
        List<JsonObject> out = new ArrayList<>();
        for (Product p : list) out.add(productJson(p, user));
        return out;
    }

    JsonObject userJson(User u) {
        double left = 0;
        StringBuilder numbers = new StringBuilder();
        for (Card c : cardsOf(u)) {
            left += c.balance;
            numbers.append(numbers.length() == 0 ? "" : ",").append(c.number);
        }
        return obj("customer_id", u.id, "nickname", u.nickname, "telephone", u.phone, "fullname", u.fullname, "sex", u.sex,
                "email", u.email, "birthday", u.birthday, "member", u.member, "picture", url(u.picture),
                "card_number", numbers.toString(), "v_price", money(left), "easemob_id", u.easemobId,
                "easemob_pwd", u.easemobPwd, "isMember", numbers.length() > 0 ? 1 : 0);
    }

    List<Card> cardsOf(User u) {
        List<Card> out = new ArrayList<>();
        for (Card c : cards.values()) if (u.id.equals(c.owner)) out.add(c);
        return out;
    }

    String regionName(String id) {
        Region r = id == null ? null : regions.get(id);
        return r == null ? "" : r.name;
    }

    JsonObject addressJson(Address a) {
        if (a == null) return null;
        return obj("address_id", a.id, "fullname", a.name, "shipping_telephone", a.phone,
                "zone_id", a.zone, "zone", regionName(a.zone), "city_id", a.city, "city", regionName(a.city),
                "district_id", a.district, "district", regionName(a.district), "address", a.address, "default", a.isDefault);
    }

    JsonArray addressList(User u) {
        JsonArray list = new JsonArray();
        for (Address a : addresses.values()) if (u.id.equals(a.user)) list.add(addressJson(a));
        return list;
    }

    static final String[] RETURN_TEXT = {"", "退款等待处理", "等待商品退回", "退款完成", "拒绝退款"};
    static final String[] REFUND_STATUS = {"", "等待处理", "等待商品退回", "退款完成", "拒绝退款"};

    static String statusText(int status) {
        switch (status) {
            case 1: return "等待付款";
            case 2: return "正在处理";
            case 3: return "已发货";
            case 5: return "已完成";
            case 7: return "已取消";
            case 11: return "已退款";
            case 19: return "已删除";
            case 20: return "待评价";
            default: return "";
        }
    }

    static boolean paid(int status) {
        return status == 2 || status == 3 || status == 5 || status == 20;
    }

    Refund refundOf(Order o) {
        Refund last = null;
        for (Refund r : refunds.values()) if (r.order.equals(o.id)) last = r;
        return last;
    }

    JsonObject orderJson(Order o) {
        JsonArray items = new JsonArray();
        for (Item it : o.items) {
            Product p = products.get(it.product);
            JsonArray imageList = new JsonArray();
            imageList.add(url(it.image));
            items.add(obj("product_id", it.product, "name", it.name, "category_name", it.spec, "price", it.price,
                    "order_price", it.price, "num", it.num, "freights", it.freight, "review_type", it.reviewed,
                    "quantity", p == null ? 0 : p.stock, "imageList", imageList));
        }
        Refund r = refundOf(o);
        return obj("order_id", o.id, "order_number", o.number, "order_status_id", o.status, "status", statusText(o.status),
                "is_return", r == null ? "" : RETURN_TEXT[r.status], "show_return", paid(o.status) && (r == null) ? 1 : 0,
                "total", o.total, "date_added", date(o.time), "message", o.message, "addressInfo", o.addressInfo, "products", items);
    }

    JsonObject refundJson(Refund r) {
        Order o = orders.get(r.order);
        JsonArray histories = new JsonArray();
        for (History h : r.histories) histories.add(obj("time", h.time, "title", h.title, "content", h.content));
        return obj("return_id", r.id, "return_number", r.number, "order_id", r.order, "order_number", o.number,
                "date_added", date(r.time), "date_modified", date(r.modified), "comment", r.comment, "reason", r.reason,
                "receive_goods", r.receiveGoods, "status", REFUND_STATUS[r.status], "return_status_id", r.status,
                "total", r.total, "discounts", 0.0, "freight", o.items.isEmpty() ? 0.0 : o.items.get(0).freight,
                "imageList", urls(r.images), "histories", histories);
    }

    JsonObject logisticsJson(Order o) {
        if (o.shipCode == null) return null;
        List<JsonObject> steps = new ArrayList<>();
        List<String> texts = seed.logistics.steps;
        for (int i = 0; i < texts.size(); i++) steps.add(obj("content", texts.get(i), "time", date(o.shipped + i * 3 * 3600 * 1000L)));
        boolean delivered = o.status == 20 || o.status == 5 || o.status == 11;
        if (delivered) steps.add(obj("content", seed.logistics.delivered, "time", date(o.shipped + DAY)));
        Collections.reverse(steps);
        JsonArray list = new JsonArray();
        for (JsonObject s : steps) list.add(s);
        return obj("code", o.shipCode, "company", seed.logistics.company, "status", delivered ? 3 : 2, "list", list);
    }

    JsonObject cardJson(Card c) {
        return obj("card_number", c.number, "money", moneyText(c.balance), "username", c.holder);
    }

    static JsonObject recordJson(CardRecord r) {
        return obj("title", r.title, "content", r.content, "money", moneyText(r.money), "time", date(r.time));
    }

    JsonObject commentJson(Comment c) {
        User u = users.get(c.user);
        JsonObject add = null;
        if (c.add != null) {
            add = obj("time", date(c.add.time), "content", c.add.content, "reply", c.add.reply, "imageList", urls(c.add.images));
        }
        return obj("userInfo", obj("customer_id", u.id, "nickname", u.nickname, "picture", url(u.picture)),
                "commentInfo", obj("time", date(c.time), "content", c.content, "reply", c.reply, "imageList", urls(c.images)),
                "addInfo", add, "rating", c.rating);
    }

    JsonArray impressJson(String product, boolean all) {
        JsonArray list = new JsonArray();
        Map<String, Integer> counts = impressCounts.get(product);
        for (Named tag : seed.impressions) {
            Integer n = counts == null ? null : counts.get(tag.id);
            if (all || n != null) list.add(obj("id", tag.id, "name", tag.name, "count", n == null ? 0 : n));
        }
        return list;
    }

    List<Comment> commentsOf(String product) {
        List<Comment> out = new ArrayList<>();
        for (Comment c : comments) if (c.product.equals(product)) out.add(c);
        Collections.reverse(out);
        return out;
    }

    /** totalNumber, addNumber, imageNumber and good (share of 4 and 5 star ratings) of a product's comments. */
    JsonObject commentCounts(List<Comment> list) {
        int add = 0, image = 0, good = 0;
        for (Comment c : list) {
            if (c.add != null) add++;
            if (!c.images.isEmpty() || (c.add != null && !c.add.images.isEmpty())) image++;
            if (c.rating >= 4) good++;
        }
        return obj("totalNumber", list.size(), "addNumber", add, "imageNumber", image,
                "good", (list.isEmpty() ? 100 : good * 100 / list.size()) + "%");
    }
}
