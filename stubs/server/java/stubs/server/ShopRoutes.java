/*
 * Stand-in for the shop's API endpoints (part of the shop server stand-in, see ShopServer): the
 * route table of every path the app's *Api classes call under AppUtils.apiBaseUrl ("shop") and
 * AppUtils.vipBaseUrl ("vip"), each doing its work on the in-memory ShopStore.
 */
package stubs.server;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.net.URLEncoder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import static stubs.server.ShopStore.*;

final class ShopRoutes {
    /** A failed call: its code and message go into the envelope. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** An uploaded file part. */
    static final class Part {
        String name, filename, type;
        byte[] bytes;
    }

    /** One call: its parameters, files and session. */
    static final class Req {
        ShopStore store;
        Map<String, String> params = new HashMap<>();
        Map<String, List<Part>> files = new HashMap<>();
        String session, setCookie, message = "成功";

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        String need(String name, String message) {
            if (p(name).isEmpty()) throw new Fail(400, message);
            return p(name);
        }

        int i(String name, int fallback) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        User user() {
            User u = session == null ? null : store.users.get(store.sessions.get(session));
            if (u == null) throw new Fail(401, "请先登录");
            return u;
        }

        List<Part> files(String field) {
            List<Part> list = files.get(field);
            return list == null ? Collections.<Part>emptyList() : list;
        }
    }

    interface Route {
        JsonElement handle(Req r) throws Exception;
    }

    final Map<String, Route> table = new HashMap<>();
    private final Random random = new Random();

