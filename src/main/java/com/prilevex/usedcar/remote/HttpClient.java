/*
 * Wraps each server endpoint as a static method that turns its arguments into ordered name/value
 * pairs and hands them to one of three senders: get puts them in the query string, post sends them
 * as a form, and upload sends them as multipart parts followed by the photo. Each sender builds a
 * ServerRequest, and add switches caching and retries off before putting it on the shared queue
 * that init creates. init must therefore run before any call, because add uses the static queue
 * directly. ServerRequest parses each reply body as one JSON object and routes success and failure
 * to the caller's HttpCallback.
 */
package com.prilevex.usedcar.remote;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.fenteno.common.util.FileUtil;
import org.fenteno.common.util.HurlWithCookieStatck;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the app's server. All requests go through one Volley queue built on
 * HurlWithCookieStatck, which keeps the session cookie and the "car-token" header under the app's
 * files, so a signed-in session survives a restart. Every reply reaches its HttpCallback on the
 * main thread: the JSON object, or the VolleyError when no JSON reply could be had.
 * <p>
 * The server address is the system property "usedcar.server.url" (ending with "/"), read on
 * every call; by default the product's own host.
 */
public class HttpClient {
    /**
     * Read by url() on each request, so setting this property changes the server for every request
     * built afterwards, including requests from screens already open.
     */
    public static final String SERVER_URL_PROPERTY = "usedcar.server.url";
    public static final String DEFAULT_SERVER_URL = "http://api.example:8080/service/";
    /** Header the server sets at sign-in and expects back together with the session cookie. */
    public static final String TOKEN_HEADER = "car-token";

    /** One attempt per request: a repeated upload or submit would create a second order. */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Shared by all calls and assigned only in init; before init it is null, and add would
     * dereference null.
     */
    private static RequestQueue queue;

    /**
     * Builds the request queue. Called from Application.onCreate, before the application's static
     * handle is set, so only the given context is used here.
     */
    public static void init(Context context) {
        queue = Volley.newRequestQueue(context, new HurlWithCookieStatck(context, TOKEN_HEADER));
    }

    /** 用设备ID自动登录，设备未绑定账号时 result 为 false */
    public static void getCarUserAlias(String deviceId, HttpCallback callback) {
        post("user/alias", params("deviceId", deviceId), callback);
    }

    public static void login(String account, String password, String deviceId, HttpCallback callback) {
        post("user/login", params("account", account, "password", password, "deviceId", deviceId), callback);
    }

    public static void register(String account, String password, String deviceId, String code,
                                HttpCallback callback) {
        // code is the SMS code sent by sendValidCode with type "1".
        post("user/register", params("account", account, "password", password, "deviceId", deviceId,
                "code", code), callback);
    }

    /**
     * 发送短信验证码。type: "1" 注册, "2" 找回密码, "3" 修改手机号
     */
    public static void sendValidCode(String mobile, String type, HttpCallback callback) {
        post("user/validcode", params("mobile", mobile, "type", type), callback);
    }

    public static void resetPassword(String account, String password, String code, HttpCallback callback) {
        // code is the SMS code sent by sendValidCode with type "2".
        post("user/password/reset", params("account", account, "password", password, "code", code), callback);
    }

    public static void modifyPassword(String oldPassword, String newPassword, HttpCallback callback) {
        post("user/password/modify", params("oldPassword", oldPassword, "newPassword", newPassword), callback);
    }

    public static void modifyMobile(String password, String mobile, String code, HttpCallback callback) {
        // code is the SMS code sent by sendValidCode with type "3".
        post("user/mobile/modify", params("password", password, "mobile", mobile, "code", code), callback);
    }

    /** 手机号和三类订单的数量 */
    public static void getUserData(HttpCallback callback) {
        get("user/data", params(), callback);
    }

    public static void logout(String deviceId, HttpCallback callback) {
        post("user/logout", params("deviceId", deviceId), callback);
    }

    /** 保养查询订单，page 从 1 开始，新的在前 */
    public static void getUserOrder(int page, HttpCallback callback) {
        get("order/maintenance", params("page", String.valueOf(page)), callback);
    }

    /** 出险查询订单 */
    public static void getUserInsuranceOrder(int page, HttpCallback callback) {
        get("order/insurance", params("page", String.valueOf(page)), callback);
    }

    /** 鉴车订单 */
    public static void getUserAppraisalOrder(int page, HttpCallback callback) {
        get("order/appraisal", params("page", String.valueOf(page)), callback);
    }

