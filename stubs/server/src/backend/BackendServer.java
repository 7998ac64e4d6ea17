/*
 * A stand-in for the app's backend (the api/v2/... endpoints) and for the payment gateway behind
 * its buy links, for tests and the start command. Written from the app's callers; plain JDK HTTP
 * server on 127.0.0.1 with state in memory, loaded fresh from stubs/server/data at each start().
 * The payment page always answers unpaid and nothing here pays a factor; only test code does.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BackendServer implements HttpHandler {
    private static final String[] USER_FIELDS = {"id", "username", "fullname", "gender", "age", "email",
            "tel", "national_code", "birthday", "city", "state", "postal_code", "address", "avatar", "date"};
    private static final String[] BOOK_FILES = {"content.json", "info.json", "index.json", "tests.json"};
    private static final String LOGIN_FIRST = "ابتدا وارد حساب کاربری خود شوید";
    private static final String BAD_CODE = "کد تخفیف نامعتبر است";
    private static final ZoneId ZONE = ZoneId.of("Asia/Tehran");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final HttpServer http;
    private final File data;
    private final String base;
    private final JsonObject catalogue;
    private final Map<Integer, JsonObject> books = new LinkedHashMap<>();
    private final Map<Integer, Integer> paragraphBook = new HashMap<>();
    private final Set<Integer> withSound = new HashSet<>();
    private final JsonArray users;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    final Map<Integer, JsonObject> factors = new HashMap<>();
    private final Map<Integer, byte[]> avatars = new HashMap<>();
    private final JsonArray ratings = new JsonArray();
    private int nextId = 1000;

    private BackendServer(File data) throws IOException {
        this.data = data;
        catalogue = read("catalogue.json").getAsJsonObject();
        users = read("users.json").getAsJsonArray();
        for (JsonElement b : catalogue.getAsJsonArray("books")) addBook(b.getAsJsonObject());
        for (JsonObject b : books.values()) {
            if (!b.has("folder")) continue;
            for (JsonElement p : read("books/" + b.get("folder").getAsString() + "/content.json").getAsJsonArray()) {
                int id = p.getAsJsonObject().get("id").getAsInt();
                paragraphBook.put(id, b.get("id").getAsInt());
                if ("true".equals(p.getAsJsonObject().get("has_sound").getAsString())) withSound.add(id);
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Binds 127.0.0.1 on a free port, serves, and sets System property "hozebook.server" to baseUrl(). */
    public static BackendServer start() throws IOException {
        BackendServer s = new BackendServer(new File(System.getProperty("hozebook.server.data", "stubs/server/data")));
        s.http.start();
        System.setProperty("hozebook.server", s.base);
        return s;
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized void removeBook(int id) {
        books.remove(id);
    }

    public synchronized void addBook(JsonObject book) {
        books.put(book.get("id").getAsInt(), book.deepCopy());
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.startsWith("api/v2/")) api(ex, path.substring(7).split("/"), params(ex));
            else if (path.startsWith("payment/")) payment(ex, path.substring(8));
            else if (path.startsWith("files/") && !path.contains("..") && path.matches(".*\\.(png|pdf|wav)"))
                file(ex, new File(data, path.substring(6)), path.endsWith(".png") ? "image/png" : path.endsWith(".pdf") ? "application/pdf" : "audio/wav");
            else send(ex, 404, "text/plain", new byte[0]);
        } catch (RuntimeException e) {
            send(ex, 400, "application/json; charset=utf-8", done(false, "درخواست نامعتبر است").toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String[] a, Map<String, String> p) throws IOException {
        JsonObject u = tokens.get(p.get("token"));
        JsonObject r;
        switch (a[0]) {
            case "login": r = login(p); break;
            case "register": r = register(p); break;
            case "resetPassword":
                // Unlike the message it returns, this only checks whether some user has the given
                // email: it changes no password and sends no mail.
                r = findUser("email", p.get("email")) != null ? done(true, "رمز عبور جدید به ایمیل شما ارسال شد")
                        : done(false, "کاربری با این ایمیل یافت نشد");
                break;
            case "logout":
                r = tokens.remove(p.get("token")) != null ? done(true, "از حساب کاربری خارج شدید") : done(false, LOGIN_FIRST);
                break;
            case "updateProfile": r = u == null ? done(false, LOGIN_FIRST) : updateProfile(u, p); break;
            case "getSetting":
                r = done(true, "");
                r.add("data", new JsonObject());
                r.getAsJsonObject("data").add("app_last_version", catalogue.get("app_last_version"));
                break;
            case "rateApp":
                if (p.get("text") == null || p.get("text").trim().isEmpty()) {
                    r = done(false, "پرکردن فیلد نظر الزامیست");
                } else {
                    JsonObject rating = new JsonObject();
                    for (String k : new String[]{"rating", "text", "mac", "name", "email"}) rating.addProperty(k, p.get(k));
                    ratings.add(rating);
                    r = done(true, "نظر شما ثبت شد، سپاسگزاریم");
                }
                break;
            case "HNS": r = u == null ? done(false, LOGIN_FIRST) : hns(u, JsonParser.parseString(p.get("data")).getAsJsonObject()); break;
            case "getNotification": r = done(true, ""); r.add("data", notifications()); break;
            case "getCategoryArray":
                r = done(true, "");
                r.add("data", new JsonArray());
                for (JsonElement l : catalogue.getAsJsonArray("levels"))
                    if (l.getAsJsonObject().get("id").getAsInt() == Integer.parseInt(a[1]))
                        r.add("data", l.getAsJsonObject().getAsJsonArray("categories"));
                break;
            case "getCategoryBooks":
                Set<Integer> cats = new HashSet<>();
                for (String c : a[1].split("-")) cats.add(Integer.parseInt(c));
                r = done(true, "");
                r.add("data", new JsonArray());
                for (JsonObject b : books.values())
                    if (cats.contains(b.get("category").getAsInt())) r.getAsJsonArray("data").add(bookJson(b));
                break;
            case "getPrice":
                JsonObject q = u == null ? null : quote(u, Integer.parseInt(a[2]), p.get("code"));
                r = done(q != null, u == null ? LOGIN_FIRST : q == null ? BAD_CODE : "");
                if (q != null) {
                    q.remove("books");
                    r.add("data", q);
                }
                break;
            case "buyBook": r = u == null ? done(false, LOGIN_FIRST) : buy(u, p); break;
            case "bookList":
                r = u == null ? done(false, LOGIN_FIRST) : done(true, "");
                if (u != null) r.add("books", ownedBooks(u));
                break;
            case "getPartData":
                Integer id = Integer.valueOf(p.get("id"));
                if (u == null) r = done(false, LOGIN_FIRST);
                else if (!"sound".equals(p.get("case")) || !withSound.contains(id)) r = done(false, "این بخش صوت ندارد");
                else if (!owns(u, paragraphBook.get(id))) r = done(false, "ابتدا باید کتاب را خریداری کنید");
                else {
                    r = done(true, "");
                    r.addProperty("data", base + "files/sounds/" + id + ".wav");
                }
                break;
            case "getBook": zip(ex, books.get(Integer.parseInt(a[1]))); return;
            case "getPdf":
                JsonObject b = books.get(Integer.parseInt(a[1]));
                if (u == null || b == null || !b.has("folder") || !a[2].matches("[\\w.-]+\\.pdf")) send(ex, 404, "text/plain", new byte[0]);
                else file(ex, new File(data, "books/" + b.get("folder").getAsString() + "/" + a[2]), "application/pdf");
                return;
            case "avatar":
                byte[] png = avatars.get(Integer.parseInt(a[1].replace(".png", "")));
                send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
                return;
            default: send(ex, 404, "text/plain", new byte[0]); return;
        }
        send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject u = findUser("username", p.get("username"));
        if (u == null || !u.get("password").getAsString().equals(p.get("password")))
            return done(false, "نام کاربری یا رمز عبور اشتباه است");
        JsonObject r = done(true, "ورود موفق"), d = session(u);
        for (String kind : new String[]{"notes", "highlights", "sounds"}) {
            JsonArray items = new JsonArray();
            for (JsonElement e : u.getAsJsonArray(kind)) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("bookid", paragraphBook.get(item.get("text_id").getAsInt()));
                items.add(item);
            }
            d.add(kind, items);
        }
        d.add("books", ownedBooks(u));
        r.add("data", d);
        return r;
    }

    private JsonObject register(Map<String, String> p) {
        for (String k : new String[]{"username", "mobile", "email", "password"})
            if (p.get(k) == null || p.get(k).trim().isEmpty()) return done(false, "پر کردن تمامی فیلد ها الزامیست");
        String taken = taken(p.get("username"), p.get("email"), null);
        if (taken != null) return done(false, taken);
        JsonObject u = new JsonObject();
        for (String f : USER_FIELDS) u.add(f, JsonNull.INSTANCE);
        int id = 0;
        for (JsonElement e : users) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
        u.addProperty("id", id + 1);
        u.addProperty("username", p.get("username"));
        u.addProperty("email", p.get("email"));
        u.addProperty("tel", p.get("mobile"));
        u.addProperty("password", p.get("password"));
        u.addProperty("date", ZonedDateTime.now(ZONE).format(DATE));
        for (String kind : new String[]{"books", "notes", "highlights", "sounds"}) u.add(kind, new JsonArray());
        users.add(u);
        JsonObject r = done(true, "ثبت نام با موفقیت انجام شد");
        r.add("data", session(u));
        return r;
    }

    private JsonObject updateProfile(JsonObject u, Map<String, String> p) {
        String taken = taken(p.get("username"), p.get("email"), u);
        if (taken != null) return done(false, taken);
        for (String f : USER_FIELDS) {
            String v = p.get(f.equals("tel") ? "mobile" : f);
            if (v != null && !f.equals("id") && !f.equals("avatar") && !f.equals("date"))
                u.add(f, v.isEmpty() ? JsonNull.INSTANCE : new JsonPrimitive(v));
        }
        if (p.get("password") != null && !p.get("password").isEmpty()) u.addProperty("password", p.get("password"));
        String avatar = p.get("avatar");
        if (avatar != null && avatar.contains(",")) {
            byte[] png = Base64.getMimeDecoder().decode(avatar.substring(avatar.indexOf(',') + 1).trim());
            if (png.length > 0) {
                avatars.put(u.get("id").getAsInt(), png);
                u.addProperty("avatar", "api/v2/avatar/" + u.get("id").getAsInt() + ".png");
            }
        }
        JsonObject r = done(true, "اطلاعات با موفقیت ذخیره شد");
        r.add("data", publicUser(u));
        return r;
    }

    private JsonObject hns(JsonObject u, JsonObject d) {
        JsonObject r = done(true, "به روز رسانی انجام شد"), result = new JsonObject();
        result.add("highlights", sync(u, d, "highlights", "highlight_id", "highlight_id"));
        result.add("notes", sync(u, d, "notes", "not_id", "not_id"));
        result.add("sounds", sync(u, d, "sounds", "text_id", "id"));
        r.add("result", result);
        return r;
    }

    /** Applies one kind's added and deleted lists; key names each item in the answer, idField gets a new server id. */
    private JsonObject sync(JsonObject u, JsonObject d, String kind, String key, String idField) {
        JsonObject in = d.getAsJsonObject(kind), out = new JsonObject();
        JsonArray mine = u.getAsJsonArray(kind), added = new JsonArray(), deleted = new JsonArray();
        for (JsonElement e : in.getAsJsonArray("added")) {
            JsonObject item = e.getAsJsonObject().deepCopy(), a = new JsonObject();
            boolean ok = paragraphBook.containsKey(item.get("text_id").getAsInt());
            a.addProperty("done", ok);
            a.add(key, item.get(key));
            if (ok) {
                item.addProperty(idField, nextId);
                mine.add(item);
                if (!key.equals("text_id")) a.addProperty("new_id", nextId);
                nextId++;
            }
            added.add(a);
        }
        for (JsonElement e : in.getAsJsonArray("deleted")) {
            boolean ok = false;
            for (Iterator<JsonElement> it = mine.iterator(); it.hasNext() && !ok; )
                if (it.next().getAsJsonObject().get(key).getAsInt() == e.getAsInt()) {
                    it.remove();
                    ok = true;
                }
            JsonObject a = new JsonObject();
            a.addProperty("done", ok);
            a.add(key, e);
            deleted.add(a);
        }
        out.add("added", added);
        out.add("deleted", deleted);
        return out;
    }

    /** Price of the unowned books of a level (43, 44, 45) or of one category, with the discount; null for an unknown code. */
    private JsonObject quote(JsonObject u, int level, String code) {
        int discount = catalogue.get("level_discount").getAsInt();
        if (code != null && !code.isEmpty()) {
            JsonElement percent = catalogue.getAsJsonObject("codes").get(code);
            if (percent == null) return null;
            discount += percent.getAsInt();
        }
        Set<Integer> cats = new HashSet<>();
        cats.add(level);
        for (JsonElement l : catalogue.getAsJsonArray("levels"))
            if (l.getAsJsonObject().get("id").getAsInt() == level)
                for (JsonElement c : l.getAsJsonObject().getAsJsonArray("categories")) cats.add(c.getAsJsonObject().get("id").getAsInt());
        long price = 0;
        JsonArray ids = new JsonArray();
        for (JsonObject b : books.values())
            if (cats.contains(b.get("category").getAsInt()) && !owns(u, b.get("id").getAsInt())) {
                price += Long.parseLong(b.get("price").getAsString());
                ids.add(b.get("id"));
            }
        JsonObject q = new JsonObject();
        q.addProperty("price", "" + price);
        q.addProperty("discount", discount);
        q.addProperty("my_price", "" + price * (100 - discount) / 100);
        q.add("books", ids);
        return q;
    }

    private JsonObject buy(JsonObject u, Map<String, String> p) {
        JsonArray ids;
        long pay;
        if (p.get("book_id") != null) {
            JsonObject b = books.get(Integer.parseInt(p.get("book_id")));
            if (b == null) return done(false, "کتاب یافت نشد");
            if (owns(u, b.get("id").getAsInt())) return done(false, "این کتاب قبلا خریداری شده است");
            ids = new JsonArray();
            ids.add(b.get("id"));
            pay = Long.parseLong(b.get("price").getAsString());
        } else {
            JsonObject q = quote(u, Integer.parseInt(p.get("level_id")), p.get("code"));
            if (q == null) return done(false, BAD_CODE);
            ids = q.getAsJsonArray("books");
            pay = Long.parseLong(q.get("my_price").getAsString());
        }
        JsonObject d = new JsonObject();
        if (pay == 0) {
            u.getAsJsonArray("books").addAll(ids);
            d.add("link", JsonNull.INSTANCE);
        } else {
            JsonObject f = new JsonObject();
            f.addProperty("id", nextId);
            f.addProperty("user", u.get("id").getAsInt());
            f.add("books", ids);
            f.addProperty("price", "" + pay);
            f.addProperty("paid", false);
            factors.put(nextId, f);
            d.addProperty("link", base + "payment/" + nextId++);
            JsonObject factor = new JsonObject();
            factor.add("id", f.get("id"));
            factor.add("price", f.get("price"));
            d.add("factor", factor);
        }
        JsonObject r = done(true, pay == 0 ? "کتاب به کتابخانه شما افزوده شد" : "فاکتور خرید صادر شد");
        r.add("data", d);
        return r;
    }

    /** The payment gateway's stand-in: every factor stays unpaid here and nothing redirects back to the app. */
    private void payment(HttpExchange ex, String id) throws IOException {
        JsonObject f = factors.get(Integer.parseInt(id));
        if (f == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String html = "<!DOCTYPE html><html dir=\"rtl\" lang=\"fa\"><head><meta charset=\"utf-8\"><title>درگاه پرداخت</title></head>"
                + "<body><h1>پرداخت انجام نشد</h1><p>فاکتور شماره " + id + "، مبلغ " + f.get("price").getAsString()
                + " تومان</p><p>این درگاه آزمایشی است و پرداختی را نمی‌پذیرد.</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void zip(HttpExchange ex, JsonObject b) throws IOException {
        if (b == null || !b.has("folder")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String folder = "books/" + b.get("folder").getAsString() + "/";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : BOOK_FILES) {
                byte[] content = Files.readAllBytes(new File(data, folder + name).toPath());
                if (name.equals("info.json")) {
                    JsonObject info = JsonParser.parseString(new String(content, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (info.get("attachments").isJsonArray())
                        for (JsonElement at : info.getAsJsonArray("attachments"))
                            at.getAsJsonObject().addProperty("file", base + "files/" + folder + at.getAsJsonObject().get("file").getAsString());
                    content = info.toString().getBytes(StandardCharsets.UTF_8);
                }
                zip.putNextEntry(new ZipEntry(name));
                zip.write(content);
                zip.closeEntry();
            }
        }
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    private JsonArray notifications() {
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : catalogue.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            long at = now - n.remove("age_hours").getAsLong() * 3600;
            ZonedDateTime t = ZonedDateTime.ofInstant(Instant.ofEpochSecond(at), ZONE);
            n.addProperty("date", t.format(DATE));
            n.addProperty("date_modified", t.format(DATE));
            n.addProperty("date_str", at);
            n.addProperty("date_fa", jalali(t.toLocalDate()));
            n.addProperty("time_fa", t.format(DateTimeFormatter.ofPattern("HH:mm")));
            out.add(n);
        }
        return out;
    }

    /** Solar Hijri date y/m/d, counted from 1 Farvardin 1403 = 2024-03-20 with the 33-year leap rule. */
    static String jalali(LocalDate g) {
        int y = 1403;
        LocalDate start = LocalDate.of(2024, 3, 20);
        while (g.isBefore(start)) start = start.minusDays(yearLength(--y));
        while (!g.isBefore(start.plusDays(yearLength(y)))) start = start.plusDays(yearLength(y++));
        int d = (int) ChronoUnit.DAYS.between(start, g);
        return d < 186 ? y + "/" + (d / 31 + 1) + "/" + (d % 31 + 1) : y + "/" + ((d - 186) / 30 + 7) + "/" + ((d - 186) % 30 + 1);
    }

    private static int yearLength(int y) {
        return (25 * y + 11) % 33 < 8 ? 366 : 365;
    }

    private JsonObject session(JsonObject u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        JsonObject d = new JsonObject(), access = new JsonObject();
        access.addProperty("token", token);
        d.add("user", publicUser(u));
        d.add("access", access);
        return d;
    }

    private JsonObject publicUser(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String f : USER_FIELDS) o.add(f, u.has(f) ? u.get(f) : JsonNull.INSTANCE);
        return o;
    }

    private String taken(String username, String email, JsonObject self) {
        JsonObject other = findUser("username", username);
        if (other != null && other != self) return "این نام کاربری قبلا ثبت شده است";
        other = findUser("email", email);
        return other != null && other != self ? "این ایمیل قبلا ثبت شده است" : null;
    }

    private JsonObject findUser(String field, String value) {
        for (JsonElement e : users)
            if (e.getAsJsonObject().get(field).isJsonPrimitive() && e.getAsJsonObject().get(field).getAsString().equals(value))
                return e.getAsJsonObject();
        return null;
    }

    JsonObject userById(int id) {
        for (JsonElement e : users)
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    boolean owns(JsonObject u, int bookId) {
        return u.getAsJsonArray("books").contains(new JsonPrimitive(bookId));
    }

    private JsonArray ownedBooks(JsonObject u) {
        JsonArray out = new JsonArray();
        for (JsonElement id : u.getAsJsonArray("books"))
            if (books.containsKey(id.getAsInt())) out.add(bookJson(books.get(id.getAsInt())));
        return out;
    }

    /** The app's Book JSON: the stored book without its folder, the cover made an absolute URL. */
    private JsonObject bookJson(JsonObject b) {
        JsonObject o = b.deepCopy();
        o.remove("folder");
        if (o.has("cover") && o.get("cover").isJsonPrimitive() && !o.get("cover").getAsString().startsWith("http"))
            o.addProperty("cover", base + "files/" + o.get("cover").getAsString());
        return o;
    }

    private static JsonObject done(boolean ok, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("done", ok);
        r.addProperty("msg", msg);
        return r;
    }

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8));
    }

    /** Query string and form body fields; the body wins. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        List<String> parts = new ArrayList<>();
        if (ex.getRequestURI().getRawQuery() != null) parts.add(ex.getRequestURI().getRawQuery());
        if (type != null && type.contains("x-www-form-urlencoded")) parts.add(body.toString("UTF-8"));
        for (String part : parts)
            for (String kv : part.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
        return p;
    }

    private void file(HttpExchange ex, File f, String type) throws IOException {
        if (f.isFile()) send(ex, 200, type, Files.readAllBytes(f.toPath()));
        else send(ex, 404, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