    ShopRoutes() {
        // ******************************************** mall
        table.put("shop/common/home", this::home);
        table.put("shop/search/search", r -> {
            String key = r.p("keyword").toLowerCase();
            List<Product> found = new ArrayList<>();
            for (Product p : r.store.products.values()) {
                if (p.name.toLowerCase().contains(key) || r.store.categories.get(p.category).name.contains(key)
                        || r.store.top(p).name.contains(key)) found.add(p);
            }
            return productPage(r, found);
        });
        table.put("shop/search/special/special_list", r -> {
            List<Product> found = new ArrayList<>();
            for (Product p : r.store.products.values()) if (r.store.special(p)) found.add(p);
            return productPage(r, found);
        });
        table.put("shop/product/product/pickList", r -> {
            List<Product> found = new ArrayList<>();
            for (Product p : r.store.products.values()) if (p.pick) found.add(p);
            return productPage(r, found);
        });
        table.put("shop/account/special/specialList", this::categoryProducts);
        table.put("shop/account/special/categorys", r -> {
            Category top = r.store.categories.get(r.need("parent_id", "请选择分类"));
            if (top == null) throw new Fail(404, "该分类不存在");
            JsonArray list = new JsonArray();
            for (Category second : top.children) {
                JsonArray third = new JsonArray();
                for (Category c : second.children) third.add(obj("category_id", c.id, "name", c.name));
                list.add(obj("category_id", second.id, "name", second.name, "three_level", third));
            }
            return list;
        });
        table.put("shop/product/product/productDetail", r -> r.store.productJson(product(r), sessionUser(r)));
        table.put("shop/product/product/productDescription", r -> {
            Product p = product(r);
            List<Comment> list = r.store.commentsOf(p.id);
            JsonObject comments = r.store.commentCounts(list);
            comments.add("impressList", r.store.impressJson(p.id, false));
            JsonArray first = new JsonArray();
            for (int i = 0; i < Math.min(2, list.size()); i++) first.add(r.store.commentJson(list.get(i)));
            comments.add("commentList", first);
            JsonArray intro = new JsonArray();
            for (String s : p.introduces) intro.add(url(s));
            return obj("comments", comments, "introduces", intro);
        });
        table.put("shop/product/product/review", r -> {
            Product p = product(r);
            int type = r.i("type", 0);
            List<Comment> all = r.store.commentsOf(p.id);
            List<JsonObject> shown = new ArrayList<>();
            for (Comment c : all) {
                boolean images = !c.images.isEmpty() || (c.add != null && !c.add.images.isEmpty());
                if (type == 0 || (type == 1 && c.add != null) || (type == 2 && images)) shown.add(r.store.commentJson(c));
            }
            JsonObject page = page(shown, r.i("current", 1), "commentList");
            for (Map.Entry<String, JsonElement> e : r.store.commentCounts(all).entrySet()) page.add(e.getKey(), e.getValue());
            page.add("impressList", r.store.impressJson(p.id, false));
            return page;
        });
        table.put("shop/product/product/impressList", r -> r.store.impressJson(product(r).id, true));
        table.put("shop/product/product/evaluate", this::evaluate);

        // ******************************************** favourites and cart
        table.put("shop/account/wishlist/getWishlist", r -> {
            User u = r.user();
            List<Product> list = new ArrayList<>();
            for (String id : u.wishlist) list.add(r.store.products.get(id));
            Collections.reverse(list);
            return page(r.store.productList(list, u), r.i("page", 1), "productList");
        });
        table.put("shop/account/wishlist/updateWishlist", r -> {
            User u = r.user();
            Product p = product(r);
            boolean added = !u.wishlist.remove(p.id) && u.wishlist.add(p.id);
            r.message = added ? "收藏成功" : "取消收藏成功";
            return new JsonPrimitive(added ? 1 : 0);
        });
        table.put("shop/account/cart/add", r -> {
            User u = r.user();
            Product p = product(r);
            int num = Math.max(1, r.i("num", 1));
            if (p.stock <= 0) throw new Fail(400, "该商品已售罄");
            CartRow row = cartRow(r.store, u, p.id);
            if (row == null) {
                row = new CartRow();
                row.id = r.store.newId();
                row.user = u.id;
                row.product = p.id;
                r.store.cart.put(row.id, row);
            }
            row.num = Math.min(p.stock, row.num + num);
            r.message = "已加入购物车";
            return new JsonPrimitive(row.num);
        });
        table.put("shop/account/cart/getList", r -> {
            User u = r.user();
            Map<Category, JsonArray> groups = new LinkedHashMap<>();
            for (CartRow row : r.store.cart.values()) {
                if (!row.user.equals(u.id)) continue;
                Product p = r.store.products.get(row.product);
                Category top = r.store.top(p);
                if (!groups.containsKey(top)) groups.put(top, new JsonArray());
                JsonObject item = r.store.productJson(p, u);
                item.addProperty("cart_id", row.id);
                item.addProperty("num", row.num);
                groups.get(top).add(item);
            }
            if (groups.isEmpty()) throw new Fail(201, "购物车还是空的");
            JsonArray list = new JsonArray();
            for (Map.Entry<Category, JsonArray> e : groups.entrySet()) {
                list.add(obj("typeInfo", obj("category_id", e.getKey().id, "title", e.getKey().name), "productList", e.getValue()));
            }
            return list;
        });
        table.put("shop/account/cart/update_num", r -> {
            User u = r.user();
            Product p = product(r);
            CartRow row = cartRow(r.store, u, p.id);
            if (row == null) throw new Fail(404, "该商品不在购物车中");
            row.num = Math.max(1, Math.min(p.stock, r.i("num", row.num)));
            return new JsonPrimitive(row.num);
        });
        table.put("shop/account/cart/remove", r -> {
            User u = r.user();
            CartRow row = r.store.cart.get(r.need("cart_id", "请选择商品"));
            if (row == null || !row.user.equals(u.id)) throw new Fail(404, "该商品不在购物车中");
            r.store.cart.remove(row.id);
            r.message = "删除成功";
            return null;
        });

        // ******************************************** orders
        table.put("shop/account/order/add", this::createOrder);
        table.put("shop/account/order/getList", r -> {
            User u = r.user();
            int status = r.i("status", -1);
            boolean filtered = status == 1 || status == 2 || status == 3 || status == 20;
            List<JsonObject> list = new ArrayList<>();
            for (Order o : r.store.orders.values()) {
                if (o.user.equals(u.id) && o.status != 19 && (!filtered || o.status == status)) list.add(r.store.orderJson(o));
            }
            Collections.reverse(list);
            return page(list, r.i("page", 1), "orderList");
        });
        table.put("shop/account/order/info", r -> r.store.orderJson(order(r)));
        table.put("shop/account/order/cancel", r -> {
            Order o = order(r);
            if (o.status != 1) throw new Fail(400, "该订单不能取消");
            o.status = 7;
            o.cancelReason = r.p("message");
            for (Item it : o.items) r.store.products.get(it.product).stock += it.num;
            r.message = "订单已取消";
            return r.store.orderJson(o);
        });
        table.put("shop/account/order/confirmReceipt", r -> {
            Order o = order(r);
            if (o.status != 3) throw new Fail(400, "该订单不能确认收货");
            o.status = 20;
            r.message = "确认收货成功";
            return r.store.orderJson(o);
        });
        table.put("shop/account/order/delReceipt", r -> {
            Order o = order(r);
            if (o.status != 20 && o.status != 5 && o.status != 7 && o.status != 11) throw new Fail(400, "该订单不能删除");
            o.status = 19;
            r.message = "删除成功";
            return null;
        });
        table.put("shop/account/ship/getShip", r -> r.store.logisticsJson(order(r)));

        // ******************************************** refunds
        table.put("shop/account/return/reasons", r -> {
            JsonArray list = new JsonArray();
            for (Named n : r.store.seed.refundReasons) list.add(obj("id", n.id, "name", n.name));
            return list;
        });
        table.put("shop/account/return/add", this::addRefund);
        table.put("shop/account/return/getList", r -> {
            User u = r.user();
            int status = r.i("return_status_id", 0), period = r.i("return_time", 0);
            // return_time 1..5: within a month, 1-3 months, 3-6 months, 6-12 months, over a year
            long[] bounds = {0, 30, 90, 180, 365, Long.MAX_VALUE / DAY};
            List<JsonObject> list = new ArrayList<>();
            for (Refund f : r.store.refunds.values()) {
                long age = (System.currentTimeMillis() - f.time) / DAY;
                boolean inPeriod = period < 1 || period > 5 || (age >= bounds[period - 1] && age < bounds[period]);
                if (f.user.equals(u.id) && (status == 0 || f.status == status) && inPeriod) list.add(r.store.refundJson(f));
            }
            Collections.reverse(list);
            return page(list, r.i("page", 1), "list");
        });
        table.put("shop/account/return/info", r -> {
            User u = r.user();
            Refund f = r.store.refunds.get(r.need("return_id", "请选择退款单"));
            if (f == null || !f.user.equals(u.id)) throw new Fail(404, "该退款单不存在");
            return r.store.refundJson(f);
        });

        // ******************************************** payment (hands out what the payment stand-ins take; never marks paid)
        table.put("shop/product/zhifubao", r -> {
            Order o = unpaid(r);
            String biz = "{\"out_trade_no\":\"" + o.number + "\",\"total_amount\":\"" + moneyText(o.total)
                    + "\",\"subject\":\"订单" + o.number + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            // sign_type says RSA2, but the sign appended below is a hex SHA-256 digest of the
            // string with a fixed key, not the Base64 SHA256withRSA signature Alipay defines for
            // RSA2; the order string only suits AlipayCheckout, which does not check it.
            String content = "app_id=test_shop&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                    + URLEncoder.encode(date(System.currentTimeMillis()), "UTF-8") + "&version=1.0";
            return new JsonPrimitive(content + "&sign=" + sign(content));
        });
        table.put("shop/product/wechat", r -> {
            Order o = unpaid(r);
            String nonce = Long.toHexString(random.nextLong()), stamp = String.valueOf(System.currentTimeMillis() / 1000);
            String prepay = "wx" + o.number + Integer.toHexString(random.nextInt());
            JsonObject req = obj("appid", "YOUR_WECHAT_APP_ID", "partnerid", "1900000109", "prepayid", prepay,
                    "package", "Sign=WXPay", "noncestr", nonce, "timestamp", stamp);
            // WeChat Pay signs the sorted key=value pairs with the merchant key by MD5 or
            // HMAC-SHA256; here the sign is the uppercased SHA-256 hex of this object's JSON text,
            // which no real WeChat Pay call would accept.
            req.addProperty("sign", sign(req.toString()).toUpperCase());
            return req;
        });
        table.put("shop/payment/kuaiqian/kuaiqian", r -> new JsonPrimitive(SHOP + "/payment/kuaiqian/page?order_id=" + unpaid(r).id));

        // ******************************************** account
        table.put("shop/account/user/login", r -> {
            String phone = r.need("phone", "请输入手机号");
            String password = r.need("password", "请输入密码");
            User u = byPhone(r.store, phone);
            if (u == null) throw new Fail(400, "该手机号未注册");
            if (!u.password.equals(password)) throw new Fail(400, "密码错误");
            u.deviceToken = r.p("deviceToken");
            login(r, u);
            r.message = "登录成功";
            return r.store.userJson(u);
        });
        table.put("shop/account/user/logout", r -> {
            if (r.session != null) r.store.sessions.remove(r.session);
            r.message = "退出成功";
            return null;
        });
        table.put("shop/account/user/userinfo", r -> {
            String id = r.need("to_id", "请选择用户");
            for (User u : r.store.users.values()) {
                if (id.equals(u.id) || id.equals(u.easemobId)) {
                    return obj("customer_id", u.id, "nickname", u.nickname, "picture", url(u.picture), "sex", u.sex,
                            "member", u.member, "easemob_id", u.easemobId);
                }
            }
            throw new Fail(404, "该用户不存在");
        });
        table.put("shop/account/user/ajaxSendSmsCode", r -> {
            String phone = phone(r, "telephone");
            if (byPhone(r.store, phone) != null) throw new Fail(400, "该手机号已注册");
            return sendSms(r, phone);
        });
        table.put("shop/account/user/forgetSmsCode", r -> {
            String phone = phone(r, "telephone");
            if (byPhone(r.store, phone) == null) throw new Fail(400, "该手机号未注册");
            return sendSms(r, phone);
        });
        table.put("shop/account/user/register", r -> {
            String name = r.need("username", "请输入用户名");
            String phone = phone(r, "telephone");
            String password = password(r, "password");
            if (byPhone(r.store, phone) != null) throw new Fail(400, "该手机号已注册");
            checkSms(r, phone, r.p("sms_code"));
            User u = new User();
            u.id = r.store.newId();
            u.phone = phone;
            u.password = password;
            u.nickname = name;
            u.fullname = u.email = u.birthday = u.picture = "";
            u.member = "普通会员";
            u.easemobId = "shop_u" + u.id;
            u.easemobPwd = Long.toHexString(random.nextLong());
            u.deviceToken = r.p("deviceToken");
            r.store.users.put(u.id, u);
            login(r, u);
            r.message = "注册成功";
            return r.store.userJson(u);
        });
        table.put("shop/account/user/forget", r -> {
            String phone = phone(r, "telephone");
            String password = password(r, "password");
            User u = byPhone(r.store, phone);
            if (u == null) throw new Fail(400, "该手机号未注册");
            checkSms(r, phone, r.p("sms_code"));
            u.password = password;
            r.message = "密码重置成功";
            return null;
        });
        table.put("shop/account/password/edit", r -> {
            User u = r.user();
            if (!u.password.equals(r.p("password"))) throw new Fail(400, "原密码错误");
            u.password = password(r, "n_password");
            r.message = "密码修改成功";
            return null;
        });
        table.put("shop/account/user/suggest", r -> {
            User u = r.user();
            r.store.feedback.add(obj("user", u.phone, "title", r.need("title", "请输入标题"),
                    "content", r.need("content", "请输入内容"), "time", date(System.currentTimeMillis())));
            r.message = "感谢您的反馈!";
            return null;
        });
        table.put("shop/account/user/updateToken", r -> {
            r.user().deviceToken = r.p("deviceToken");
            return null;
        });
        table.put("shop/account/version/appUpdate", r -> {
            Version v = r.store.seed.version;
            return obj("versionCode", r.store.versionCode, "versionName", v.versionName, "contents", v.contents,
                    "apk", url(v.apk), "adLink", r.store.adLink, "adWait", r.store.adWait,
                    "lastTime", String.valueOf(System.currentTimeMillis() / 1000), "sqlList", new JsonArray());
        });
        table.put("shop/account/head/upload", r -> {
            User u = r.user();
            List<Part> files = r.files("file");
            if (files.isEmpty()) throw new Fail(400, "请选择头像");
            u.picture = store(r.store, files.get(0));
            r.message = "头像上传成功";
            return new JsonPrimitive(url(u.picture));
        });
        table.put("shop/account/person/edit", r -> {
            User u = r.user();
            u.nickname = r.need("nickname", "请输入昵称");
            u.fullname = r.p("fullname");
            u.sex = Math.max(0, Math.min(2, r.i("sex", u.sex)));
            u.email = r.p("email");
            u.birthday = r.p("birthday");
            r.message = "资料修改成功";
            return r.store.userJson(u);
        });
        table.put("shop/account/person/orderNum", r -> {
            User u = r.user();
            int[] counts = new int[21];
            for (Order o : r.store.orders.values()) if (o.user.equals(u.id)) counts[o.status]++;
            JsonObject user = r.store.userJson(u);
            return obj("waitPay", counts[1], "waitSend", counts[2], "waitReceive", counts[3], "waitComment", counts[20],
                    "member", u.member, "v_price", user.get("v_price"), "applyNumber", 0, "inviteNumber", 0);
        });

        // ******************************************** addresses and regions
        table.put("shop/account/address/info", r -> r.store.addressList(r.user()));
        table.put("shop/account/address/defaultAddress", r -> {
            User u = r.user();
            for (Address a : r.store.addresses.values()) if (a.user.equals(u.id) && a.isDefault == 1) return r.store.addressJson(a);
            return null;
        });
        table.put("shop/account/address/add", r -> {
            User u = r.user();
            Address a = new Address();
            a.id = r.store.newId();
            a.user = u.id;
            a.isDefault = r.store.addressList(u).size() == 0 ? 1 : 0;
            fillAddress(r, a);
            r.store.addresses.put(a.id, a);
            r.message = "收货地址添加成功";
            return r.store.addressList(u);
        });
        table.put("shop/account/address/edit", r -> {
            fillAddress(r, address(r));
            r.message = "收货地址修改成功";
            return r.store.addressList(r.user());
        });
        table.put("shop/account/address/delete", r -> {
            Address a = address(r);
            r.store.addresses.remove(a.id);
            if (a.isDefault == 1) {
                for (Address b : r.store.addresses.values()) {
                    if (b.user.equals(a.user)) {
                        b.isDefault = 1;
                        break;
                    }
                }
            }
            r.message = "收货地址删除成功";
            return r.store.addressList(r.user());
        });
        table.put("shop/account/address/defaults", r -> {
            Address a = address(r);
            for (Address b : r.store.addresses.values()) if (b.user.equals(a.user)) b.isDefault = b == a ? 1 : 0;
            r.message = "默认地址设置成功";
            return r.store.addressList(r.user());
        });
        table.put("shop/common/address", r -> {
            String type = r.p("type");
            List<Region> list;
            if ("zone".equals(type)) {
                list = r.store.seed.regions;
            } else {
                Region parent = r.store.regions.get(r.p("id"));
                if (parent == null || !("city".equals(type) || "district".equals(type))) throw new Fail(404, "该地区不存在");
                list = parent.children;
            }
            JsonArray out = new JsonArray();
            for (Region z : list) out.add(obj("id", z.id, "name", z.name, "hasNext", z.children.isEmpty() ? 0 : 1));
            return out;
        });

        // ******************************************** VIP cards (vipBaseUrl)
        table.put("vip/user/userCardList", r -> {
            JsonArray list = new JsonArray();
            for (Card c : r.store.cardsOf(r.user())) list.add(r.store.cardJson(c));
            return list;
        });
        table.put("vip/expend/rlist", r -> records(r, ownCard(r, "card_number").recharges));
        table.put("vip/expend/dlist", r -> records(r, ownCard(r, "card_number").expends));
        table.put("vip/BindSms/sms", r -> {
            r.user();
            Card c = bindable(r);
            return sendSms(r, c.phone);
        });
        table.put("vip/BindSms/smsVerification", r -> {
            User u = r.user();
            Card c = bindable(r);
            checkSms(r, c.phone, r.p("code"));
            c.owner = u.id;
            c.holder = u.fullname.isEmpty() ? u.nickname : u.fullname;
            r.message = "VIP卡绑定成功";
            return r.store.cardJson(c);
        });
        table.put("vip/expend/expend", r -> {
            User u = r.user();
            Card c = ownCard(r, "card_number");
            Order o = r.store.orders.get(r.p("order_id"));
            if (o == null || !o.user.equals(u.id)) throw new Fail(404, "该订单不存在");
            if (o.status != 1) throw new Fail(400, "该订单无需支付");
            if (BigDecimal.valueOf(c.balance).compareTo(BigDecimal.valueOf(o.total)) < 0) throw new Fail(400, "VIP卡余额不足");
            c.balance = money(c.balance - o.total);
            CardRecord rec = new CardRecord();
            rec.time = System.currentTimeMillis();
            rec.money = o.total;
            rec.title = r.p("service").isEmpty() ? "消费" : r.p("service");
            rec.content = "订单" + o.number;
            c.expends.add(rec);
            ShopServer.pay(o);
            r.message = "支付成功";
            return r.store.cardJson(c);
        });
    }

