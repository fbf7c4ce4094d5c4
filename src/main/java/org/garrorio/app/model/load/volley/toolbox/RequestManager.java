package org.garrorio.app.model.load.volley.toolbox;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.model.update.prefs.PrefsStore;

/**
 * 网络请求管理类 (Volley)
 * Requests are GETs, and POSTs for passwords; the reply is handed to the listener once, on the main
 * thread, also when the network fails. The session cookie is kept in PrefsStore under "cookie".
 */
public class RequestManager {
    private static RequestManager instance;
    private static Gson gson = new Gson();
    private RequestQueue queue;

    private RequestManager() {
        // Replies are per user and change all the time, so nothing is cached.
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * GET url?params (URL-encoded, a null value is sent empty)
     */
    public void get(String url, TreeMap<String, String> params, DataLoadListener listener) {
        String query = encode(params);
        queue.add(new BaseInfoRequest(Request.Method.GET, query.isEmpty() ? url
                : url + (url.contains("?") ? "&" : "?") + query, null, listener));
    }

    /**
     * POST url with the params form-encoded in the body, as get encodes them, so that they stay out
     * of the address that logs and caches keep.
     */
    public void post(String url, TreeMap<String, String> params, DataLoadListener listener) {
        queue.add(new BaseInfoRequest(Request.Method.POST, url, encode(params), listener));
    }

    /**
     * key=value pairs joined by '&', URL-encoded in UTF-8; a null value is sent empty.
     */
    private static String encode(TreeMap<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                query.append(query.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    /**
     * Turns a server reply into a BaseInfo. statusCode is the HTTP status; a null body means no
     * reply came at all. Whatever cannot be read gives a non-200 code and a message that says why.
     */
    public static BaseInfo parseReply(int statusCode, String body) {
        BaseInfo info = null;
        if (body != null) {
            try {
                info = gson.fromJson(body, BaseInfo.class);
            } catch (JsonParseException e) {
                info = null;
            }
        }
        if (info == null) {
            info = new BaseInfo();
            if (body == null) {
                info.setCode(-1);
                info.setMessage("网络连接失败, 请检查网络设置");
            } else {
                info.setCode(statusCode == 200 ? -2 : statusCode);
                info.setMessage(statusCode == 200 ? "数据解析失败" : "服务器异常, 请稍后重试");
            }
        }
        return info;
    }

    private static class BaseInfoRequest extends Request<BaseInfo> {
        private DataLoadListener listener;
        /** The form-encoded body of a POST; null for a GET. */
        private String body;

        BaseInfoRequest(int method, String url, String body, DataLoadListener listener) {
            super(method, url, null);
            this.listener = listener;
            this.body = body;
            setShouldCache(false);
            // Some of these GETs change data (orders, cart): one try, so a slow reply is never sent twice.
            setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<String, String>();
            String cookie = PrefsStore.getInstance().getString("cookie");
            if (cookie != null && !cookie.isEmpty()) {
                headers.put("Cookie", cookie);
            }
            return headers;
        }

        @Override
        public byte[] getBody() {
            return body == null || body.isEmpty() ? null : body.getBytes(Charset.forName("UTF-8"));
        }

        @Override
        protected Response<BaseInfo> parseNetworkResponse(NetworkResponse response) {
            keepCookie(response);
            return Response.success(parseReply(response.statusCode, text(response)), null);
        }

        @Override
        protected void deliverResponse(BaseInfo info) {
            listener.OnLoadDataListener(info);
        }

        @Override
        public void deliverError(VolleyError error) {
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                keepCookie(response);
            }
            listener.OnLoadDataListener(response == null ? parseReply(0, null)
                    : parseReply(response.statusCode, text(response)));
        }

        private static String text(NetworkResponse response) {
            return response.data == null ? "" : new String(response.data,
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        }

        /**
         * The latest Set-Cookie (name=value pairs only) replaces the stored cookie.
         */
        private static void keepCookie(NetworkResponse response) {
            if (response.allHeaders == null) {
                return;
            }
            StringBuilder cookie = new StringBuilder();
            for (Header header : response.allHeaders) {
                if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                    String pair = header.getValue().split(";", 2)[0].trim();
                    cookie.append(cookie.length() == 0 ? "" : "; ").append(pair);
                }
            }
            if (cookie.length() > 0) {
                PrefsStore.getInstance().putString("cookie", cookie.toString());
            }
        }
    }
}