    /**
     * 上传授权。type: 1 保养查询, 2 出险查询, 3 保养订单重新拍照, 4 出险订单重新拍照.
     * The reply's data carries token, fileName and uid for the upload that follows.
     */
    public static void getQnUploadToken(int type, HttpCallback callback) {
        // The token, fileName and uid in the reply are what the upload methods below take;
        // fileName is sent both as the "key" part and as the file part's filename.
        post("upload/token", params("type", String.valueOf(type)), callback);
    }

    /** 上传车架号照片并生成保养查询订单 */
    public static void uploadQnFile(String token, String vin, String manufacturer, String uid, String engine,
                                    File file, String fileName, HttpCallback callback) {
        // Parts go out in the order listed here, because params keeps insertion order; the photo
        // part always comes last.
        upload(params("token", token, "key", fileName, "vin", vin, "manufacturer", manufacturer, "uid", uid,
                "engine", engine), file, null, fileName, callback);
    }

    /** Same as above with the (compressed) photo bytes instead of a file. */
    public static void uploadQnFile(String token, String vin, String manufacturer, String uid, String engine,
                                    byte[] data, String fileName, HttpCallback callback) {
        // The bytes already in memory are sent as they are, so no file is read on the network
        // thread.
        upload(params("token", token, "key", fileName, "vin", vin, "manufacturer", manufacturer, "uid", uid,
                "engine", engine), null, data, fileName, callback);
    }

    /** 保养订单重新上传车架号照片 */
    public static void uploadVinPhoto(File file, String fileName, String token, String orderId,
                                      HttpCallback callback) {
        upload(params("token", token, "key", fileName, "orderId", orderId), file, null, fileName, callback);
    }

    /** 出险订单重新上传行驶证照片 */
    public static void uploadInsurancePhoto(File file, String fileName, String token, String orderId,
                                            HttpCallback callback) {
        upload(params("token", token, "key", fileName, "orderId", orderId), file, null, fileName, callback);
    }

    /** 上传行驶证照片并生成出险查询订单 */
    public static void uploadInsurancePhoto(File file, String fileName, String token, String uid, String area,
                                            String vin, String engine, String numberPlate, HttpCallback callback) {
        // Picked over the orderId overload by its longer parameter list: this one creates the
        // order, so uid, area, vin, engine and numberPlate each go as a part.
        upload(params("token", token, "key", fileName, "uid", uid, "area", area, "vin", vin, "engine", engine,
                "numberPlate", numberPlate), file, null, fileName, callback);
    }

    /**
     * 预约鉴车。point 和 doBySelf 为 0 或 1; mobile 可以为空
     */
    public static void submitAppraisalOrder(String manufacturer, String area, int point, int doBySelf,
                                            String address, String mobile, HttpCallback callback) {
        // point and doBySelf are turned into text with String.valueOf; a null mobile goes as an
        // empty value through params.
        post("order/appraisal/submit", params("manufacturer", manufacturer, "area", area,
                "point", String.valueOf(point), "doBySelf", String.valueOf(doBySelf), "address", address,
                "mobile", mobile), callback);
    }

    public static void getManufactures(HttpCallback callback) {
        get("catalog/manufacturers", params(), callback);
    }

    public static void getAreas(HttpCallback callback) {
        get("catalog/areas", params(), callback);
    }

    public static void getInsurances(HttpCallback callback) {
        get("catalog/insurances", params(), callback);
    }

    public static void getPaySupportChannel(HttpCallback callback) {
        get("catalog/paychannels", params(), callback);
    }

