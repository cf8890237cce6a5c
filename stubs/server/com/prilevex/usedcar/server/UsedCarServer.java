/*
 * Stand-in for the app's server (the product's host, http://api.example:8080/service/), which
 * cannot be had. It answers every call of com.prilevex.usedcar.remote.HttpClient and the log
 * uploads of com.selrovel.protocol.log.LogUploader from state kept in memory: accounts, SMS codes
 * (printed to System.out instead of sent), sessions, device aliases, upload tokens, orders of the
 * three kinds and the uploaded photos, which it serves back by URL. The catalogue and optional
 * starting accounts and orders come from a JSON data file.
 */
package com.prilevex.usedcar.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's server on 127.0.0.1. Start it with {@link #start(int)} and point the app at
 * {@link #baseUrl()} through the system property "usedcar.server.url".
 * <p>
 * A session is the cookie JSESSIONID together with the header "car-token", both set by a sign-in
 * (login, register, getCarUserAlias); calls that need a user accept a request only when both match.
 */
public class UsedCarServer {
    /** System property naming the data file. */
    public static final String DATA_PROPERTY = "usedcar.server.data";
    /** Data file used when the property is not set, relative to the working directory. */
    public static final String DEFAULT_DATA_FILE = "stubs/data/server-data.json";

    public static final String SESSION_COOKIE = "JSESSIONID";
    public static final String TOKEN_HEADER = "car-token";

    private static final String BASE_PATH = "/service/";
    private static final int PAGE_SIZE = 10;
    private static final String MAINTENANCE = "maintenance";
    private static final String INSURANCE = "insurance";
    private static final String APPRAISAL = "appraisal";
    /** Appraisal base price, and what the two options take off it. */
    private static final int APPRAISAL_PRICE = 150;
    private static final int POINT_DISCOUNT = 50;
    private static final int DO_BY_SELF_DISCOUNT = 100;

    private final SecureRandom random = new SecureRandom();
    private final String signSecret = randomHex(16);

    private HttpServer server;
    private ExecutorService executor;
    private File dataDir;

    private final List<JSONObject> manufacturers = new ArrayList<JSONObject>();
    private final List<JSONObject> areas = new ArrayList<JSONObject>();
    private final List<JSONObject> insurances = new ArrayList<JSONObject>();
    private JSONObject payChannels = new JSONObject();

    private final Map<String, Account> accountsByMobile = new HashMap<String, Account>();
    private final Map<String, Account> accountsByUid = new HashMap<String, Account>();
    private long nextUid = 10001;
    /** Codes by type + ":" + mobile. */
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> lastCodes = new HashMap<String, String>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    /** Device id to uid. */
    private final Map<String, String> aliases = new HashMap<String, String>();
    private final Map<String, UploadToken> uploadTokens = new HashMap<String, UploadToken>();
    private final List<Order> orders = new ArrayList<Order>();
    private long nextOrderId = 100001;
    private long orderSequence = 0;
    private long fileSequence = 0;
    /** Photo bytes by file name, served at photo/NAME. */
    private final Map<String, byte[]> photos = new HashMap<String, byte[]>();
    private final List<LogUpload> logUploads = new ArrayList<LogUpload>();

    /**
     * Loads the data file and starts serving on 127.0.0.1.
     *
     * @param port the port, or 0 for a free one
     */
    public static UsedCarServer start(int port) throws IOException {
        UsedCarServer usedCarServer = new UsedCarServer();
        usedCarServer.load(new File(System.getProperty(DATA_PROPERTY, DEFAULT_DATA_FILE)));
        usedCarServer.listen(port);
        return usedCarServer;
    }

    /** Serves until killed. Optional argument: the port (default 8080, 0 for a free one). */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        UsedCarServer usedCarServer = start(port);
        System.out.println("UsedCarServer: " + usedCarServer.baseUrl());
        Thread.currentThread().join();
    }

    /** For example "http://127.0.0.1:8080/service/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The validation code last sent to this mobile, or null if none was. */
    public synchronized String getLastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** Log files received so far, oldest first. */
    public synchronized List<LogUpload> getLogUploads() {
        return new ArrayList<LogUpload>(logUploads);
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "UsedCarServer");
                thread.setDaemon(true);
                return thread;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "application/json; charset=UTF-8",
                            bytes(fail("服务器错误").toString()));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    // ---------------------------------------------------------------- data file

    /**
     * Reads the catalogue, accounts and orders. An order has "kind" (maintenance, insurance or
     * appraisal), "account" (the owner's mobile), "createTime" as "yyyy-MM-dd HH:mm:ss", and
     * otherwise the keys of its list row. Its photo fields name files beside the data file (comma
     * separated), which are served like uploaded photos.
     */
    private void load(File file) throws IOException {
        if (!file.exists()) {
            System.out.println("UsedCarServer: 没有数据文件 " + file + "，目录为空");
            return;
        }
        dataDir = file.getAbsoluteFile().getParentFile();
        try {
            JSONObject data = new JSONObject(new String(readFile(file), "UTF-8"));
            addCatalogue(data.optJSONArray("manufacturers"), manufacturers);
            addCatalogue(data.optJSONArray("areas"), areas);
            addCatalogue(data.optJSONArray("insurances"), insurances);
            if (data.optJSONObject("payChannels") != null) {
                payChannels = data.getJSONObject("payChannels");
            }
            JSONArray accounts = data.optJSONArray("accounts");
            for (int i = 0; accounts != null && i < accounts.length(); i++) {
                JSONObject item = accounts.getJSONObject(i);
                addAccount(item.getString("mobile"), item.getString("password"));
            }
            JSONArray startOrders = data.optJSONArray("orders");
            for (int i = 0; startOrders != null && i < startOrders.length(); i++) {
                orders.add(readOrder(startOrders.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new IOException("数据文件格式错误: " + file + ": " + e.getMessage());
        } catch (ParseException e) {
            throw new IOException("数据文件时间格式错误: " + file + ": " + e.getMessage());
        }
    }

    private void addCatalogue(JSONArray items, List<JSONObject> list) throws JSONException {
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!item.has("productId")) {
                item.put("productId", i + 1);
            }
            list.add(item);
        }
    }

    private Order readOrder(JSONObject item) throws JSONException, ParseException, IOException {
        Account account = accountsByMobile.get(item.getString("account"));
        if (account == null) {
            throw new JSONException("订单的账号不存在: " + item.getString("account"));
        }
        String kind = item.getString("kind");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Order order = new Order(kind, item.has("orderId") ? item.getString("orderId") : newOrderId(kind),
                account.uid, format.parse(item.getString("createTime")).getTime());
        order.lastUpdate = item.has("lastUpdate") ? format.parse(item.getString("lastUpdate")).getTime()
                : order.createTime;
        order.status = item.getInt("status");
        order.price = item.getInt("price");
        order.summary = item.optString("summary", "");
        order.vin = item.optString("vin", "");
        order.engine = item.optString("engine", "");
        order.manufacturer = item.optString(APPRAISAL.equals(kind) ? "brand" : "manufacturer", "");
        order.area = item.optString("area", "");
        order.numberPlate = item.optString("numberPlate", "");
        order.point = item.optInt("point", 0);
        order.doBySelf = item.optInt("doBySelf", 0);
        order.mobile = item.optString("mobile", "");
        order.address = item.optString("address", "");
        order.remark = item.optString("remark", "");
        order.photo = loadPhotos(item.optString(MAINTENANCE.equals(kind) ? "vinPhoto" : "driverPhoto", ""));
        order.result = loadPhotos(item.optString(MAINTENANCE.equals(kind) ? "vinResult" : "result", ""));
        return order;
    }

    private String loadPhotos(String names) throws IOException {
        for (String name : names.split(",")) {
            if (name.length() > 0 && !name.contains("://")) {
                photos.put(name, readFile(new File(dataDir, name)));
            }
        }
        return names;
    }

    // ---------------------------------------------------------------- requests

    private void serve(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (!path.startsWith(BASE_PATH)) {
            send(exchange, 404, "application/json; charset=UTF-8", bytes(fail("接口不存在").toString()));
            return;
        }
        String name = path.substring(BASE_PATH.length());
        if (name.startsWith("photo/")) {
            byte[] photo;
            synchronized (this) {
                photo = photos.get(name.substring("photo/".length()));
            }
            if (photo == null) {
                send(exchange, 404, "text/plain; charset=UTF-8", bytes("照片不存在"));
            } else {
                send(exchange, 200, isPng(photo) ? "image/png" : "image/jpeg", photo);
            }
            return;
        }

        Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
        Map<String, Part> parts = new HashMap<String, Part>();
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parseQuery(new String(body, "UTF-8")));
        } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
            parts = parseMultipart(contentType, body);
            for (Map.Entry<String, Part> entry : parts.entrySet()) {
                if (entry.getValue().fileName == null) {
                    params.put(entry.getKey(), new String(entry.getValue().data, "UTF-8"));
                }
            }
        }

        Reply reply;
        synchronized (this) {
            Session session = findSession(exchange.getRequestHeaders());
            reply = route(name, params, parts, body, session);
        }
        if (reply == null) {
            send(exchange, 404, "application/json; charset=UTF-8", bytes(fail("接口不存在").toString()));
            return;
        }
        if (reply.newSession != null) {
            exchange.getResponseHeaders().add("Set-Cookie",
                    SESSION_COOKIE + "=" + reply.newSession.id + "; Path=" + BASE_PATH);
            exchange.getResponseHeaders().add(TOKEN_HEADER, reply.newSession.token);
        }
        send(exchange, 200, "application/json; charset=UTF-8", bytes(reply.json.toString()));
    }

    private Reply route(String name, Map<String, String> params, Map<String, Part> parts, byte[] body,
                        Session session) throws JSONException {
        if (name.equals("user/alias")) {
            return userAlias(param(params, "deviceId"));
        } else if (name.equals("user/login")) {
            return login(param(params, "account"), param(params, "password"), param(params, "deviceId"));
        } else if (name.equals("user/register")) {
            return register(param(params, "account"), param(params, "password"), param(params, "deviceId"),
                    param(params, "code"));
        } else if (name.equals("user/validcode")) {
            return new Reply(sendValidCode(param(params, "mobile"), param(params, "type")));
        } else if (name.equals("user/password/reset")) {
            return new Reply(resetPassword(param(params, "account"), param(params, "password"),
                    param(params, "code")));
        } else if (name.equals("user/password/modify")) {
            return new Reply(modifyPassword(session, param(params, "oldPassword"), param(params, "newPassword")));
        } else if (name.equals("user/mobile/modify")) {
            return new Reply(modifyMobile(session, param(params, "password"), param(params, "mobile"),
                    param(params, "code")));
        } else if (name.equals("user/data")) {
            return new Reply(userData(session));
        } else if (name.equals("user/logout")) {
            return new Reply(logout(session, param(params, "deviceId")));
        } else if (name.equals("order/maintenance")) {
            return new Reply(orderList(session, MAINTENANCE, param(params, "page")));
        } else if (name.equals("order/insurance")) {
            return new Reply(orderList(session, INSURANCE, param(params, "page")));
        } else if (name.equals("order/appraisal")) {
            return new Reply(orderList(session, APPRAISAL, param(params, "page")));
        } else if (name.equals("order/appraisal/submit")) {
            return new Reply(submitAppraisal(session, params));
        } else if (name.equals("upload/token")) {
            return new Reply(uploadToken(session, param(params, "type")));
        } else if (name.equals("upload")) {
            return new Reply(upload(params, parts.get("file")));
        } else if (name.equals("catalog/manufacturers")) {
            return new Reply(ok(new JSONArray(manufacturers)));
        } else if (name.equals("catalog/areas")) {
            return new Reply(ok(new JSONArray(areas)));
        } else if (name.equals("catalog/insurances")) {
            return new Reply(ok(new JSONArray(insurances)));
        } else if (name.equals("catalog/paychannels")) {
            return new Reply(ok(payChannels));
        } else if (name.equals("log/upload")) {
            return new Reply(logUpload(param(params, "type"), param(params, "name"), body));
        }
        return null;
    }

    // ---------------------------------------------------------------- accounts and sessions

    private Reply userAlias(String deviceId) throws JSONException {
        String uid = aliases.get(deviceId);
        if (deviceId.length() == 0 || uid == null) {
            return new Reply(fail("设备未登录"));
        }
        return signIn(accountsByUid.get(uid), null);
    }

    private Reply login(String mobile, String password, String deviceId) throws JSONException {
        Account account = accountsByMobile.get(mobile);
        if (account == null || !account.password.equals(password)) {
            return new Reply(fail("手机号或密码错误"));
        }
        return signIn(account, deviceId);
    }

    private Reply register(String mobile, String password, String deviceId, String code) throws JSONException {
        if (accountsByMobile.containsKey(mobile)) {
            return new Reply(fail("该手机号已注册"));
        }
        if (password.length() == 0) {
            return new Reply(fail("密码不能为空"));
        }
        if (!takeCode("1", mobile, code)) {
            return new Reply(fail("验证码错误"));
        }
        return signIn(addAccount(mobile, password), deviceId);
    }

    /** Opens a session, binds the device (if any) to the account and answers with the IM sign. */
    private Reply signIn(Account account, String deviceId) throws JSONException {
        Session session = new Session(randomHex(16), randomHex(16), account.uid);
        sessions.put(session.id, session);
        if (deviceId != null && deviceId.length() > 0) {
            aliases.put(deviceId, account.uid);
        }
        JSONObject data = new JSONObject();
        data.put("uid", account.uid);
        JSONObject json = ok(data);
        long timestamp = System.currentTimeMillis();
        String nonce = randomHex(8);
        JSONObject sign = new JSONObject();
        sign.put("domain", "usedcar");
        sign.put("nonce", nonce);
        sign.put("timestamp", timestamp);
        sign.put("signature", sha1Hex(signSecret + "usedcar" + nonce + timestamp + account.uid));
        sign.put("openId", Long.parseLong(account.uid));
        json.put("imSignModel", sign);
        Reply reply = new Reply(json);
        reply.newSession = session;
        return reply;
    }

    private JSONObject logout(Session session, String deviceId) throws JSONException {
        if (session != null) {
            sessions.remove(session.id);
        }
        aliases.remove(deviceId);
        return ok(null);
    }

    /** type "1" register (number not registered), "2" reset (registered), "3" new mobile (not registered). */
    private JSONObject sendValidCode(String mobile, String type) throws JSONException {
        if (!mobile.matches("\\d{11}")) {
            return fail("手机号格式不正确");
        }
        boolean registered = accountsByMobile.containsKey(mobile);
        if (type.equals("1") || type.equals("3")) {
            if (registered) {
                return fail("该手机号已注册");
            }
        } else if (type.equals("2")) {
            if (!registered) {
                return fail("该手机号未注册");
            }
        } else {
            return fail("验证码类型不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + ":" + mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("[短信] " + mobile + " 类型" + type + " 验证码: " + code);
        return ok(null);
    }

    private boolean takeCode(String type, String mobile, String code) {
        String key = type + ":" + mobile;
        if (code.length() > 0 && code.equals(codes.get(key))) {
            codes.remove(key);
            return true;
        }
        return false;
    }

    private JSONObject resetPassword(String mobile, String password, String code) throws JSONException {
        Account account = accountsByMobile.get(mobile);
        if (account == null) {
            return fail("该手机号未注册");
        }
        if (password.length() == 0) {
            return fail("密码不能为空");
        }
        if (!takeCode("2", mobile, code)) {
            return fail("验证码错误");
        }
        account.password = password;
        return ok("密码已重置");
    }

    private JSONObject modifyPassword(Session session, String oldPassword, String newPassword)
            throws JSONException {
        if (session == null) {
            return fail("请先登录");
        }
        Account account = accountsByUid.get(session.uid);
        if (!account.password.equals(oldPassword)) {
            return fail("原密码错误");
        }
        if (newPassword.length() == 0) {
            return fail("密码不能为空");
        }
        account.password = newPassword;
        return ok("密码已修改");
    }

    private JSONObject modifyMobile(Session session, String password, String mobile, String code)
            throws JSONException {
        if (session == null) {
            return fail("请先登录");
        }
        Account account = accountsByUid.get(session.uid);
        if (!account.password.equals(password)) {
            return fail("密码错误");
        }
        if (accountsByMobile.containsKey(mobile)) {
            return fail("该手机号已注册");
        }
        if (!takeCode("3", mobile, code)) {
            return fail("验证码错误");
        }
        accountsByMobile.remove(account.mobile);
        account.mobile = mobile;
        accountsByMobile.put(mobile, account);
        return ok("手机号已修改");
    }

    private JSONObject userData(Session session) throws JSONException {
        if (session == null) {
            return fail("请先登录");
        }
        JSONObject data = new JSONObject();
        data.put("mobile", accountsByUid.get(session.uid).mobile);
        data.put("maintenance", userOrders(session.uid, MAINTENANCE).size());
        data.put("insurance", userOrders(session.uid, INSURANCE).size());
        data.put("appraisal", userOrders(session.uid, APPRAISAL).size());
        return ok(data);
    }

    private Account addAccount(String mobile, String password) {
        Account account = new Account(String.valueOf(nextUid++), mobile, password);
        accountsByMobile.put(mobile, account);
        accountsByUid.put(account.uid, account);
        return account;
    }

    /** The session named by the cookie, if the request also carries its car-token. */
    private Session findSession(Headers headers) {
        String cookie = headers.getFirst("Cookie");
        if (cookie == null) {
            return null;
        }
        for (String pair : cookie.split(";")) {
            String[] nameValue = pair.trim().split("=", 2);
            if (nameValue.length == 2 && nameValue[0].equals(SESSION_COOKIE)) {
                Session session = sessions.get(nameValue[1]);
                if (session != null && session.token.equals(headers.getFirst(TOKEN_HEADER))) {
                    return session;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- orders and uploads

    /** Newest first, PAGE_SIZE a page, pages from 1. */
    private JSONObject orderList(Session session, String kind, String pageText) throws JSONException {
        if (session == null) {
            return fail("请先登录");
        }
        int page;
        try {
            page = Integer.parseInt(pageText);
        } catch (NumberFormatException e) {
            page = 1;
        }
        List<Order> list = userOrders(session.uid, kind);
        Collections.sort(list, new Comparator<Order>() {
            @Override
            public int compare(Order lhs, Order rhs) {
                if (lhs.createTime != rhs.createTime) {
                    return lhs.createTime > rhs.createTime ? -1 : 1;
                }
                return lhs.sequence > rhs.sequence ? -1 : (lhs.sequence == rhs.sequence ? 0 : 1);
            }
        });
        JSONArray rows = new JSONArray();
        for (int i = Math.max(page - 1, 0) * PAGE_SIZE; i < list.size() && i < page * PAGE_SIZE; i++) {
            rows.put(row(list.get(i)));
        }
        return ok(rows);
    }

    private List<Order> userOrders(String uid, String kind) {
        List<Order> list = new ArrayList<Order>();
        for (Order order : orders) {
            if (order.kind.equals(kind) && order.uid.equals(uid)) {
                list.add(order);
            }
        }
        return list;
    }

    /** The keys each order list screen reads. */
    private JSONObject row(Order order) throws JSONException {
        JSONObject row = new JSONObject();
        row.put("orderId", order.orderId);
        row.put("createTime", order.createTime);
        row.put("price", order.price);
        row.put("status", order.status);
        if (order.kind.equals(MAINTENANCE)) {
            row.put("vin", order.vin);
            row.put("manufacturer", order.manufacturer);
            row.put("vinPhoto", photoUrls(order.photo));
            row.put("vinResult", photoUrls(order.result));
            row.put("summary", order.summary);
        } else if (order.kind.equals(INSURANCE)) {
            row.put("vin", order.vin);
            row.put("area", order.area);
            row.put("engine", order.engine);
            row.put("numberPlate", order.numberPlate);
            row.put("result", photoUrls(order.result));
            row.put("driverPhoto", photoUrls(order.photo));
            row.put("summary", order.summary);
        } else {
            row.put("lastUpdate", order.lastUpdate);
            row.put("brand", order.manufacturer);
            row.put("area", order.area);
            row.put("point", order.point);
            row.put("doBySelf", order.doBySelf);
            row.put("mobile", order.mobile);
            row.put("address", order.address);
            row.put("remark", order.remark);
        }
        return row;
    }

    /** Stored photo names become this server's URLs; full URLs stay as they are. */
    private String photoUrls(String names) {
        StringBuilder builder = new StringBuilder();
        for (String name : names.split(",")) {
            if (name.length() == 0) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(name.contains("://") ? name : baseUrl() + "photo/" + name);
        }
        return builder.toString();
    }

    /**
     * type 1 maintenance search, 2 insurance search, 3 maintenance retake, 4 insurance retake. The
     * token is good for one upload of the file name it comes with.
     */
    private JSONObject uploadToken(Session session, String typeText) throws JSONException {
        if (session == null) {
            return fail("请先登录");
        }
        if (!typeText.matches("[1-4]")) {
            return fail("上传类型不正确");
        }
        int type = Integer.parseInt(typeText);
        String fileName = (type == 1 || type == 3 ? "vin_" : "driver_") + session.uid + "_"
                + System.currentTimeMillis() + (fileSequence++) + ".jpg";
        UploadToken token = new UploadToken(randomHex(16), type, session.uid, fileName);
        uploadTokens.put(token.token, token);
        JSONObject data = new JSONObject();
        data.put("token", token.token);
        data.put("fileName", fileName);
        data.put("uid", session.uid);
        return ok(data);
    }

    private JSONObject upload(Map<String, String> params, Part file) throws JSONException {
        UploadToken token = uploadTokens.get(param(params, "token"));
        if (token == null) {
            return fail("上传授权无效");
        }
        if (!token.fileName.equals(param(params, "key"))) {
            return fail("文件名与授权不符");
        }
        if (file == null || file.data.length == 0) {
            return fail("没有收到照片");
        }
        if ((token.type == 1 || token.type == 2) && !token.uid.equals(param(params, "uid"))) {
            return fail("用户与授权不符");
        }
        Order order;
        if (token.type == 1) {
            JSONObject manufacturer = find(manufacturers, param(params, "manufacturer"));
            if (manufacturer == null) {
                return fail("暂不支持该品牌");
            }
            order = new Order(MAINTENANCE, newOrderId(MAINTENANCE), token.uid, System.currentTimeMillis());
            order.price = manufacturer.getInt("price");
            order.manufacturer = param(params, "manufacturer");
            order.vin = param(params, "vin");
            order.engine = param(params, "engine");
            orders.add(order);
        } else if (token.type == 2) {
            JSONObject area = find(areas, param(params, "area"));
            if (area == null) {
                return fail("暂不支持该地区");
            }
            order = new Order(INSURANCE, newOrderId(INSURANCE), token.uid, System.currentTimeMillis());
            order.price = area.getInt("price");
            order.area = param(params, "area");
            order.vin = param(params, "vin");
            order.engine = param(params, "engine");
            order.numberPlate = param(params, "numberPlate");
            orders.add(order);
        } else {
            order = null;
            for (Order item : orders) {
                if (item.orderId.equals(param(params, "orderId")) && item.uid.equals(token.uid)
                        && item.kind.equals(token.type == 3 ? MAINTENANCE : INSURANCE)) {
                    order = item;
                }
            }
            if (order == null) {
                return fail("订单不存在");
            }
            if (order.status != 3) {
                return fail("该订单不需要重新拍照");
            }
            order.status = 1;
            order.lastUpdate = System.currentTimeMillis();
        }
        photos.put(token.fileName, file.data);
        order.photo = token.fileName;
        uploadTokens.remove(token.token);
        JSONObject data = new JSONObject();
        data.put("orderId", order.orderId);
        data.put("amount", order.price);
        return ok(data);
    }

    /** 150, less 50 with point, less 100 with doBySelf; code 1 when nothing is left to pay. */
    private JSONObject submitAppraisal(Session session, Map<String, String> params) throws JSONException {
        JSONObject json = new JSONObject();
        if (session == null) {
            return json.put("result", false).put("desc", "请先登录");
        }
        String manufacturer = param(params, "manufacturer");
        String area = param(params, "area");
        String address = param(params, "address");
        if (manufacturer.length() == 0 || area.length() == 0 || address.length() == 0) {
            return json.put("result", false).put("desc", "请填写品牌、地区和地址");
        }
        Order order = new Order(APPRAISAL, newOrderId(APPRAISAL), session.uid, System.currentTimeMillis());
        order.manufacturer = manufacturer;
        order.area = area;
        order.address = address;
        order.mobile = param(params, "mobile");
        order.point = "1".equals(param(params, "point")) ? 1 : 0;
        order.doBySelf = "1".equals(param(params, "doBySelf")) ? 1 : 0;
        order.price = Math.max(APPRAISAL_PRICE - order.point * POINT_DISCOUNT
                - order.doBySelf * DO_BY_SELF_DISCOUNT, 0);
        order.status = order.price == 0 ? 1 : 0;
        orders.add(order);
        JSONObject data = new JSONObject();
        data.put("orderId", order.orderId);
        data.put("price", order.price);
        json.put("result", true);
        json.put("code", order.price == 0 ? 1 : 0);
        json.put("data", data);
        return json;
    }

    private JSONObject logUpload(String type, String name, byte[] body) throws JSONException {
        logUploads.add(new LogUpload(type, name, body));
        System.out.println("[日志] 收到 " + name + " (" + type + ", " + body.length + " 字节)");
        return ok(null);
    }

    private String newOrderId(String kind) {
        String prefix = kind.equals(MAINTENANCE) ? "M" : kind.equals(INSURANCE) ? "I" : "A";
        while (true) {
            String orderId = prefix + (nextOrderId++);
            boolean used = false;
            for (Order order : orders) {
                used |= order.orderId.equals(orderId);
            }
            if (!used) {
                return orderId;
            }
        }
    }

    private static JSONObject find(List<JSONObject> catalogue, String name) {
        for (JSONObject item : catalogue) {
            if (item.optString("name").equals(name)) {
                return item;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    /** {"result":true,"data":data}, without data when it is null. */
    private static JSONObject ok(Object data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("result", true);
        if (data != null) {
            json.put("data", data);
        }
        return json;
    }

    /** {"result":false,"data":message}. */
    private static JSONObject fail(String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", false);
            json.put("data", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private static String param(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query == null || query.length() == 0) {
            return params;
        }
        for (String pair : query.split("&")) {
            String[] nameValue = pair.split("=", 2);
            params.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                    nameValue.length == 2 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
        }
        return params;
    }

    /** Parts by field name; a part with a filename is a file. */
    private static Map<String, Part> parseMultipart(String contentType, byte[] body)
            throws UnsupportedEncodingException {
        Map<String, Part> parts = new HashMap<String, Part>();
        Matcher boundaryMatcher = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!boundaryMatcher.find()) {
            return parts;
        }
        byte[] delimiter = bytes("\r\n--" + boundaryMatcher.group(1));
        byte[] headerEnd = bytes("\r\n\r\n");
        Pattern namePattern = Pattern.compile("\\bname=\"([^\"]*)\"");
        Pattern fileNamePattern = Pattern.compile("\\bfilename=\"([^\"]*)\"");
        // The first delimiter has no CRLF before it.
        int position = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        if (position < 0) {
            return parts;
        }
        position += delimiter.length - 2;
        while (position + 2 <= body.length && !(body[position] == '-' && body[position + 1] == '-')) {
            int start = position + 2;
            int headersEnd = indexOf(body, headerEnd, start);
            int end = indexOf(body, delimiter, start);
            if (headersEnd < 0 || end < 0 || headersEnd > end) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, "UTF-8");
            Matcher name = namePattern.matcher(headers);
            if (name.find()) {
                Matcher fileName = fileNamePattern.matcher(headers);
                parts.put(name.group(1), new Part(fileName.find() ? fileName.group(1) : null,
                        Arrays.copyOfRange(body, headersEnd + headerEnd.length, end)));
            }
            position = end + delimiter.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isPng(byte[] data) {
        return data.length > 4 && data[0] == (byte) 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G';
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] data)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] bytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }

    private static byte[] readFile(File file) throws IOException {
        return readAll(new FileInputStream(file));
    }

    private String randomHex(int byteCount) {
        byte[] data = new byte[byteCount];
        random.nextBytes(data);
        return hex(data);
    }

    private static String sha1Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-1").digest(bytes(text)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    // ---------------------------------------------------------------- state types

    /** One log file received from LogUploader. */
    public static class LogUpload {
        private final String type;
        private final String name;
        private final byte[] data;

        LogUpload(String type, String name, byte[] data) {
            this.type = type;
            this.name = name;
            this.data = data;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public int getSize() {
            return data.length;
        }

        public byte[] getData() {
            return data.clone();
        }
    }

    private static class Account {
        final String uid;
        String mobile;
        String password;

        Account(String uid, String mobile, String password) {
            this.uid = uid;
            this.mobile = mobile;
            this.password = password;
        }
    }

    private static class Session {
        final String id;
        final String token;
        final String uid;

        Session(String id, String token, String uid) {
            this.id = id;
            this.token = token;
            this.uid = uid;
        }
    }

    private static class UploadToken {
        final String token;
        final int type;
        final String uid;
        final String fileName;

        UploadToken(String token, int type, String uid, String fileName) {
            this.token = token;
            this.type = type;
            this.uid = uid;
            this.fileName = fileName;
        }
    }

    /**
     * An order of one kind. photo is the VIN photo (maintenance) or the driver photo (insurance),
     * result the comma separated result photos; both hold file names or full URLs.
     */
    private class Order {
        final String kind;
        final String orderId;
        final String uid;
        final long createTime;
        final long sequence = orderSequence++;
        long lastUpdate;
        int status;
        int price;
        String summary = "";
        String vin = "";
        String engine = "";
        String manufacturer = "";
        String area = "";
        String numberPlate = "";
        int point;
        int doBySelf;
        String mobile = "";
        String address = "";
        String remark = "";
        String photo = "";
        String result = "";

        Order(String kind, String orderId, String uid, long createTime) {
            this.kind = kind;
            this.orderId = orderId;
            this.uid = uid;
            this.createTime = createTime;
            this.lastUpdate = createTime;
        }
    }

    private static class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private static class Reply {
        final JSONObject json;
        /** Set by a sign-in: its cookie and car-token go out with the reply. */
        Session newSession;

        Reply(JSONObject json) {
            this.json = json;
        }
    }
}
