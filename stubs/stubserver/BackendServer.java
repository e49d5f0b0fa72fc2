// Stand-in for the app's backend: the OA mobile interface, the FastDev/redapi services and the offline
// transcription API, all served on one loopback port from a small data file, with the state kept in memory.
package stubserver;

import com.google.gson.*;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.*;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;
import java.util.zip.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {

    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** The same placeholder literal the app's KeyUtils interleaves with the date. */
    private static final String PASSWORD_KEY_SECRET = "XXXXXXXX";
    private static final String JSON_TYPE = "application/json;charset=UTF-8";

    private final HttpServer server;
    private final ExecutorService executor;
    private final JsonObject data;

    private final Map<String, String> sessions = new HashMap<>();          // cookie or access token -> userId
    private final Map<String, String> passwords = new HashMap<>();         // userId -> password
    private final List<Punch> punches = new ArrayList<>();
    private final Map<String, Set<LocalDate>> leaves = new HashMap<>();    // userId -> leave days
    private final Map<String, String> shiftChoices = new HashMap<>();      // userId|yyyy-MM-dd -> bcId
    private final List<JsonObject> testRecords = new ArrayList<>();
    private final Set<String> readMessages = new HashSet<>();
    private final List<String[]> personalMenus = new ArrayList<>();        // {personal_id, staff_id, menu_id, sort}
    private final List<JsonObject> signIns = new ArrayList<>();
    private final Map<String, Upload> uploads = new HashMap<>();
    private final Map<String, JsonObject> deviceTokens = new HashMap<>();  // userId -> last push token
    private final Map<String, QrLogin> qrLogins = new HashMap<>();
    private final Map<String, Task> tasks = new HashMap<>();
    private final Map<String, String[]> mdDocs = new HashMap<>();          // officeId -> {title, content}
    private final Map<String, byte[]> versionFiles = new HashMap<>();      // download path -> file bytes
    private int sequence = 1000;

    private record Upload(String name, String type, byte[] bytes) { }

    private record Reply(int status, String type, byte[] body, List<String[]> headers) { }

    private record Shift(String bcId, String name, LocalTime begin, LocalTime end, boolean rest) {
        LocalTime mid() { return begin.plusMinutes(ChronoUnit.MINUTES.between(begin, end) / 2); }
    }

    private static final class Punch {
        String id, userId, remark = "";
        LocalDateTime time;
        Map<String, String> params = new LinkedHashMap<>();

        String address() { return params.getOrDefault("address", "").isEmpty() ? params.getOrDefault("addrName", "") : params.get("address"); }
    }

    private static final class QrLogin {
        String status = "waiting", userId = "", tempToken = "";
    }

    private static final class Task {
        long fileLen;
        int sliceNum;
        final Map<String, byte[]> slices = new TreeMap<>();
        JsonArray result;
        long readyAt;       // the engine works on a merged task for a while before its result is ready
        int progressQueries;
    }

    private static final class Req {
        final HttpExchange ex;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        Req(HttpExchange ex) { this.ex = ex; }

        String p(String key) { return params.getOrDefault(key, "").trim(); }
    }

    private BackendServer(int port) throws IOException {
        String file = System.getProperty("stubserver.data", "stubs/stubserver/backend-data.json");
        data = JsonParser.parseString(Files.readString(Path.of(file), UTF_8)).getAsJsonObject();
        loadState();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) {
        try { return new BackendServer(port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int port() { return server.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend stand-in serving on " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- data and state

    private void loadState() throws IOException {
        arr("users").forEach(u -> passwords.put(str(u, "userId"), str(u, "password")));
        arr("messages").forEach(m -> { if ("1".equals(str(m, "read_status"))) { readMessages.add(str(m, "msg_id")); } });
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("personalMenus").entrySet()) {
            int sort = 0;
            for (JsonElement menuId : e.getValue().getAsJsonArray()) {
                personalMenus.add(new String[]{"p" + (++sequence), e.getKey(), menuId.getAsString(), String.valueOf(sort++)});
            }
        }
        // Seeded history is given in days before today, so the calendar always has recent days to show.
        for (JsonElement u : arr("users")) {
            String uid = str(u, "userId");
            JsonObject cfg = attendCfg(uid);
            JsonArray points = cfg.getAsJsonArray("geoLocationList");
            for (JsonElement h : cfg.getAsJsonArray("history")) {
                LocalDate day = LocalDate.now().minusDays(h.getAsJsonObject().get("daysAgo").getAsInt());
                if (h.getAsJsonObject().has("leave")) { leaves.computeIfAbsent(uid, k -> new HashSet<>()).add(day); }
                JsonArray times = h.getAsJsonObject().has("times") ? h.getAsJsonObject().getAsJsonArray("times") : new JsonArray();
                for (JsonElement t : times) {
                    Punch p = newPunch(uid, day.atTime(LocalTime.parse(t.getAsString())));
                    if (!points.isEmpty()) {
                        p.params.put("lat", str(points.get(0), "latitude"));
                        p.params.put("lng", str(points.get(0), "longitude"));
                        p.params.put("address", str(points.get(0), "kqAddress"));
                    }
                }
            }
        }
        for (JsonElement v : arr("versions")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                ZipEntry entry = new ZipEntry("RELEASE.txt");
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write((str(v, "crrent_version_name") + "\n" + str(v, "update_content") + "\n").getBytes(UTF_8));
            }
            versionFiles.put(str(v, "download_url"), bytes.toByteArray());
        }
    }

    private Punch newPunch(String uid, LocalDateTime time) {
        Punch p = new Punch();
        p.id = "kq" + (++sequence);
        p.userId = uid;
        p.time = time;
        punches.add(p);
        return p;
    }

    private JsonArray arr(String name) { return data.getAsJsonArray(name); }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString();
    }

    /** The first object of a data list whose field has the value; null for an empty value or no match. */
    private JsonObject find(String list, String field, String value) {
        if (value == null || value.isEmpty()) { return null; }
        for (JsonElement e : arr(list)) {
            if (value.equals(str(e, field))) { return e.getAsJsonObject(); }
        }
        return null;
    }

    private JsonObject user(String field, String value) { return find("users", field, value); }
    private JsonObject org(String struId) { return find("org", "struId", struId); }

    private String treeCode(JsonElement user) {
        JsonObject dept = org(str(user, "deptId"));
        return dept == null ? "" : str(dept, "struTreeCode");
    }

    /** Names from the top of the tree down to the node, joined by "/". */
    private String orgPath(JsonObject node) {
        List<String> names = new ArrayList<>();
        for (JsonObject n = node; n != null; n = org(str(n, "parentStruId"))) { names.add(0, str(n, "orgAlias")); }
        return String.join("/", names);
    }

    private JsonObject rootOrg() { return arr("org").get(0).getAsJsonObject(); }

    private JsonObject attendCfg(String userId) {
        JsonObject attend = data.getAsJsonObject("attend");
        JsonObject cfg = attend.getAsJsonObject("default").deepCopy();
        JsonObject own = attend.getAsJsonObject(userId);
        if (own != null) { own.entrySet().forEach(e -> cfg.add(e.getKey(), e.getValue().deepCopy())); }
        return cfg;
    }

    private static String newToken() { return UUID.randomUUID().toString().replace("-", ""); }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            Reply reply;
            try {
                Req r = parse(ex);
                synchronized (this) {
                    reply = route(r);
                }
            } catch (RuntimeException | IOException e) {
                reply = new Reply(500, JSON_TYPE, GSON.toJson(oaBody("0", null, "服务器内部错误：" + e)).getBytes(UTF_8), List.of());
            }
            reply.headers.forEach(h -> ex.getResponseHeaders().add(h[0], h[1]));
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            ex.getResponseBody().write(reply.body);
        } finally {
            ex.close();
        }
    }

    /** Query, form or multipart fields, plus the keys of the JSON object sent in the field "jsonParams". */
    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        addForm(r.params, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = Objects.requireNonNullElse(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher boundary = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && boundary.find()) {
            parseMultipart(body, boundary.group(1), r);
        } else if (type.toLowerCase(Locale.ROOT).contains("json")) {
            mergeJson(r.params, new String(body, UTF_8));
        } else {
            addForm(r.params, new String(body, UTF_8));
        }
        String json = r.params.remove("jsonParams");
        if (json != null) { mergeJson(r.params, json); }
        return r;
    }

    private static void addForm(Map<String, String> params, String raw) {
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) { params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1))); }
        }
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
    }

    private static void mergeJson(Map<String, String> params, String json) {
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (!v.isJsonNull()) { params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString()); }
            }
        } catch (RuntimeException e) {
            // not a JSON object: nothing to merge
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            if (start - 2 >= body.length || body[start - 2] == '-' || next < 0 || headerEnd < 0 || headerEnd > next) { break; }
            String headers = new String(body, start, headerEnd - start, UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = headerAttr(headers, "[;\\s]name=\"([^\"]*)\"");
            String fileName = headerAttr(headers, "[;\\s]filename=\"([^\"]*)\"");
            if (fileName != null && name != null) {
                String type = headerAttr(headers, "(?m)^content-type:\\s*(\\S+)");
                r.files.put(name, new Upload(fileName, type == null ? "application/octet-stream" : type, content));
            } else if (name != null) {
                r.params.put(name, new String(content, UTF_8));
            }
            pos = next;
        }
    }

    private static String headerAttr(String headers, String regex) {
        Matcher m = Pattern.compile("(?i)" + regex).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) { continue outer; }
            }
            return i;
        }
        return -1;
    }

    private static Reply json(JsonElement body) { return new Reply(200, JSON_TYPE, GSON.toJson(body).getBytes(UTF_8), new ArrayList<>()); }
    private static JsonObject oaBody(String state, JsonElement result, String meg) { return obj("state", state, "result", result, "meg", meg); }
    private static Reply ok(JsonElement result) { return ok(result, "操作成功"); }
    private static Reply ok(JsonElement result, String meg) { return json(oaBody("1", result, meg)); }
    private static Reply fail(String meg) { return json(oaBody("0", null, meg)); }
    private static Reply fdOk(JsonElement payload) { return fd(200, payload, "操作成功"); }

    private static Reply fd(int code, JsonElement payload, String message) {
        return json(obj("code", code, "data", payload, "message", message, "traceId", newToken()));
    }

    private static Reply xf(int ok, String payload, String failed, int errNo) {
        return json(obj("ok", ok, "err_no", errNo, "failed", failed, "data", payload));
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], keyValues[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(keyValues[i + 1]));
        }
        return o;
    }

    private static int toInt(String s, int fallback) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return fallback; }
    }

    private static double toDouble(String s) {
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return Double.NaN; }
    }

    private static LocalDate toDate(String s, LocalDate fallback) {
        try { return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s); } catch (RuntimeException e) { return fallback; }
    }

    private String host(Req r) {
        String h = r.ex.getRequestHeaders().getFirst("Host");
        return h == null || h.isEmpty() ? baseUrl() : "http://" + h;
    }

    /** The session named by the REDSESSIONID cookie, or by the access token handed out with the attendance settings. */
    private String sessionToken(Req r) {
        for (String header : r.ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split(";")) {
                String[] kv = cookie.trim().split("=", 2);
                if (kv.length == 2 && kv[0].endsWith("REDSESSIONID") && sessions.containsKey(kv[1].trim())) { return kv[1].trim(); }
            }
        }
        return sessions.containsKey(r.p("accessToken")) ? r.p("accessToken") : null;
    }

    private String sessionUser(Req r) {
        String token = sessionToken(r);
        return token == null ? null : sessions.get(token);
    }

    /** The user a request is about: a staff or user id among the parameters, else the session's user. */
    private JsonObject caller(Req r) {
        JsonObject u = user("staffId", r.p("staffId").isEmpty() ? r.p("staff_id") : r.p("staffId"));
        u = u != null ? u : user("userId", r.p("userId").isEmpty() ? r.p("user_id") : r.p("userId"));
        return u != null ? u : user("userId", sessionUser(r));
    }

    // ---------------------------------------------------------------- routing

    private Reply route(Req r) throws IOException {
        String p = r.ex.getRequestURI().getPath();
        String lower = p.toLowerCase(Locale.ROOT);
        if (lower.equals("/dorlevikplatform/mobileinterface/ios.mb")) { return oa(r, r.p("method")); }
        if (lower.startsWith("/dorlevikplatform/mobileinterface/") && lower.endsWith(".mob")) {
            return oa(r, p.substring(p.lastIndexOf('/') + 1, p.length() - 4));
        }
        if (lower.equals("/dorlevikplatform/appsetting/heartbeat/refresh.mb")) {
            String now = LocalDateTime.now().format(DT);
            JsonObject o = oaBody("1", obj("serverTime", now, "lastLoginTime", r.p("lastLoginTime")), "操作成功");
            o.addProperty("serverTime", now);
            return json(o);
        }
        if (lower.startsWith("/fastdev/api/") || lower.startsWith("/redapi/")) { return fastDev(r, p); }
        if (lower.startsWith("/api/")) { return transcription(r, p.substring(4)); }
        if ("GET".equals(r.ex.getRequestMethod())) { return staticGet(r, p); }
        return new Reply(404, JSON_TYPE, GSON.toJson(oaBody("0", null, "未知接口：" + p)).getBytes(UTF_8), List.of());
    }

    private Reply oa(Req r, String method) {
        return switch (method) {
            case "login" -> login(r);
            case "getLastVersion" -> lastVersion(r);
            case "selectAttachmentUpload" -> attachmentUpload(r);
            case "modifiedPassword" -> modifiedPassword(r);
            case "getOwnedOrgByAuth" -> ownedOrg(r);
            case "getUserAndDeptByStruId" -> userAndDept(r);
            case "getUserDetailInfo" -> userDetail(r);
            case "getPtStruTree" -> search(r, false);
            case "searchFormerStaff" -> search(r, true);
            case "appKqInitData" -> kqInit(r);
            case "appKqDaka" -> punch(r);
            case "paibanAfter" -> paiban(r);
            case "getRecentKqList" -> recentKq(r);
            case "getKqListByDate" -> kqByDate(r);
            case "saveDakaContent" -> saveRemark(r);
            case "addTestRecord" -> testRecord(r);
            case "editMdContent" -> mdContent(r);
            default -> fail("未知方法：" + method);
        };
    }

    // ---------------------------------------------------------------- OA: account, org, files

    static String passwordKey(LocalDate day) {
        String date = day.format(DateTimeFormatter.BASIC_ISO_DATE);
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < PASSWORD_KEY_SECRET.length(); i++) { key.append(PASSWORD_KEY_SECRET.charAt(i)).append(date.charAt(i)); }
        return key.toString();
    }

    /** Undoes the app's Base64(AES/ECB/PKCS5(text, key of the day)); null when it does not decrypt. */
    private static String decryptPassword(String value) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(value.replace(' ', '+').replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            return null;
        }
        // The key carries the sender's date, so a request sent around midnight may use either neighbour.
        for (int shift : new int[]{0, -1, 1}) {
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(passwordKey(LocalDate.now().plusDays(shift)).getBytes(UTF_8), "AES"));
                return bytes.length == 0 ? null : new String(cipher.doFinal(bytes), UTF_8);
            } catch (GeneralSecurityException e) {
                // try the next day's key
            }
        }
        return null;
    }

    private Reply login(Req r) {
        JsonObject u = user("userCode", r.p("userCode"));
        if (u == null) { return fail("用户不存在"); }
        if ("2".equals(str(u, "onJob"))) { return fail("该账号已停用"); }
        String pw = decryptPassword(r.p("pw"));
        if (pw == null || !pw.equals(passwords.get(str(u, "userId")))) { return fail("密码错误"); }
        String token = newToken();
        sessions.put(token, str(u, "userId"));
        JsonObject dept = org(str(u, "deptId"));
        JsonObject result = obj("userId", str(u, "userId"), "userName", str(u, "userName"), "userCode", str(u, "userCode"),
                "staffId", str(u, "staffId"), "staffDeptIds", str(u, "deptId"), "belongUnitStruId", str(rootOrg(), "struId"),
                "deptName", dept == null ? "" : str(dept, "orgAlias"), "imageUrl", str(u, "imageUrl"), "mobile", str(u, "mobile"),
                "postName", str(u, "postName"), "serverTime", LocalDateTime.now().format(DT), "userMenu", data.get("userMenu").deepCopy());
        Reply reply = ok(result);
        reply.headers.add(new String[]{"Set-Cookie", "REDSESSIONID=" + token + "; Path=/"});
        return reply;
    }

    private Reply modifiedPassword(Req r) {
        String uid = sessionUser(r);
        if (uid == null) { return fail("登录已失效，请重新登录"); }
        String oldPw = decryptPassword(r.p("old_password"));
        String newPw = decryptPassword(r.p("new_password"));
        if (oldPw == null || !oldPw.equals(passwords.get(uid))) { return fail("原密码不正确"); }
        if (newPw == null || newPw.isEmpty()) { return fail("新密码无法识别"); }
        passwords.put(uid, newPw);
        return ok(null, "密码修改成功");
    }

    private Reply lastVersion(Req r) {
        JsonObject newest = new JsonObject();
        for (JsonElement v : arr("versions")) {
            boolean sameProduct = r.p("product_code").isEmpty() || r.p("product_code").equals(str(v, "product_code"));
            int version = toInt(str(v, "crrent_version"), 0);
            if (sameProduct && version > toInt(r.p("user_version"), 0) && version > toInt(str(newest, "crrent_version"), 0)) {
                newest = v.getAsJsonObject().deepCopy();
                newest.addProperty("apk_size", String.valueOf(versionFiles.get(str(v, "download_url")).length));
            }
        }
        // An empty result means the caller already has the newest version.
        return ok(newest);
    }

    private Reply attachmentUpload(Req r) {
        Upload file = r.files.get("fj_file");
        if (file == null) { return fail("未收到附件 fj_file"); }
        String id = "f" + (++sequence);
        String name = file.name().isEmpty() ? id + r.p("fileType") : file.name();
        uploads.put(id, new Upload(name, file.type(), file.bytes()));
        String savePath = "/att/" + id + "/" + name;
        return ok(obj("savePath", savePath, "fileId", id, "fileName", name, "fileSize", file.bytes().length,
                "hrefUrl", host(r) + "/uploadfile" + savePath));
    }

    private Reply ownedOrg(Req r) {
        // Only the organisation tree ("0") exists here; the post tree ("1") is empty.
        return ok("1".equals(r.p("type")) ? new JsonArray() : arr("org").deepCopy());
    }

    private int onJobCount(String treeCodePrefix) {
        int n = 0;
        for (JsonElement u : arr("users")) { n += "1".equals(str(u, "onJob")) && treeCode(u).startsWith(treeCodePrefix) ? 1 : 0; }
        return n;
    }

    private Reply userAndDept(Req r) {
        JsonObject node = org(r.p("struId"));
        if (node == null) { return fail("机构不存在：" + r.p("struId")); }
        String id = str(node, "struId");
        int count = onJobCount(str(node, "struTreeCode"));
        JsonArray users = new JsonArray();
        for (JsonElement e : arr("users")) {
            if (!str(e, "deptId").equals(id)) { continue; }
            users.add(obj("user_id", str(e, "userId"), "user_name", str(e, "userName"), "user_photo", str(e, "imageUrl"),
                    "dept_name", str(node, "orgAlias"), "POST_ALIAS_NAME", str(e, "postName"), "MOBILE", str(e, "mobile"),
                    "ptStaffStruId", str(e, "staffId") + "_" + id, "stru_id", id, "is_onJob", str(e, "onJob"),
                    "is_dept_principal", str(e, "principal"), "CHANGE_ID", "chg_" + str(e, "userId"),
                    "begin_date", str(e, "beginDate"), "end_date", str(e, "endDate"), "POST_STRU_ID", "1"));
        }
        JsonArray depts = new JsonArray();
        for (JsonElement e : arr("org")) {
            if (!str(e, "parentStruId").equals(id)) { continue; }
            int n = onJobCount(str(e, "struTreeCode"));
            depts.add(obj("IN_USE", str(e, "inUse"), "STRU_ID", str(e, "struId"), "DEPT_STRU_ID", str(e, "struId"),
                    "ORG_ALIAS", str(e, "orgAlias"), "userCount", n, "ORG_TYPE_CODE", "dept", "canShow", n > 0));
        }
        // Nearest parent first, up to the top of the tree.
        JsonArray parents = new JsonArray();
        for (JsonObject n = org(str(node, "parentStruId")); n != null && "1".equals(r.p("isGetParent")); n = org(str(n, "parentStruId"))) {
            parents.add(obj("STRU_ID", str(n, "struId"), "ORG_ALIAS", str(n, "orgAlias"), "PARENT_STRU_ID", str(n, "parentStruId")));
        }
        JsonArray result = new JsonArray();
        result.add(obj("struId", id, "struName", str(node, "orgAlias"), "deptId", id, "struTreeCode", str(node, "struTreeCode"),
                "allUniqueUserCount", count, "allUserCount", count, "userList", users, "deptList", depts, "parentList", parents));
        return ok(result);
    }

    private Reply userDetail(Req r) {
        JsonObject u = user("userId", r.p("otherUserId"));
        if (u == null) { return fail("人员不存在"); }
        JsonObject dept = org(str(u, "deptId"));
        JsonObject boss = user("userId", str(u, "bossUserId"));
        return ok(obj("userId", str(u, "userId"), "userName", str(u, "userName"), "mobile", str(u, "mobile"),
                "userPhoto", str(u, "imageUrl"), "mainPostName", str(u, "postName"), "postName", str(u, "postName"),
                "eMail", str(u, "email"), "conPostName", "", "belongUnitOrgName", str(rootOrg(), "orgAlias"),
                "deptName", dept == null ? "" : str(dept, "orgAlias"), "bossName", boss == null ? "" : str(boss, "userName")));
    }

    /** Staff on the job (or, for the former-staff search, who left) and departments whose name holds the text. */
    private Reply search(Req r, boolean former) {
        String name = r.p("name");
        String code = r.p("struTreeCode");
        JsonArray list = new JsonArray();
        for (JsonElement u : arr("users")) {
            JsonObject dept = org(str(u, "deptId"));
            if (former != "2".equals(str(u, "onJob")) || !str(u, "userName").contains(name) || dept == null || !treeCode(u).startsWith(code)) {
                continue;
            }
            list.add(obj("changeId", "chg_" + str(u, "userId"), "staffId", str(u, "staffId"), "name", str(u, "userName"),
                    "userId", str(u, "userId"), "userPhoto", str(u, "imageUrl"), "struId", str(dept, "struId"),
                    "rootId", str(rootOrg(), "struId"), "postName", str(u, "postName"), "path", orgPath(dept),
                    "struTreeCode", treeCode(u), "inUse", str(u, "onJob"), "type", "staff",
                    former ? "begin_date" : "beginDate", str(u, "beginDate"), former ? "end_date" : "endDate", str(u, "endDate")));
        }
        List<String> inUse = Arrays.asList((r.p("inUse").isEmpty() ? "1" : r.p("inUse")).split(","));
        for (JsonElement e : arr("org")) {
            if (!former && str(e, "orgAlias").contains(name) && str(e, "struTreeCode").startsWith(code) && inUse.contains(str(e, "inUse"))) {
                list.add(obj("struId", str(e, "struId"), "name", str(e, "orgAlias"), "path", orgPath(e.getAsJsonObject()),
                        "rootId", str(rootOrg(), "struId"), "struTreeCode", str(e, "struTreeCode"), "inUse", str(e, "inUse"), "type", "dept"));
            }
        }
        JsonObject o = oaBody("1", null, "操作成功");
        o.add("jsonList", list);
        return json(o);
    }

    private Reply mdContent(Req r) {
        if (r.p("mdTitle").isEmpty()) { return fail("文档标题不能为空"); }
        String id = mdDocs.containsKey(r.p("officeId")) ? r.p("officeId") : "md" + (++sequence);
        mdDocs.put(id, new String[]{r.p("mdTitle"), r.p("mdContent")});
        return ok(new JsonPrimitive(id), "保存成功");
    }

    // ---------------------------------------------------------------- OA: attendance

    /** The shift of a day, or null while an after-scheduling user has not picked today's shift. */
    private Shift shiftFor(String uid, LocalDate day) {
        JsonObject cfg = attendCfg(uid);
        String chosen = shiftChoices.get(uid + "|" + day);
        if ("4".equals(chosen)) { return new Shift("4", "休息", null, null, true); }
        for (JsonElement b : cfg.getAsJsonArray("banciList")) {
            if (str(b, "bcId").equals(chosen)) {
                return new Shift(chosen, str(b, "bcName"), LocalTime.parse(str(b, "beginTime")), LocalTime.parse(str(b, "endTime")), false);
            }
        }
        if (cfg.get("afterPaiban").getAsBoolean() && day.equals(LocalDate.now())) { return null; }
        if (cfg.has("restDays") && cfg.getAsJsonArray("restDays").contains(new JsonPrimitive(day.getDayOfWeek().getValue()))) {
            return new Shift("", "休息", null, null, true);
        }
        return new Shift("", str(cfg, "bcName"), LocalTime.parse(str(cfg, "beginTime")), LocalTime.parse(str(cfg, "endTime")), false);
    }

    private List<Punch> punchesOf(String uid, LocalDate day) {
        return punches.stream().filter(p -> p.userId.equals(uid) && p.time.toLocalDate().equals(day))
                .sorted(Comparator.comparing(p -> p.time)).toList();
    }

    /** The on-duty punch is the first one before the shift's midpoint, the off-duty punch the last one after it. */
    private Punch[] slots(String uid, LocalDate day, Shift s) {
        Punch[] slots = new Punch[2];
        for (Punch p : punchesOf(uid, day)) {
            boolean early = p.time.toLocalTime().isBefore(s.mid());
            if (!early || slots[0] == null) { slots[early ? 0 : 1] = p; }
        }
        return slots;
    }

    private static String onDutyCode(LocalTime t, Shift s) { return t.truncatedTo(ChronoUnit.MINUTES).isAfter(s.begin()) ? "2" : "1"; }
    private static String offDutyCode(LocalTime t, Shift s) { return t.isBefore(s.end()) ? "4" : "1"; }

    /** Status codes of the two slots: 1 normal, 2 late, 4 left early, 51/52 missing, "" not due yet. */
    private static String[] slotCodes(LocalDate day, Shift s, Punch[] slots) {
        LocalDateTime now = LocalDateTime.now();
        String on = slots[0] != null ? onDutyCode(slots[0].time.toLocalTime(), s) : day.atTime(s.mid()).isBefore(now) ? "51" : "";
        String off = slots[1] != null ? offDutyCode(slots[1].time.toLocalTime(), s) : day.atTime(s.end()).isBefore(now) ? "52" : "";
        return new String[]{on, off};
    }

    private static String statusText(String code) {
        return Map.of("1", "正常", "2", "迟到", "4", "早退", "51", "上班缺卡", "52", "下班缺卡").getOrDefault(code, "");
    }

    private Reply kqInit(Req r) {
        JsonObject u = caller(r);
        if (u == null) { return fail("登录已失效，请重新登录"); }
        String uid = str(u, "userId");
        JsonObject cfg = attendCfg(uid);
        JsonObject res = new JsonObject();
        for (String key : List.of("minimalism", "isFacePhoto", "isCheckAddrAndWifi", "isOpenOutsideDaka", "ddOutposiDakaAuto",
                "isOpenOutDaka", "kqClockPageUpLeader", "kqClockPageUpLeaderSend", "teamId")) {
            res.addProperty(key, str(cfg, key));
        }
        for (String key : List.of("geoLocationList", "wifiInfoList", "banciList")) { res.add(key, cfg.get(key)); }
        // The access token and host serve the minimal mode, which punches with them instead of the cookie.
        res.addProperty("accessToken", Objects.requireNonNullElse(sessionToken(r), ""));
        res.addProperty("minimalismHost", host(r));
        res.addProperty("upUserId", str(u, "bossUserId"));
        res.addProperty("serverTime", LocalDateTime.now().format(DT));
        Shift s = shiftFor(uid, LocalDate.now());
        res.addProperty("ifOpenAfterPaiban", s == null);
        res.addProperty("banciId", s == null ? "" : s.bcId());
        if (s != null) { res.add("banciInfo", banciInfo(uid, LocalDate.now(), s)); }
        return ok(res);
    }

    private JsonObject banciInfo(String uid, LocalDate day, Shift s) {
        if (s.rest()) { return obj("bcName", s.name(), "dkNumType", "0"); }
        Punch[] slots = slots(uid, day, s);
        String[] codes = slotCodes(day, s, slots);
        JsonObject b = obj("bcName", s.name(), "beginTime", s.begin().format(HM), "endTime", s.end().format(HM), "dkNumType", "2",
                "needDkNum", 2, "dkNum", (slots[0] != null ? 1 : 0) + (slots[1] != null ? 1 : 0), "p1sbdk", 1, "p1xbdk", 1,
                "p1SbTime", day.atTime(s.begin()).format(DT), "p1XbTime", day.atTime(s.end()).format(DT));
        String[] prefix = {"sb", "xb"};
        for (int i = 0; i < 2; i++) {
            // An unpunched slot reads 漏打卡; the app blanks it while the slot's time is still ahead.
            b.addProperty(prefix[i] + "DkTime", slots[i] == null ? "" : slots[i].time.format(DT));
            b.addProperty(prefix[i] + "TimeStatus", slots[i] == null ? "漏打卡" : statusText(codes[i]));
            b.addProperty(prefix[i] + "TimeIsAbnormal", slots[i] != null && "1".equals(codes[i]) ? "0" : "1");
        }
        return b;
    }

    private static double distanceMetres(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /**
     * A punch. Fields: kqTime (yyyy-MM-dd HH:mm:ss, default now), lat, lng, address, addrName, wifiMac, wifiSsid,
     * isOutside ("1" for an outside punch), photoId (an uploaded file's id), remark; the whole parameter map is stored as sent.
     */
    private Reply punch(Req r) {
        JsonObject u = caller(r);
        if (u == null) { return fail("登录已失效，请重新登录"); }
        String uid = str(u, "userId");
        JsonObject cfg = attendCfg(uid);
        LocalDateTime time;
        try {
            time = r.p("kqTime").isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(r.p("kqTime"), DT);
        } catch (DateTimeException e) {
            return fail("打卡时间格式错误：" + r.p("kqTime"));
        }
        boolean outside = "1".equals(r.p("isOutside"));
        if (outside && !"1".equals(str(cfg, "isOpenOutDaka"))) { return fail("未开启外勤打卡"); }
        if (!outside) {
            double lat = toDouble(r.p("lat"));
            double lng = toDouble(r.p("lng"));
            boolean located = !Double.isNaN(lat) && !Double.isNaN(lng);
            boolean wifi = false;
            boolean near = false;
            for (JsonElement w : cfg.getAsJsonArray("wifiInfoList")) { wifi |= !r.p("wifiMac").isEmpty() && r.p("wifiMac").equalsIgnoreCase(str(w, "mac")); }
            for (JsonElement g : cfg.getAsJsonArray("geoLocationList")) {
                near |= located && distanceMetres(lat, lng, toDouble(str(g, "latitude")), toDouble(str(g, "longitude"))) <= toDouble(str(g, "effectiveRange"));
            }
            if (!located && !wifi) { return fail("未获取到定位信息，无法打卡"); }
            // "2" asks for the office Wi-Fi; otherwise the office location or its Wi-Fi will do.
            // isOpenOutsideDaka "1" lets a plain punch be made away from the office after the app's warning.
            if (!("2".equals(str(cfg, "isCheckAddrAndWifi")) ? wifi : near || wifi) && !"1".equals(str(cfg, "isOpenOutsideDaka"))) {
                return fail("1".equals(str(cfg, "isOpenOutDaka")) ? "不在考勤范围内，请使用外勤打卡" : "不在考勤范围内");
            }
        }
        Punch p = newPunch(uid, time);
        p.params.putAll(r.params);
        p.remark = r.p("remark");
        Shift s = shiftFor(uid, time.toLocalDate());
        boolean onDuty = s != null && !s.rest() && time.toLocalTime().isBefore(s.mid());
        String type = s == null || s.rest() ? "0" : onDuty ? "1" : "2";
        String code = "0".equals(type) ? "1" : onDuty ? onDutyCode(time.toLocalTime(), s) : offDutyCode(time.toLocalTime(), s);
        String name = s == null ? "未排班打卡" : s.rest() ? "休息日打卡" : (onDuty ? "上班" : "下班") + statusText(code);
        return ok(obj("kqDataId", p.id, "kqTime", time.format(DT), "kqType", type, "kqStatus", code, "kqStatusName", name,
                "isAbnormal", "1".equals(code) ? "0" : "1", "isOutside", outside ? "1" : "0", "address", p.address()), "打卡成功（" + name + "）");
    }

    private Reply paiban(Req r) {
        JsonObject u = caller(r);
        if (u == null) { return fail("人员不存在"); }
        String uid = str(u, "userId");
        JsonObject cfg = attendCfg(uid);
        if (!cfg.get("afterPaiban").getAsBoolean()) { return fail("当前考勤组无需选择班次"); }
        if (!r.p("teamId").equals(str(cfg, "teamId"))) { return fail("考勤组不匹配"); }
        String bcId = r.p("bcId");
        boolean known = "4".equals(bcId);
        for (JsonElement b : cfg.getAsJsonArray("banciList")) { known |= str(b, "bcId").equals(bcId); }
        if (!known) { return fail("班次不存在：" + bcId); }
        shiftChoices.put(uid + "|" + toDate(r.p("bcDate"), LocalDate.now()), bcId);
        return ok(null, "排班成功");
    }

    /** One record a day, newest day first, each day's status computed from its shift and punches. */
    private Reply recentKq(Req r) {
        JsonObject u = caller(r);
        if (u == null) { return fail("登录已失效，请重新登录"); }
        String uid = str(u, "userId");
        LocalDate today = LocalDate.now();
        LocalDate first = today.minusDays(attendCfg(uid).get("historyDays").getAsInt());
        LocalDate start = toDate(r.p("startDate"), today.withDayOfMonth(1));
        LocalDate end = toDate(r.p("endDate"), today);
        JsonArray list = new JsonArray();
        for (LocalDate d = end.isAfter(today) ? today : end; !d.isBefore(start) && !d.isBefore(first); d = d.minusDays(1)) {
            list.add(dayRecord(uid, d));
        }
        return ok(list);
    }

    private JsonObject dayRecord(String uid, LocalDate day) {
        JsonObject o = obj("work_day", day.toString(), "date", day.toString(), "day", String.valueOf(day.getDayOfMonth()), "timeNum", "1");
        Shift s = shiftFor(uid, day);
        String total;
        if (leaves.getOrDefault(uid, Set.of()).contains(day)) {
            total = "6";
        } else if (s == null) {
            return o;
        } else if (s.rest()) {
            total = "0";
        } else {
            Punch[] slots = slots(uid, day, s);
            String[] codes = slotCodes(day, s, slots);
            String[][] keys = {{"sb_time", "sb_status1", "sbStatus1", "sb_dk_address"}, {"xb_time", "xb_status1", "xbStatus1", "xb_dk_address"}};
            for (int i = 0; i < 2; i++) {
                if (slots[i] != null) {
                    o.addProperty(keys[i][0], slots[i].time.format(HM));
                    o.addProperty(keys[i][3], slots[i].address());
                }
                if (!codes[i].isEmpty()) {
                    o.addProperty(keys[i][1], codes[i]);
                    o.addProperty(keys[i][2], statusText(codes[i]));
                }
            }
            if (slots[0] == null && slots[1] == null && "52".equals(codes[1])) {
                total = "2";   // absent all day
            } else if (codes[0].isEmpty() && codes[1].isEmpty()) {
                return o;      // nothing due yet
            } else {
                total = Set.of("", "1").containsAll(Arrays.asList(codes)) ? "1" : "5";
            }
        }
        o.addProperty("kq_status_total", total);
        o.addProperty("kq_status", total);
        return o;
    }

    private Reply kqByDate(Req r) {
        JsonObject u = caller(r);
        if (u == null) { return fail("登录已失效，请重新登录"); }
        JsonArray list = new JsonArray();
        for (Punch p : punchesOf(str(u, "userId"), toDate(r.p("kqDate"), LocalDate.now()))) {
            list.add(obj("kqDataId", p.id, "kqTime", p.time.format(DT), "address", p.address(), "remark", p.remark,
                    "photoId", p.params.getOrDefault("photoId", "")));
        }
        return ok(list);
    }

    private Reply saveRemark(Req r) {
        if (r.p("content").length() > 200) { return fail("备注不能超过200字"); }
        String uid = sessionUser(r);
        for (Punch p : punches) {
            if (!p.id.equals(r.p("kqDataId"))) { continue; }
            if (uid != null && !uid.equals(p.userId)) { return fail("无权修改他人的打卡记录"); }
            p.remark = r.p("content");
            return ok(null, "备注已保存");
        }
        return fail("打卡记录不存在：" + r.p("kqDataId"));
    }

    private Reply testRecord(Req r) {
        Deque<JsonElement> pending = new ArrayDeque<>();
        try {
            pending.add(JsonParser.parseString(r.p("record").isEmpty() ? "[]" : r.p("record")));
        } catch (JsonParseException e) {
            return fail("record 不是JSON数组");
        }
        int count = 0;
        // Batches that failed earlier come back as arrays nested inside the array, so they are flattened.
        while (!pending.isEmpty()) {
            JsonElement e = pending.poll();
            if (e.isJsonArray()) {
                e.getAsJsonArray().forEach(pending::add);
            } else if (e.isJsonObject()) {
                JsonObject rec = e.getAsJsonObject().deepCopy();
                rec.addProperty("userId", Objects.requireNonNullElse(sessionUser(r), ""));
                rec.addProperty("receivedAt", LocalDateTime.now().format(DT));
                testRecords.add(rec);
                count++;
            }
        }
        return ok(obj("count", count));
    }

    // ---------------------------------------------------------------- FastDev / redapi

    private Reply fastDev(Req r, String p) {
        return switch (p.replaceFirst("^/redapi/sp/tech/redteams", "")) {
            case "/fastdev/api/redTeams/lastLogin" -> lastLogin(r);
            case "/fastdev/api/redTeams/allUser" -> allUser(r);
            case "/fastdev/api/IM/user-sig" -> userSig(r);
            case "/fastdev/api/ehr/sso/web/qrcode" -> qrIssue(r);
            case "/fastdev/api/ehr/sso/web/qrcode/status" -> qrStatus(r);
            case "/fastdev/api/ehr/sso/app/qrcode" -> qrApp(r);
            case "/signin/customer.mob" -> customers(r);
            case "/signin/sign.mob" -> signIn(r);
            case "/signin/list.mob" -> signInList(r);
            case "/menu/list.mob" -> fdOk(arr("menus").deepCopy());
            case "/menu/personal/list.mob" -> personalMenuList(r);
            case "/menu/personal/save.mob" -> personalMenuSave(r);
            case "/menu/personal/sort.mob" -> personalMenuSort(r);
            case "/message/list.mob" -> messageList(r);
            case "/message/read.mob" -> messageRead(r);
            case "/message/batch/read.mob" -> messageBatchRead(r);
            case "/message/type/list.mob" -> messageTypes(r);
            default -> fd(404, null, "未知接口：" + p);
        };
    }

    private static JsonObject page(List<JsonObject> all, String listKey, int page, int size) {
        JsonArray list = new JsonArray();
        all.stream().skip(Math.max(0, (long) (page - 1) * Math.max(1, size))).limit(Math.max(1, size)).forEach(list::add);
        return obj("total", all.size(), "page", page, "size", size, listKey, list);
    }

    private Reply lastLogin(Req r) {
        JsonObject u = user("userId", r.p("userId"));
        if (u == null) { return fd(400, null, "用户不存在"); }
        deviceTokens.put(str(u, "userId"), obj("deviceToken", r.p("deviceToken"), "device", r.p("device"), "time", LocalDateTime.now().format(DT)));
        return fdOk(null);
    }

    /** The push token last submitted for the user, or null. */
    public synchronized String deviceToken(String userId) {
        return deviceTokens.containsKey(userId) ? str(deviceTokens.get(userId), "deviceToken") : null;
    }

    private Reply allUser(Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : arr("users")) {
            if ("1".equals(str(e, "onJob")) && str(e, "userName").contains(r.p("nickName"))) {
                found.add(obj("userId", str(e, "userId"), "nickName", str(e, "userName"), "postName", str(e, "postName"), "imageUrl", str(e, "imageUrl")));
            }
        }
        found.sort(Comparator.comparing(u -> str(u, "nickName"), java.text.Collator.getInstance(Locale.CHINA)));
        return fdOk(page(found, "datas", toInt(r.p("pageNo"), 1), toInt(r.p("pageSize"), 20)));
    }

    /**
     * The IM signature, encrypted with the key the app decrypts it with. That key is the app's placeholder unless the
     * property stubserver.imKey names a usable one; without one the call fails and the app signs locally.
     */
    private Reply userSig(Req r) {
        String uid = sessionUser(r);
        if (uid == null) { return fd(401, null, "登录已失效，请重新登录"); }
        byte[] key = System.getProperty("stubserver.imKey", "YOUR_AES_KEY").getBytes(UTF_8);
        if (key.length != 16 && key.length != 24 && key.length != 32) { return fd(500, null, "IM签名密钥未配置"); }
        try {
            String payload = uid + ":" + (System.currentTimeMillis() / 1000 + toInt(r.p("expire"), 86400));
            byte[] mac = MessageDigest.getInstance("SHA-256").digest((payload + ":" + new String(key, UTF_8)).getBytes(UTF_8));
            String sig = Base64.getEncoder().encodeToString((payload + ":" + Base64.getEncoder().encodeToString(mac)).getBytes(UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return fdOk(new JsonPrimitive(Base64.getEncoder().encodeToString(cipher.doFinal(sig.getBytes(UTF_8)))));
        } catch (GeneralSecurityException e) {
            return fd(500, null, "生成签名失败：" + e.getMessage());
        }
    }

    /** The desktop side of a QR login: a token to show as a QR code (format=png: the code's image), and its status to poll. */
    private Reply qrIssue(Req r) {
        String token = newToken();
        qrLogins.put(token, new QrLogin());
        JsonObject code = obj("token", token, "name", "网页版登录", "redirect_uri", host(r) + "/fastdev/api/ehr/sso/web/qrcode/status?token=" + token);
        if (!"png".equals(r.p("format"))) { return fdOk(code); }
        try {
            BitMatrix m = new QRCodeWriter().encode(code.toString(), BarcodeFormat.QR_CODE, 300, 300, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
            BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 300; y++) { for (int x = 0; x < 300; x++) { img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF); } }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return new Reply(200, "image/png", png.toByteArray(), List.of());
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply qrStatus(Req r) {
        QrLogin q = qrLogins.get(r.p("token"));
        if (q == null) { return fd(404, null, "二维码不存在"); }
        JsonObject u = user("userId", q.userId);
        return fdOk(obj("status", q.status, "userId", q.userId, "userName", u == null ? "" : str(u, "userName")));
    }

    /** The app side: a scan (token) answers a temp token; a confirm or cancel (tempToken, opType) settles it. */
    private Reply qrApp(Req r) {
        String uid = decryptPassword(r.p("userId"));   // the app encrypts its user id like a password
        if (user("userId", uid) == null) { return fd(401, null, "用户校验失败"); }
        if (!r.p("tempToken").isEmpty()) {
            QrLogin q = qrLogins.values().stream().filter(x -> x.tempToken.equals(r.p("tempToken"))).findFirst().orElse(null);
            if (q == null || !"scanned".equals(q.status) || !q.userId.equals(uid)) { return fd(400, null, "登录已过期，请刷新二维码并重新扫码"); }
            if (!Set.of("confirm", "cancel").contains(r.p("opType"))) { return fd(400, null, "未知操作：" + r.p("opType")); }
            q.status = "confirm".equals(r.p("opType")) ? "confirmed" : "cancelled";
            return fdOk(obj("status", q.status));
        }
        QrLogin q = qrLogins.get(r.p("token"));
        if (q == null || !"waiting".equals(q.status)) { return fd(400, null, "二维码已失效，请刷新二维码"); }
        q.status = "scanned";
        q.userId = uid;
        q.tempToken = newToken();
        return fdOk(obj("tempToken", q.tempToken));
    }

    private Reply customers(Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : arr("customers")) {
            if (str(e, "customer_name").contains(r.p("customer_name"))) { found.add(e.getAsJsonObject().deepCopy()); }
        }
        // A name search answers every match on one page.
        boolean searching = r.params.containsKey("customer_name");
        return fdOk(page(found, "list", searching ? 1 : toInt(r.p("page"), 1), searching ? found.size() : toInt(r.p("size"), 20)));
    }

    private Reply signIn(Req r) {
        JsonObject u = caller(r);
        JsonObject c = find("customers", "customer_id", r.p("customer_id"));
        if (u == null || c == null) { return fd(400, null, u == null ? "人员不存在" : "客户不存在"); }
        if (Double.isNaN(toDouble(r.p("lat"))) || Double.isNaN(toDouble(r.p("lng")))) { return fd(400, null, "缺少定位信息"); }
        JsonObject rec = obj("sign_id", "sg" + (++sequence), "staff_id", str(u, "staffId"), "customer_id", str(c, "customer_id"),
                "customer_name", str(c, "customer_name"), "lat", r.p("lat"), "lng", r.p("lng"), "address", r.p("address"),
                "sign_time", LocalDateTime.now().format(DT));
        signIns.add(rec);
        return fdOk(rec);
    }

    private Reply signInList(Req r) {
        JsonObject u = caller(r);
        if (u == null) { return fd(400, null, "人员不存在"); }
        LocalDate begin = toDate(r.p("begin_date"), LocalDate.MIN);
        LocalDate end = toDate(r.p("end_date"), LocalDate.MAX);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject s : signIns) {
            LocalDate d = toDate(str(s, "sign_time"), LocalDate.MIN);
            if (str(s, "staff_id").equals(str(u, "staffId")) && !d.isBefore(begin) && !d.isAfter(end)) { found.add(0, s.deepCopy()); }
        }
        return fdOk(page(found, "list", 1, found.size()));
    }

    private Reply personalMenuList(Req r) {
        JsonObject u = caller(r);
        if (u == null) { return fd(400, null, "人员不存在"); }
        JsonArray list = new JsonArray();
        personalMenus.stream().filter(m -> m[1].equals(str(u, "staffId"))).sorted(Comparator.comparingInt(m -> Integer.parseInt(m[3])))
                .forEach(m -> {
                    JsonObject menu = find("menus", "id", m[2]).deepCopy();
                    menu.addProperty("personal_id", m[0]);
                    menu.addProperty("sort", Integer.parseInt(m[3]));
                    list.add(menu);
                });
        return fdOk(list);
    }

    private Reply personalMenuSave(Req r) {
        JsonObject u = caller(r);
        if (u == null) { return fd(400, null, "人员不存在"); }
        String staffId = str(u, "staffId");
        List<String> ids = Arrays.stream(r.p("menu_id").split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
        if (ids.isEmpty() || ids.stream().anyMatch(id -> find("menus", "id", id) == null)) { return fd(400, null, "菜单不存在：" + r.p("menu_id")); }
        JsonArray saved = new JsonArray();
        if ("0".equals(r.p("action"))) {
            personalMenus.removeIf(m -> m[1].equals(staffId) && ids.contains(m[2]));
        } else if ("1".equals(r.p("action"))) {
            for (String id : ids) {
                String[] rec = personalMenus.stream().filter(m -> m[1].equals(staffId) && m[2].equals(id)).findFirst().orElse(null);
                if (rec == null) {
                    int sort = personalMenus.stream().filter(m -> m[1].equals(staffId)).mapToInt(m -> Integer.parseInt(m[3])).max().orElse(-1) + 1;
                    rec = new String[]{"p" + (++sequence), staffId, id, String.valueOf(sort)};
                    personalMenus.add(rec);
                }
                saved.add(obj("personal_id", rec[0], "menu_id", id, "staff_id", staffId));
            }
        } else {
            return fd(400, null, "未知操作：" + r.p("action"));
        }
        return fdOk(saved);
    }

    private Reply personalMenuSort(Req r) {
        String[] ids = r.p("rmp_id").split(",");
        String[] sorts = r.p("sort").split(",");
        if (r.p("rmp_id").isEmpty() || ids.length != sorts.length) { return fd(400, null, "排序参数不匹配"); }
        String[][] recs = new String[ids.length][];
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i].trim();
            recs[i] = personalMenus.stream().filter(m -> m[0].equals(id)).findFirst().orElse(null);
            if (recs[i] == null || toInt(sorts[i], -1) < 0) { return fd(400, null, "个人菜单不存在或序号无效：" + id); }
        }
        for (int i = 0; i < ids.length; i++) { recs[i][3] = String.valueOf(toInt(sorts[i], 0)); }
        return fdOk(null);
    }

    private List<JsonObject> messagesOf(String uid, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : arr("messages")) {
            if (str(e, "receiver").equals(uid) && (type.isEmpty() || str(e, "msg_type").equals(type))) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                m.addProperty("read_status", readMessages.contains(str(m, "msg_id")) ? "1" : "0");
                m.addProperty("content", str(m, "content"));   // the content travels as a JSON string
                list.add(m);
            }
        }
        list.sort(Comparator.comparing((JsonObject m) -> str(m, "create_time")).reversed());
        return list;
    }

    private Reply messageList(Req r) {
        JsonObject u = caller(r);
        if (u == null) { return fd(400, null, "人员不存在"); }
        return fdOk(page(messagesOf(str(u, "userId"), r.p("msg_type")), "list", toInt(r.p("page"), 1), toInt(r.p("size"), 20)));
    }

    private Reply messageRead(Req r) {
        if (find("messages", "msg_id", r.p("msg_id")) == null) { return fd(404, null, "消息不存在：" + r.p("msg_id")); }
        readMessages.add(r.p("msg_id"));
        return fdOk(null);
    }

    private Reply messageBatchRead(Req r) {
        JsonObject u = caller(r);
        if (u == null) { return fd(400, null, "人员不存在"); }
        int count = 0;
        for (JsonObject m : messagesOf(str(u, "userId"), r.p("msg_type"))) { count += readMessages.add(str(m, "msg_id")) ? 1 : 0; }
        return fdOk(obj("count", count));
    }

    private Reply messageTypes(Req r) {
        JsonObject u = caller(r);
        if (u == null) { return fd(400, null, "人员不存在"); }
        JsonArray types = new JsonArray();
        for (JsonElement e : arr("messageTypes")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("no_read", messagesOf(str(u, "userId"), str(t, "code")).stream().filter(m -> "0".equals(str(m, "read_status"))).count());
            types.add(t);
        }
        return fdOk(types);
    }

    // ---------------------------------------------------------------- offline transcription

    /** How often the app has asked for transcription progress, over all tasks. */
    public synchronized int progressQueries() { return tasks.values().stream().mapToInt(t -> t.progressQueries).sum(); }

    private Reply transcription(Req r, String op) {
        // The public offline transcription API also requires app_id, ts and signa on every call
        // and rejects a bad signature, but none of them is checked here.
        if ("/prepare".equals(op)) {
            if (toInt(r.p("file_len"), -1) < 0 || toInt(r.p("slice_num"), -1) < 1 || r.p("file_name").isEmpty()) {
                return xf(-1, null, "参数错误：需要 file_len、file_name、slice_num", 26601);
            }
            Task t = new Task();
            t.fileLen = toInt(r.p("file_len"), 0);
            t.sliceNum = toInt(r.p("slice_num"), 1);
            String id = newToken();
            tasks.put(id, t);
            return xf(0, id, null, 0);
        }
        Task t = tasks.get(r.p("task_id"));
        if (t == null) { return xf(-1, null, "任务不存在：" + r.p("task_id"), 26602); }
        switch (op) {
            case "/upload" -> {
                Upload content = r.files.get("content");
                if (content == null || r.p("slice_id").isEmpty()) { return xf(-1, null, "缺少分片内容或 slice_id", 26603); }
                t.slices.put(r.p("slice_id"), content.bytes());
                return xf(0, "", null, 0);
            }
            case "/merge" -> {
                ByteArrayOutputStream all = new ByteArrayOutputStream();
                t.slices.values().forEach(all::writeBytes);
                if (t.slices.size() != t.sliceNum || all.size() != t.fileLen) {
                    return xf(-1, null, "分片未上传完整：已收到" + t.slices.size() + "/" + t.sliceNum + "片，" + all.size() + "/" + t.fileLen + "字节", 26604);
                }
                t.result = new JsonArray();
                for (AudioSegments.Segment s : AudioSegments.analyse(all.toByteArray())) {
                    t.result.add(obj("bg", String.valueOf(s.bgMs()), "ed", String.valueOf(s.edMs()), "onebest", s.text(), "speaker", "0"));
                }
                t.readyAt = System.currentTimeMillis() + 1000;
                return xf(0, "", null, 0);
            }
            case "/getProgress" -> {
                t.progressQueries++;
                boolean ready = t.result != null && System.currentTimeMillis() >= t.readyAt;
                int status = ready ? 9 : t.result != null ? 3 : t.slices.isEmpty() ? 0 : 1;
                String desc = ready ? "转写结果已生成" : t.result != null ? "转写中" : t.slices.isEmpty() ? "任务已创建" : "文件上传中";
                return xf(0, GSON.toJson(obj("status", status, "desc", desc)), null, 0);
            }
            case "/getResult" -> {
                return t.result == null || System.currentTimeMillis() < t.readyAt ? xf(-1, null, "转写尚未完成", 26605) : xf(0, GSON.toJson(t.result), null, 0);
            }
            default -> {
                return xf(-1, null, "未知接口：" + op, 26600);
            }
        }
    }

    // ---------------------------------------------------------------- files and pages

    private Reply staticGet(Req r, String p) throws IOException {
        if (p.startsWith("/uploadfile/att/")) {
            String[] parts = p.split("/");
            Upload u = parts.length > 3 ? uploads.get(parts[3]) : null;
            return u == null ? new Reply(404, "text/plain;charset=UTF-8", "附件不存在".getBytes(UTF_8), List.of()) : new Reply(200, u.type(), u.bytes(), List.of());
        }
        if (versionFiles.containsKey(p)) { return new Reply(200, "application/vnd.android.package-archive", versionFiles.get(p), List.of()); }
        if (p.matches("(?i).*\\.(png|jpe?g|gif)$")) {
            // Avatars and icons: a flat square whose colour comes from the path.
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[64 * 64];
            Arrays.fill(pixels, 0x404040 | (p.hashCode() & 0xBFBFBF));
            img.setRGB(0, 0, 64, 64, pixels, 0, 64);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            return new Reply(200, "image/png", png.toByteArray(), List.of());
        }
        String title = p.substring(p.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "");
        title = title.isEmpty() ? "红海" : title;
        JsonObject u = user("userId", sessionUser(r));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(escape(title))
                .append("</title></head><body><h1>").append(escape(title)).append("</h1><p>")
                .append(u == null ? "欢迎访问。" : "欢迎，" + escape(str(u, "userName")) + "。").append("本页地址：").append(escape(p)).append("</p><ul>");
        r.params.forEach((k, v) -> html.append("<li>").append(escape(k)).append(" = ").append(escape(v)).append("</li>"));
        return new Reply(200, "text/html;charset=UTF-8", html.append("</ul></body></html>").toString().getBytes(UTF_8), List.of());
    }

    private static String escape(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
}