    // ******************************************** handlers too long for the table
    private JsonElement home(Req r) {
        ShopStore s = r.store;
        User u = sessionUser(r);
        JsonArray banners = new JsonArray();
        for (String b : s.seed.home.banners) banners.add(obj("imageUrl", url(b)));
        JsonArray types = new JsonArray();
        for (Category c : s.seed.categories) {
            types.add(obj("category_id", c.id, "title", c.name, "icon_image", url(c.icon), "left_image", url(c.leftImage), "type", 3));
        }
        JsonArray sections = new JsonArray();
        for (Section sec : s.seed.home.sections) {
            JsonArray products = new JsonArray();
            int max = sec.type == 3 ? 2 : 3;
            for (Product p : s.products.values()) {
                boolean in = sec.type == 1 ? s.special(p) : sec.type == 2 ? p.pick : s.top(p).id.equals(sec.category);
                if (in && products.size() < max) products.add(s.productJson(p, u));
            }
            Category c = sec.category == null ? null : s.categories.get(sec.category);
            sections.add(obj("category_id", c == null ? "" : c.id, "title", c == null ? sec.title : c.name,
                    "content", sec.content, "type", sec.type, "icon_image", c == null ? "" : url(c.icon),
                    "left_image", c == null ? "" : url(c.leftImage), "products", products));
        }
        return obj("carousel", banners, "categorys", types, "category_product", sections);
    }

