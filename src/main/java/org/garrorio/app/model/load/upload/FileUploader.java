/*
 * Builds a multipart/form-data POST by hand and turns the reply into a BaseInfo through
 * RequestManager.parseReply. Form fields are written first, in the TreeMap's sorted key order.
 * Each image file follows as a part under the one field name, then the closing boundary. The
 * response status decides whether the body is read from the normal or the error stream. An
 * IOException at any step is reported as status 0 with no body.
 */
package org.garrorio.app.model.load.upload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.garrorio.app.bean.BaseInfo;
import org.garrorio.app.bean.ImageInfo;
import org.garrorio.app.model.load.volley.toolbox.RequestManager;
import org.garrorio.app.model.update.prefs.PrefsStore;

/**
 * 文件上传 (multipart/form-data POST)
 * Synchronous: callers run it on a worker thread. Sends the session cookie like RequestManager.
 */
public class FileUploader {

    /**
     * @param params form fields (a null value is sent empty)
     * @param images local images ("file://" uris), each sent as a file under field; may be null
     */
    public static BaseInfo upload(String url, TreeMap<String, String> params, List<ImageInfo> images, String field) {
        // A random UUID with its dashes removed makes a boundary unlikely to appear in field
        // values or file bytes.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // Sends the stored cookie, when there is one.
            String cookie = PrefsStore.getInstance().getString("cookie");
            if (cookie != null && !cookie.isEmpty()) {
                connection.setRequestProperty("Cookie", cookie);
            }
            OutputStream out = connection.getOutputStream();
            // Each part is a boundary line, a Content-Disposition header naming the field, a blank
            // line, the value and CRLF, all encoded as UTF-8.
            for (Map.Entry<String, String> param : params.entrySet()) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                        + (param.getValue() == null ? "" : param.getValue()) + "\r\n").getBytes("UTF-8"));
            }
            if (images != null) {
                for (ImageInfo image : images) {
                    File file = new File(image.getUri().replaceFirst("^file://", ""));
                    // The type is guessed from the file extension, for example image/jpeg for
                    // .jpg; an unknown extension falls back to application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + field + "\"; filename=\""
                            + file.getName() + "\"\r\n"
                            + "Content-Type: " + (type == null ? "application/octet-stream" : type)
                            + "\r\n\r\n").getBytes("UTF-8"));
                    // copy closes the file stream but leaves the request stream open for the next
                    // part.
                    copy(new FileInputStream(file), out);
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The closing boundary carries two trailing dashes and ends the body.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();

            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which may be null; the
            // body is then empty.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                copy(in, body);
            }
            return RequestManager.parseReply(status, body.toString("UTF-8"));
        } catch (IOException e) {
            // A failed connection, write or read is reported as status 0 with a null body.
            return RequestManager.parseReply(0, null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Copies until the end of the stream, then closes only the input, even when a write throws.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
    }
}