    private static String url(String path) {
        // Plain concatenation, so the property must end with "/": a base ending in "service/" plus
        // "user/login" gives "service/user/login", while a missing slash gives
        // "serviceuser/login".
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL) + path;
    }

    /** Name/value pairs in order; a null value is sent as an empty string. */
    private static Map<String, String> params(String... namesAndValues) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        // Walks pairs; the test i + 1 < length drops a trailing name that has no value, so ("a",
        // "1", "b") gives only a=1. A repeated name keeps its first position but takes the last
        // value.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            String value = namesAndValues[i + 1];
            map.put(namesAndValues[i], value == null ? "" : value);
        }
        return map;
    }

    private static void get(String path, Map<String, String> params, HttpCallback callback) {
        StringBuilder builder = new StringBuilder(url(path));
        // separator is "?" before the first pair and "&" after it, so params("page", "2") gives
        // "order/maintenance?page=2" and an empty map adds nothing to the url.
        String separator = "?";
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // URLEncoder form-encodes names and values in UTF-8, so a space becomes "+" and
                // Chinese text becomes %XX bytes.
                builder.append(separator).append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                separator = "&";
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not reached in practice.
            throw new RuntimeException(e);
        }
        // A GET sends no body: the parameters are already in the url, so null is passed for them
        // and for the photo.
        add(new ServerRequest(Request.Method.GET, builder.toString(), null, null, null, null, callback));
    }

    private static void post(String path, Map<String, String> params, HttpCallback callback) {
        // With a map and no photo, getBody falls back to Volley's form encoding of getParams.
        add(new ServerRequest(Request.Method.POST, url(path), params, null, null, null, callback));
    }

    /** multipart/form-data: the parameters, then the photo as part "file". */
    private static void upload(Map<String, String> params, File file, byte[] data, String fileName,
                               HttpCallback callback) {
        add(new ServerRequest(Request.Method.POST, url("upload"), params, file, data, fileName, callback));
    }

    private static void add(Request<JSONObject> request) {
        // Caching is off so order lists and user data are fetched fresh each time;
        // Response.success below also passes no cache entry.
        request.setShouldCache(false);
        // The second argument, 0, is the retry count, so there is one attempt, and after
        // TIMEOUT_MS (15 s) a timeout error reaches onFail.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        queue.add(request);
    }

    /**
     * A request whose reply is a JSON object. POST parameters go as a form, or as multipart parts
     * when the request carries a photo (file, read on the network thread, or bytes).
     */
    private static class ServerRequest extends Request<JSONObject> {
        private final Map<String, String> params;
        private final File file;
        private final byte[] data;
        private final String fileName;
        private final HttpCallback callback;
        /**
         * Set once per request from the construction time; getBodyContentType and getBody both
         * read this field, so the header and the body delimiters always match.
         */
        private final String boundary = "----UsedCarBoundary" + System.currentTimeMillis();

        ServerRequest(int method, String url, Map<String, String> params, File file, byte[] data,
                    String fileName, HttpCallback callback) {
            // No Volley error listener is given: deliverError is overridden to pass failures to
            // callback instead.
            super(method, url, null);
            this.params = params;
            this.file = file;
            this.data = data;
            this.fileName = fileName;
            this.callback = callback;
        }

        private boolean isMultipart() {
            // A photo in either form switches the body to multipart; each upload method passes one
            // of file and data, and null for the other.
            return file != null || data != null;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Null for GET requests; Volley uses it only when it builds a form body.
            return params;
        }

        @Override
        public String getBodyContentType() {
            if (isMultipart()) {
                return "multipart/form-data; boundary=" + boundary;
            }
            // Otherwise Volley's urlencoded form content type with its params encoding.
            return super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            if (!isMultipart()) {
                return super.getBody();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Each parameter becomes one part: the delimiter line, a Content-Disposition line
            // naming it, a blank line, the value, then CRLF.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                write(out, "--" + boundary + "\r\n");
                write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                write(out, entry.getValue());
                write(out, "\r\n");
            }
            // File contents are read here, when Volley builds the body on its network thread, not
            // when the request is queued.
            byte[] bytes = data != null ? data : FileUtil.readFile(file);
            write(out, "--" + boundary + "\r\n");
            write(out, "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n");
            write(out, "Content-Type: application/octet-stream\r\n\r\n");
            out.write(bytes, 0, bytes.length);
            // The delimiter with a trailing "--" closes the multipart body after the file bytes.
            write(out, "\r\n--" + boundary + "--\r\n");
            return out.toByteArray();
        }

        private static void write(ByteArrayOutputStream out, String text) {
            try {
                // Names, values and headers are written as UTF-8, so Chinese values such as area
                // arrive as UTF-8 bytes.
                byte[] bytes = text.getBytes("UTF-8");
                out.write(bytes, 0, bytes.length);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // Charset comes from the reply's Content-Type, and is UTF-8 when the header names
                // none.
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                // Any body that is not a single JSON object, such as an array or an HTML page,
                // becomes a ParseError and so reaches onFail.
                return Response.success(new JSONObject(text), null);
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JSONException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // Volley calls this on the main thread, so callbacks may touch views.
            callback.onSuccess(response);
        }

        @Override
        public void deliverError(VolleyError error) {
            callback.onFail(error);
        }
    }
}
