/*
 * Stand-in for the app's content server (/api/cms/) and region service (/api/city/ and
 * /api/member/usercity.php), which cannot be had here. It listens on 127.0.0.1:8082 and :80,
 * answers what shared/BACKEND.md lists from tables seeded by seed.sql in an in-memory H2
 * database, keeps what the app writes until reset(), and serves placeholder.png for every image
 * path. Its mail is an outbox: reset codes are kept in outbox and printed. It keeps the request
 * lines it received, answers 503 to every request while down is set, and holds each answer
 * back by delay milliseconds.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public final class Backend {

    /** Mails sent: {to, name, code}. */
    public static final List<String[]> outbox = new CopyOnWriteArrayList<>();
    /** Request lines received, method and address, as a server's access log keeps them. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    /** While true every request is answered 503, as by a server that is down. */
    public static volatile boolean down;
    /** Milliseconds each answer waits, as on a slow network. */
    public static volatile long delay;

    private static final String ARTICLE = "select id, title, summary, postTime, recommend, isImg, imgName from article";
    private static final String USER = "select id, name, tel, email, realname, nickname, company, job, province, city from memuser";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Connection db;
    private static byte[] placeholder;

    private Backend() {
    }

    /** Starts both listeners once per class loader and loads the seed data. */
    public static synchronized void start() throws Exception {
        if (db == null) {
            db = DriverManager.getConnection(
                    "jdbc:h2:mem:cms;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
            try (InputStream in = Backend.class.getResourceAsStream("placeholder.png")) {
                placeholder = in.readAllBytes();
            }
            for (int port : new int[] {8082, 80}) {
                listen(port);
            }
        }
        reset();
    }

    private static void listen(int port) throws IOException {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", Backend::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "backend-" + port);
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        } catch (BindException e) {
            // another class loader of this JVM already serves the port from the same database
        }
    }

    /** Back to the seed data, with an empty outbox. */
    public static synchronized void reset() throws Exception {
        try (Statement statement = db.createStatement()) {
            statement.execute("DROP ALL OBJECTS");
            statement.execute("RUNSCRIPT FROM 'classpath:/backend/seed.sql'");
        }
        outbox.clear();
        requests.clear();
        down = false;
        delay = 0;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            Thread.sleep(delay);
            Map<String, String> params = params(exchange);
            if (down) {
                status = 503;
                body = "down".getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/api/cms")) {
                body = cms(params).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/api/city") || path.startsWith("/api/member/usercity.php")) {
                body = regions(params).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/uploads/")) {
                type = "image/png";
                body = placeholder;
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** The query string's parameters and, for a POST, the form's. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static synchronized JSONObject cms(Map<String, String> p) throws Exception {
        JSONObject js = new JSONObject(p.getOrDefault("js", "{}"));
        int page = Integer.parseInt(p.getOrDefault("page", "1"));
        int size = Integer.parseInt(p.getOrDefault("pagesize", "100"));
        String where = js.optString("where");
        switch (p.get("object") + " " + p.get("action")) {
            case "no1_startpic r":
                return list("select imgName from startpic order by id desc", page, size);
            case "no1_ad r":
                return list("select id, title, url, imgName, recommend, pos from ad where " + where + " order by id", page, size);
            case "no1_articlelist r":
                return articleList(js.getString("catPath"), page, size);
            case "no1_articlesearch r":
                String like = "%" + p.getOrDefault("keyword", "") + "%";
                return list(ARTICLE + " where title like ? or summary like ? order by id", page, size, like, like);
            case "no1_articledetail r":
                return articleDetail(js.getString("id"));
            case "no1_articlecomment r":
                return list("select ct.id, ct.userid, u.name, ct.postTime, ct.content from comment ct"
                        + " left join memuser u on u.id = ct.userid where " + where + " order by ct.id desc", page, size);
            case "no1_comment r":
                return list("select id, userid, artid, postTime, content from comment where " + where + " order by id desc", page, size);
            case "no1_comment i":
                if (js.optString("content").trim().isEmpty()) {
                    return fail("评论内容不能为空");
                }
                if (!exists("select id from memuser where id = ?", js.get("userid")) || !exists("select id from article where id = ?", js.get("artid"))) {
                    return fail("评论失败：用户或文章不存在");
                }
                update("insert into comment (userid, artid, postTime, content) values (?, ?, ?, ?)",
                        js.get("userid"), js.get("artid"), now(), js.getString("content"));
                return ok();
            case "no1_favorite r":
                return list("select id, userid, artid from favorite where " + where, page, size);
            case "no1_favorite i":
                if (exists("select id from favorite where userid = ? and artid = ?", js.get("userid"), js.get("artid"))) {
                    return fail("已经收藏过了");
                }
                if (!exists("select id from article where id = ?", js.get("artid"))) {
                    return fail("文章不存在");
                }
                update("insert into favorite (userid, artid, addtime) values (?, ?, ?)", js.get("userid"), js.get("artid"), now());
                return ok();
            case "no1_favoritelist r":
                return list("select fa.id, fa.artid, a.title, fa.addtime from favorite fa join article a on a.id = fa.artid where "
                        + where + " order by fa.id desc", page, size);
            case "no1_publicno r":
                return list("select id, name, no, imgName, recommend, hytype from publicno order by id", page, size);
            case "no1_memuser r":
                return list(USER + " where " + where, page, size);
            case "no1_memuser i":
                return register(js);
            case "no1_memuser u":
                int changed = update("update memuser set tel = ?, email = ?, realname = ?, nickname = ?, company = ?, job = ?,"
                        + " province = ?, city = ? where " + where, js.getString("tel"), js.getString("email"),
                        js.getString("realname"), js.getString("nickname"), js.getString("company"), js.getString("job"),
                        js.getString("province"), js.getString("city"));
                return changed > 0 ? ok() : fail("用户不存在");
            case "no1_memuser_updatepwd u":
                return update("update memuser set pwd = ? where id = ? and pwd = ?", js.getString("pwd"), js.get("id"),
                        js.getString("oldpwd")) > 0 ? ok() : fail("原密码错误");
            case "makelosepasswordcode r":
                return sendCode(js.getString("name"));
            case "checklosepasswordcode r":
                String name = js.getString("name");
                if (!exists("select name from resetcode where name = ? and code = ?", name, js.getString("code"))) {
                    return fail("验证码错误");
                }
                update("update memuser set pwd = ? where name = ?", js.getString("newpwd"), name);
                update("delete from resetcode where name = ?", name);
                return ok();
            default:
                return fail("未知的请求");
        }
    }

    /** Page 1 leads with the channel's recommended articles; the others are paged. */
    private static JSONObject articleList(String catPath, int page, int size) throws Exception {
        JSONObject answer = list(ARTICLE + " where recommend = 0 and catPath = " + catPath + " order by id desc", page, size);
        JSONArray recommended = page == 1 ? rows(ARTICLE + " where recommend = 1 and catPath = " + catPath + " order by id desc")
                : new JSONArray();
        answer.put("result_art_recommend_num", recommended.length());
        answer.put("result_art_recommend", recommended);
        if (recommended.length() > 0) {
            answer.put("success", 1).put("error", "");
        }
        return answer;
    }

    private static JSONObject articleDetail(String id) throws Exception {
        JSONArray found = rows("select title, summary, postTime, author, comeFrom, content, keyword, catPath from article where id = ?", id);
        if (found.length() == 0) {
            return fail("文章不存在");
        }
        JSONObject article = found.getJSONObject(0);
        JSONArray related = rows("select id, title from article where catPath = ? and id <> ? order by id desc limit 5",
                article.remove("catPath"), id);
        return ok().put("total", 1).put("result", article).put("num_relink", related.length()).put("result_relink", related);
    }

    private static JSONObject register(JSONObject js) throws Exception {
        String name = js.optString("name").trim();
        if (name.isEmpty() || js.optString("pwd").isEmpty()) {
            return fail("用户名和密码不能为空");
        }
        if (exists("select id from memuser where name = ?", name)) {
            return fail("用户名已被占用");
        }
        update("insert into memuser (name, pwd, tel, email, realname, nickname, company, job, province, city)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", name, js.getString("pwd"), js.optString("tel"), js.optString("email"),
                js.optString("realname"), js.optString("nickname"), js.optString("company"), js.optString("job"),
                js.optString("province"), js.optString("city"));
        return ok();
    }

    private static JSONObject sendCode(String name) throws Exception {
        JSONArray user = rows("select email from memuser where name = ?", name);
        if (user.length() == 0) {
            return fail("用户不存在");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        update("merge into resetcode (name, code) key (name) values (?, ?)", name, code);
        String to = user.getJSONObject(0).getString("email");
        outbox.add(new String[] {to, name, code});
        System.out.println("[outbox] to " + to + ": the reset code of " + name + " is " + code);
        return ok();
    }

    private static JSONObject regions(Map<String, String> p) throws Exception {
        JSONArray data = "provinceSelect".equals(p.get("event"))
                ? rows("select id, name from city where province = ? order by id", p.getOrDefault("province", ""))
                : "selectAll".equals(p.get("event")) ? rows("select id, name from province order by id") : new JSONArray();
        return new JSONObject().put("data", data);
    }

    /** One page of a query, with the total; no row on the page answers success 0. */
    private static JSONObject list(String sql, int page, int size, Object... args) throws Exception {
        JSONArray total = rows("select count(*) as total from (" + sql + ") t", args);
        List<Object> paged = new ArrayList<>(List.of(args));
        paged.add(size);
        paged.add((long) (page - 1) * size);
        JSONArray result = rows(sql + " limit ? offset ?", paged.toArray());
        JSONObject answer = result.length() > 0 ? ok() : fail("没有数据");
        return answer.put("total", total.getJSONObject(0).getString("total")).put("result", result);
    }

    private static JSONArray rows(String sql, Object... args) throws Exception {
        try (PreparedStatement statement = prepare(sql, args); ResultSet set = statement.executeQuery()) {
            ResultSetMetaData meta = set.getMetaData();
            JSONArray rows = new JSONArray();
            while (set.next()) {
                JSONObject row = new JSONObject();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), set.getString(i) == null ? "" : set.getString(i));
                }
                rows.put(row);
            }
            return rows;
        }
    }

    private static boolean exists(String sql, Object... args) throws Exception {
        return rows(sql, args).length() > 0;
    }

    private static int update(String sql, Object... args) throws Exception {
        try (PreparedStatement statement = prepare(sql, args)) {
            return statement.executeUpdate();
        }
    }

    private static PreparedStatement prepare(String sql, Object... args) throws Exception {
        PreparedStatement statement = db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            statement.setObject(i + 1, args[i]);
        }
        return statement;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("success", 1).put("error", "");
    }

    private static JSONObject fail(String error) throws Exception {
        return new JSONObject().put("success", 0).put("error", error);
    }
}