    private JsonElement categoryProducts(Req r) {
        ShopStore s = r.store;
        Set<String> ids = new HashSet<>();
        for (String id : r.p("typeIds").split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        double low = number(r.p("startPrice"), 0), high = number(r.p("endPrice"), Double.MAX_VALUE);
        List<Product> found = new ArrayList<>();
        for (Product p : s.products.values()) {
            double price = s.price(p);
            if ((ids.isEmpty() || s.inCategory(p, ids)) && price >= low && price <= high) found.add(p);
        }
        String sort = r.p("approveSort");
        if ("0".equals(sort) || "1".equals(sort)) {
            found.sort((a, b) -> Double.compare(s.price(a), s.price(b)));
            if ("1".equals(sort)) Collections.reverse(found);
        }
        return productPage(r, found);
    }

    private JsonElement evaluate(Req r) {
        User u = r.user();
        Order o = order(r);
        String productId = r.need("product_id", "请选择商品");
        Item item = null;
        for (Item it : o.items) if (it.product.equals(productId)) item = it;
        if (item == null) throw new Fail(404, "该订单中没有此商品");
        String content = r.need("content", "请输入评价内容");
        List<String> images = new ArrayList<>();
        for (Part f : r.files("file[]")) images.add(store(r.store, f));
        Comment mine = null;
        for (Comment c : r.store.comments) if (o.id.equals(c.order) && productId.equals(c.product)) mine = c;
        if (r.i("review_type", 0) == 1) {
            // a follow-up to the comment already written for this order's product
            if (mine == null) throw new Fail(400, "请先评价该商品");
            if (mine.add != null) throw new Fail(400, "您已追加过评价");
            mine.add = new Message();
            mine.add.time = System.currentTimeMillis();
            mine.add.content = content;
            mine.add.images = images;
        } else {
            if (o.status != 20 || item.reviewed == 1) throw new Fail(400, "该商品您已评价!");
            Comment c = new Comment();
            c.product = productId;
            c.user = u.id;
            c.order = o.id;
            c.content = content;
            c.images = images;
            c.rating = (int) Math.round(number(r.p("rating"), 5));
            c.time = System.currentTimeMillis();
            for (String tag : r.p("impress").split(",")) {
                if (!tag.trim().isEmpty()) {
                    c.impress.add(tag.trim());
                    r.store.countImpress(productId, tag.trim());
                }
            }
            r.store.comments.add(c);
            item.reviewed = 1;
            boolean all = true;
            for (Item it : o.items) all &= it.reviewed == 1;
            if (all) o.status = 5;
        }
        r.message = "感谢您的评价!";
        return null;
    }

    private JsonElement createOrder(Req r) {
        ShopStore s = r.store;
        User u = r.user();
        Address a = s.addresses.get(r.need("address_id", "请选择收货地址"));
        if (a == null || !a.user.equals(u.id)) throw new Fail(400, "请选择收货地址");
        List<Item> items = new ArrayList<>();
        List<CartRow> rows = new ArrayList<>();
        for (String id : r.need("checked_products", "请选择商品").split(",")) {
            Product p = s.products.get(id.trim());
            if (p == null) throw new Fail(404, "该商品不存在");
            // the quantity is the one in the cart; a product bought without the cart counts one
            CartRow row = cartRow(s, u, p.id);
            Item it = new Item();
            it.product = p.id;
            it.num = row == null ? 1 : row.num;
            if (p.stock < it.num) throw new Fail(400, p.name + "库存不足");
            s.fillItem(it, p);
            items.add(it);
            if (row != null) rows.add(row);
        }
        Order o = new Order();
        o.id = s.newId();
        o.user = u.id;
        o.address = a.id;
        o.addressInfo = s.addressJson(a);
        o.status = 1;
        o.time = System.currentTimeMillis();
        o.number = orderNumber(o.time, o.id);
        o.message = r.p("message");
        o.items = items;
        o.total = total(items);
        for (Item it : items) {
            Product p = s.products.get(it.product);
            p.stock -= it.num;
            p.sale += it.num;
        }
        for (CartRow row : rows) s.cart.remove(row.id);
        s.orders.put(o.id, o);
        r.message = "订单提交成功";
        return s.orderJson(o);
    }

    private JsonElement addRefund(Req r) {
        ShopStore s = r.store;
        Order o = order(r);
        if (!paid(o.status)) throw new Fail(400, "该订单不能申请退款");
        Refund last = s.refundOf(o);
        if (last != null) throw new Fail(400, "该订单已申请过退款");
        Named reason = null;
        for (Named n : s.seed.refundReasons) if (n.id.equals(r.p("return_reason_id"))) reason = n;
        if (reason == null) throw new Fail(400, "请选择退款原因");
        double total = number(r.p("total"), -1);
        if (total <= 0 || total > o.total) throw new Fail(400, "退款金额有误");
        Refund f = new Refund();
        f.id = s.newId();
        f.number = "TK" + o.number.substring(2) + f.id;
        f.order = o.id;
        f.user = o.user;
        f.reason = reason.name;
        f.reasonId = reason.id;
        f.receiveGoods = r.i("receive_goods", 0);
        f.total = money(total);
        f.comment = r.need("comment", "请输入退款说明");
        f.status = 1;
        f.time = f.modified = System.currentTimeMillis();
        for (Part part : r.files("image[]")) f.images.add(store(s, part));
        history(f, "提交申请", "您的退款申请已提交, 等待商家处理");
        s.refunds.put(f.id, f);
        r.message = "申请成功, 请耐心等待!";
        return s.refundJson(f);
    }

    // ******************************************** shared steps
    static void history(Refund f, String title, String content) {
        History h = new History();
        h.time = date(System.currentTimeMillis());
        h.title = title;
        h.content = content;
        f.histories.add(h);
    }

    private static JsonElement productPage(Req r, List<Product> list) {
        return page(r.store.productList(list, sessionUser(r)), r.i("page", 1), "ProductList");
    }

    private static JsonElement records(Req r, List<CardRecord> records) {
        List<JsonObject> list = new ArrayList<>();
        for (CardRecord rec : records) list.add(recordJson(rec));
        Collections.reverse(list);
        return page(list, r.i("page", 1), "list");
    }

    private static User sessionUser(Req r) {
        return r.session == null ? null : r.store.users.get(r.store.sessions.get(r.session));
    }

    private static Product product(Req r) {
        Product p = r.store.products.get(r.need("product_id", "请选择商品"));
        if (p == null) throw new Fail(404, "该商品不存在");
        return p;
    }

    private static Order order(Req r) {
        User u = r.user();
        Order o = r.store.orders.get(r.need("order_id", "请选择订单"));
        if (o == null || !o.user.equals(u.id) || o.status == 19) throw new Fail(404, "该订单不存在");
        return o;
    }

    private static Order unpaid(Req r) {
        Order o = order(r);
        if (o.status != 1) throw new Fail(400, "该订单无需支付");
        return o;
    }

    private static Address address(Req r) {
        User u = r.user();
        Address a = r.store.addresses.get(r.need("address_id", "请选择收货地址"));
        if (a == null || !a.user.equals(u.id)) throw new Fail(404, "该收货地址不存在");
        return a;
    }

    private static void fillAddress(Req r, Address a) {
        ShopStore s = r.store;
        String name = r.need("fullname", "请输入收货人");
        String phone = phone(r, "shipping_telephone");
        String detail = r.need("address", "请输入详细地址");
        Region zone = s.regions.get(r.p("zone_id"));
        if (zone == null || !s.seed.regions.contains(zone)) throw new Fail(400, "请选择所在地区");
        Region city = child(zone, r.p("city_id"));
        Region district = city == null ? null : child(city, r.p("district_id"));
        if ((city == null && !zone.children.isEmpty()) || (city != null && district == null && !city.children.isEmpty())) {
            throw new Fail(400, "请选择所在地区");
        }
        a.name = name;
        a.phone = phone;
        a.address = detail;
        a.zone = zone.id;
        a.city = city == null ? "0" : city.id;
        a.district = district == null ? "0" : district.id;
    }

    private static Region child(Region parent, String id) {
        for (Region c : parent.children) if (c.id.equals(id)) return c;
        return null;
    }

    private static CartRow cartRow(ShopStore s, User u, String product) {
        for (CartRow row : s.cart.values()) if (row.user.equals(u.id) && row.product.equals(product)) return row;
        return null;
    }

    private static User byPhone(ShopStore s, String phone) {
        for (User u : s.users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private static String phone(Req r, String name) {
        String phone = r.need(name, "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
        return phone;
    }

    private static String password(Req r, String name) {
        String password = r.need(name, "请输入密码");
        if (password.length() < 6) throw new Fail(400, "密码不能少于6位");
        if (r.params.containsKey("confirm") && !password.equals(r.p("confirm"))) throw new Fail(400, "两次输入的密码不一致");
        return password;
    }

    /**
     * No text message goes out: the six-digit code is only kept in smsCodes under the phone,
     * replacing any earlier code, for checkSms to match and then remove.
     */
    private JsonElement sendSms(Req r, String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        r.store.smsCodes.put(phone, code);
        r.message = "验证码已发送至尾号" + phone.substring(phone.length() - 4) + "的手机";
        return null;
    }

    private static void checkSms(Req r, String phone, String code) {
        if (code.isEmpty()) throw new Fail(400, "请输入验证码");
        if (!code.equals(r.store.smsCodes.get(phone))) throw new Fail(400, "验证码错误");
        r.store.smsCodes.remove(phone);
    }

    private void login(Req r, User u) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        r.store.sessions.put(token.toString(), u.id);
        r.session = token.toString();
        r.setCookie = ShopServer.COOKIE + "=" + token + "; Path=/; HttpOnly";
    }

    private static Card ownCard(Req r, String param) {
        User u = r.user();
        Card c = r.store.cards.get(r.need(param, "请选择VIP卡"));
        if (c == null || !u.id.equals(c.owner)) throw new Fail(404, "该VIP卡不存在");
        return c;
    }

    private static Card bindable(Req r) {
        User u = r.user();
        Card c = r.store.cards.get(r.need("cardNumber", "请输入VIP卡号"));
        if (c == null) throw new Fail(404, "该VIP卡不存在");
        if (u.id.equals(c.owner)) throw new Fail(400, "您已绑定该VIP卡");
        if (c.owner != null) throw new Fail(400, "该VIP卡已被绑定");
        return c;
    }

    /** Keeps an uploaded file and gives the path it is served under. */
    private static String store(ShopStore s, Part f) {
        String name = f.filename == null ? "" : f.filename.toLowerCase();
        String ext = name.endsWith(".png") ? ".png" : ".jpg";
        String path = "/upload/" + s.newId() + ext;
        s.uploads.put(path, f.bytes);
        return path;
    }

    private static double number(String text, double fallback) {
        try {
            return text.isEmpty() ? fallback : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Serves both payment strings above as a plain keyed SHA-256 hex digest, standing in for the
     * RSA and WeChat Pay signatures those services define.
     */
    private static String sign(String content) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((content + "&key=shop-test-key").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
