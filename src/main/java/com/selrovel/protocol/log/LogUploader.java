package com.selrovel.protocol.log;

import com.selrovel.protocol.Config;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts log files to Config.LOG_UPLOAD_URL as raw bytes, with the log type and the file name in
 * the query. It works on the caller's thread (LogManager calls it from its IoExecutor) and calls
 * the listener before returning.
 */
public class LogUploader {

    public interface UploadListener {

        void onSuccess();

        void onFailure();
    }

    /**
     * Uploads a file of a normal log (type "log"). Without force nothing is sent while the upload
     * is closed (Config.UPLOAD_LOG_ENABLED), and the listener hears onFailure.
     */
    public static void upload(File file, boolean force, UploadListener listener) {
        upload(file, "log", force, listener);
    }

    /**
     * Uploads a file of the stat log (type "stat"); force as in upload.
     */
    public static void uploadStat(File file, boolean force, UploadListener listener) {
        upload(file, "stat", force, listener);
    }

    private static void upload(File file, String type, boolean force, UploadListener listener) {
        boolean success = false;
        if (force || Config.UPLOAD_LOG_ENABLED) {
            try {
                success = post(file, type);
            } catch (IOException | JSONException e) {
                // not sent or not accepted
            }
        }
        if (success) {
            listener.onSuccess();
        } else {
            listener.onFailure();
        }
    }

    /**
     * True when the server answers {"result":true}.
     */
    private static boolean post(File file, String type) throws IOException, JSONException {
        byte[] body = read(new FileInputStream(file));
        String url = Config.LOG_UPLOAD_URL + "?type=" + URLEncoder.encode(type, "UTF-8")
                + "&name=" + URLEncoder.encode(file.getName(), "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            String answer = new String(read(connection.getInputStream()), "UTF-8");
            return new JSONObject(answer).optBoolean("result");
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                bytes.write(chunk, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
