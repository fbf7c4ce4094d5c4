package org.garrorio.app.model.load;

import android.os.Looper;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.bean.UserInfo;
import org.garrorio.app.model.api.request.HomeApi;
import org.garrorio.app.model.api.request.OrderApi;
import org.garrorio.app.model.api.request.UserApi;
import org.garrorio.app.model.load.volley.toolbox.DataLoadListener;
import org.garrorio.app.model.update.prefs.PrefsStore;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.server.ShopServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * RequestManager and FileUploader through the *Api classes, against the shop server stand-in
 * (reached through the JVM's proxy settings, as the app's own URLs stay).
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private static final String PHONE = "13800000000";
    private static final String PASSWORD = "123456";

    /** Collects the replies a listener gets, and on which thread. */
    private static class Reply implements DataLoadListener {
        final List<BaseInfo> infos = new ArrayList<BaseInfo>();
        boolean onMainThread = true;

        @Override
        public void OnLoadDataListener(BaseInfo info) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            infos.add(info);
        }

        /** Runs the main looper until the reply came (bounded), then returns it. */
        BaseInfo await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 15000;
            while (infos.isEmpty() && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertEquals("one reply", 1, infos.size());
            assertTrue("reply on the main thread", onMainThread);
            return infos.get(0);
        }
    }

    @Before
    public void setUp() {
        ShopServer.start().reset();
        PrefsStore.getInstance().putString("cookie", null);
    }

    private BaseInfo login(String password) throws InterruptedException {
        Reply reply = new Reply();
        UserApi.login(PHONE, password, "", reply);
        return reply.await();
    }

    @Test
    public void goodReplyGivesCodeAndPayloadText() throws InterruptedException {
        BaseInfo info = login(PASSWORD);

        assertEquals(200, info.getCode());
        UserInfo user = new Gson().fromJson(info.getData(), UserInfo.class);
        assertEquals(PHONE, user.getUserPhone());
    }

    @Test
    public void refusedRequestGivesServerCodeAndMessage() throws InterruptedException {
        BaseInfo info = login("wrong-password");

        assertNotEquals(200, info.getCode());
        assertTrue(info.getMessage() != null && !info.getMessage().isEmpty());
    }

    @Test
    public void serverDownStillAnswersOnceWithNon200() throws Exception {
        String port = System.getProperty("http.proxyPort");
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int closedPort = socket.getLocalPort();
        socket.close();
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        try {
            Reply reply = new Reply();
            HomeApi.getHome(1, reply);
            BaseInfo info = reply.await();

            assertNotEquals(200, info.getCode());
            assertTrue(info.getMessage(), info.getMessage().contains("网络"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void loginCookieIsSentWithLaterRequests() throws InterruptedException {
        Reply before = new Reply();
        UserApi.getOrderNum(before);
        assertNotEquals("not logged in yet", 200, before.await().getCode());

        assertEquals(200, login(PASSWORD).getCode());
        assertNotNull(PrefsStore.getInstance().getString("cookie"));

        Reply after = new Reply();
        UserApi.getOrderNum(after);
        assertEquals(200, after.await().getCode());
    }

    @Test
    public void uploadedAvatarArrivesWithTheSession() throws Exception {
        assertEquals(200, login(PASSWORD).getCode());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = png.toByteArray();
        ImageInfo image = image("avatar.png", bytes);

        BaseInfo info = UserApi.uploadAvatar(Arrays.asList(image));

        assertEquals(info.getMessage(), 200, info.getCode());
        // data is the stored picture's URL; the server gives back the same bytes.
        assertArrayEquals(bytes, fetch(info.getData()));
    }

    @Test
    public void uploadSendsFieldsAndFilesAsMultipart() throws Exception {
        // A recording endpoint in place of the server, to see the request exactly as it arrives.
        final List<String> received = new ArrayList<String>();
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", exchange -> {
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            received.add(exchange.getRequestHeaders().getFirst("Content-Type"));
            received.add(exchange.getRequestHeaders().getFirst("Cookie"));
            received.add(new String(read(exchange.getRequestBody()), "ISO-8859-1"));
            byte[] reply = "{\"code\":200,\"message\":\"提交成功\",\"data\":{\"return_id\":7}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        recorder.start();
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(recorder.getAddress().getPort()));
        try {
            PrefsStore.getInstance().putString("cookie", "session=abc");
            ImageInfo first = image("one.jpg", new byte[]{1, 2, 3});
            ImageInfo second = image("two.jpg", new byte[]{4, 5});

            BaseInfo info = OrderApi.addReturn("42", 1, "3", 9.5f, "坏了", Arrays.asList(first, second));

            assertEquals(200, info.getCode());
            assertEquals("{\"return_id\":7}", info.getData());
            assertTrue(received.get(0), received.get(0).startsWith("POST http://test.shop.example/mobile/account/return/add"));
            String contentType = received.get(1);
            assertTrue(contentType, contentType.startsWith("multipart/form-data; boundary="));
            assertEquals("session=abc", received.get(2));
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            String body = received.get(3);
            assertTrue(body, body.contains(field("order_id", "42", boundary)));
            assertTrue(body, body.contains(field("receive_goods", "1", boundary)));
            assertTrue(body, body.contains(field("total", "9.5", boundary)));
            assertTrue(body, body.contains(field("comment", new String("坏了".getBytes("UTF-8"), "ISO-8859-1"), boundary)));
            assertTrue(body, body.contains("name=\"image[]\"; filename=\"one.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n\u0001\u0002\u0003\r\n" + boundary));
            assertTrue(body, body.contains("name=\"image[]\"; filename=\"two.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n\u0004\u0005\r\n" + boundary));
            assertTrue(body, body.endsWith(boundary + "--\r\n"));
        } finally {
            System.setProperty("http.proxyPort", port);
            recorder.stop(0);
        }
    }

    private static String field(String name, String value, String boundary) {
        return "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n" + boundary;
    }

    private static ImageInfo image(String name, byte[] bytes) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        ImageInfo image = new ImageInfo();
        image.setUri("file://" + file.getAbsolutePath());
        return image;
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }
}
