/*
 * Stands in for the comm server that an app definition's BaseURL names (the app reaches it on
 * port 8080), which can't be had. It answers, from an H2 database:
 *   /commapi/comaction/init     terminal registration: keeps the device, gives its access key (ak)
 *   /commapi/comaction/llcomm   llcommand register, login, logout (ak and sk only) and sndmsg with
 *                               command chkver, sndlog, remoteselect, remoteinsert, remoteupdate,
 *                               remotedelete, numrec, registeruserforpushnotification, sendpushmessage
 *   /commapi/comaction/initPNS  push registration of the device
 *   /commapi/extsvc/authenticate  the login address of an external service (table comm.services)
 *   /commapi/comaction/upload   multipart uploads (camera pictures, picked files), kept in comm.files
 * and serves files: /image/<name> and /images/<name> (an upload by id or name, else
 * <folder>/images/<name>) and any other path from <folder> (remote pages, gadgets, images).
 *
 * Requests are HTTP GETs whose pairs (llcommand, ak, sk, command, dataset as JSON, project_id) are
 * in the query string; replies are {"ret":"ACK"|"NACK","retdic":{...}}, a NACK's retdic has code
 * and msg. A project's records live in the schema the dataset's "database" names (db_<projectid>);
 * a table is made on its first insert with an "id" key and a text column per field, and columns
 * are added as new fields arrive. "where" and "order" are the app's SQL text; values go as
 * parameters. The server's own tables are in schema comm: terminals, users, sessions, logs,
 * releases (a newer version there makes chkver answer NACK), pushusers, pushmessages, pnsdevices,
 * services, files.
 *
 * Start on its own: mvn -q test-compile exec:java -Dexec.mainClass=commserver.CommServer
 * -Dexec.classpathScope=test [-Dcommserver.folder=FOLDER] (default target/commserver; the
 * database is kept in FOLDER/comm.mv.db). Stop it with Ctrl-C.
 */
package commserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * One synchronized handle call per request routes by URL path, so requests are served one at a
 * time over the single shared H2 connection. The constructor creates the comm tables before start
 * is called. Query pairs are decoded and the dataset JSON is parsed, then the matching handler
 * runs its SQL through prepare, which binds each value as a parameter. A Refused or SQLException
 * becomes a NACK reply with status 200, and any other exception becomes a plain-text 500. Table
 * and column names are checked against NAME and quoted before they are put into SQL text.
 */
public class CommServer {
    public static final int PORT = 8080;
    private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
    private static final String OPTIONS = ";DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";

    private final HttpServer http;
    private final Connection db;
    private final File folder;

    /** Answers on 127.0.0.1:8080 once started. dbFile null keeps the database in memory. */
    public CommServer(File dbFile, File folder) throws Exception {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::handle);
        db = DriverManager.getConnection((dbFile == null ? "jdbc:h2:mem:" : "jdbc:h2:" + dbFile.getAbsolutePath()) + OPTIONS);
        update("CREATE SCHEMA IF NOT EXISTS comm");
        for (String table : new String[] {
                "terminals (ak VARCHAR PRIMARY KEY, did VARCHAR, projectid VARCHAR, projectname VARCHAR, projectstate VARCHAR, title VARCHAR, version VARCHAR, os VARCHAR)",
                "users (userid BIGINT AUTO_INCREMENT PRIMARY KEY, projectid VARCHAR, useremail VARCHAR, userpassword VARCHAR, rk VARCHAR)",
                "sessions (sk VARCHAR PRIMARY KEY, userid BIGINT, ak VARCHAR)",
                "logs (id BIGINT AUTO_INCREMENT PRIMARY KEY, ak VARCHAR, sk VARCHAR, message VARCHAR, at TIMESTAMP DEFAULT CURRENT_TIMESTAMP)",
                "releases (projectid VARCHAR, version VARCHAR)",
                "pushusers (userid VARCHAR, clientid VARCHAR, projectid VARCHAR, PRIMARY KEY (userid, clientid))",
                "pushmessages (id BIGINT AUTO_INCREMENT PRIMARY KEY, userid VARCHAR, clientid VARCHAR, messagetext VARCHAR, messagetype VARCHAR, apns_projectid VARCHAR)",
                "pnsdevices (did VARCHAR, projectid VARCHAR, clientid VARCHAR, os VARCHAR, PRIMARY KEY (did, projectid))",
                "services (servicename VARCHAR PRIMARY KEY, authorize_url VARCHAR)",
                "files (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR, param VARCHAR, contenttype VARCHAR, data VARBINARY)" }) {
            update("CREATE TABLE IF NOT EXISTS comm." + table);
        }
    }

    public CommServer start() {
        http.start();
        return this;
    }

    public void stop() throws SQLException {
        http.stop(0);
        db.close();
    }

    /** The rows a query finds in the server's database, as column name to value. */
    public synchronized List<Map<String, Object>> rows(String sql, Object... values) throws SQLException {
        List<Map<String, Object>> rows = new ArrayList<>();
        try (PreparedStatement st = prepare(sql, Statement.NO_GENERATED_KEYS, values); ResultSet rs = st.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    row.put(md.getColumnLabel(i), rs.getObject(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    public synchronized int update(String sql, Object... values) throws SQLException {
        try (PreparedStatement st = prepare(sql, Statement.NO_GENERATED_KEYS, values)) {
            return st.executeUpdate();
        }
    }

    /** Runs an INSERT; gives the key it generated, or null. */
    private synchronized Object insert(String sql, Object... values) throws SQLException {
        try (PreparedStatement st = prepare(sql, Statement.RETURN_GENERATED_KEYS, values)) {
            st.executeUpdate();
            try (ResultSet keys = st.getGeneratedKeys()) {
                return keys.next() ? keys.getObject(1) : null;
            }
        }
    }

    private PreparedStatement prepare(String sql, int generatedKeys, Object... values) throws SQLException {
        PreparedStatement st = db.prepareStatement(sql, generatedKeys);
        for (int i = 0; i < values.length; i++) {
            st.setObject(i + 1, values[i]);
        }
        return st;
    }

    private Object one(String sql, Object... values) throws SQLException {
        List<Map<String, Object>> rows = rows(sql, values);
        return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
    }

    /** A refused request: an answer the app reads as NACK. */
    private static class Refused extends Exception {
        final String code;

        Refused(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> pairs = pairs(ex.getRequestURI().getRawQuery());
            String answer;
            try {
                switch (path) {
                case "/commapi/comaction/init":
                    answer = ack(init(dataset(pairs)));
                    break;
                case "/commapi/comaction/initPNS":
                    answer = ack(initPNS(dataset(pairs)));
                    break;
                case "/commapi/comaction/llcomm":
                    answer = ack(llcomm(pairs, dataset(pairs)));
                    break;
                case "/commapi/extsvc/authenticate":
                    answer = ack(authenticate(pairs));
                    break;
                case "/commapi/comaction/upload":
                    answer = upload(ex, pairs);
                    break;
                default:
                    serveFile(ex, path);
                    return;
                }
            } catch (Refused r) {
                answer = nack(r.code, r.getMessage());
            } catch (SQLException e) {
                answer = nack("SQL", e.getMessage());
            }
            send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String ack(JSONObject retdic) throws Exception {
        return new JSONObject().put("ret", "ACK").put("retdic", retdic).toString();
    }

    private static String nack(String code, String msg) throws Exception {
        return new JSONObject().put("ret", "NACK").put("retdic", new JSONObject().put("code", code).put("msg", msg)).toString();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query's pairs, URL-decoded; a pair without "=" has an empty value. */
    private static Map<String, String> pairs(String query) {
        Map<String, String> pairs = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                pairs.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return pairs;
    }

    private static JSONObject dataset(Map<String, String> pairs) throws Exception {
        String dataset = pairs.get("dataset");
        return dataset == null || dataset.isEmpty() ? new JSONObject() : new JSONObject(dataset);
    }

    /** Keeps the device under a new access key, or gives the key it already has. */
    private JSONObject init(JSONObject ds) throws Exception {
        String did = ds.optString("did"), projectid = ds.optString("projectid");
        String ak = (String) one("SELECT ak FROM comm.terminals WHERE did = ? AND projectid = ?", did, projectid);
        if (ak == null) {
            ak = UUID.randomUUID().toString();
            update("INSERT INTO comm.terminals (ak, did, projectid) VALUES (?, ?, ?)", ak, did, projectid);
        }
        update("UPDATE comm.terminals SET projectname = ?, projectstate = ?, title = ?, version = ?, os = ? WHERE ak = ?",
                ds.optString("ProjectName"), ds.optString("projectstate"), ds.optString("Title"), ds.optString("version"),
                ds.optString("os"), ak);
        return new JSONObject().put("ak", ak);
    }

    private JSONObject initPNS(JSONObject ds) throws Exception {
        update("MERGE INTO comm.pnsdevices (did, projectid, clientid, os) KEY (did, projectid) VALUES (?, ?, ?, ?)",
                ds.optString("did"), ds.optString("projectid"), ds.optString("clientid"), ds.optString("os"));
        return new JSONObject();
    }

    private JSONObject authenticate(Map<String, String> pairs) throws Exception {
        String service = pairs.getOrDefault("servicename", "");
        Object url = one("SELECT authorize_url FROM comm.services WHERE servicename = ?", service);
        if (url == null) {
            throw new Refused("NOSERVICE", "no service " + service);
        }
        return new JSONObject().put("authorize_url", url).put("servicename", service);
    }

    private JSONObject llcomm(Map<String, String> pairs, JSONObject ds) throws Exception {
        String ak = pairs.getOrDefault("ak", "");
        String projectid = (String) one("SELECT projectid FROM comm.terminals WHERE ak = ?", ak);
        if (projectid == null) {
            throw new Refused("ACCESSKEY", "unknown access key");
        }
        if (!projectid.equals(pairs.get("project_id"))) {
            throw new Refused("PROJECT", "project_id " + pairs.get("project_id") + " is not the terminal's project");
        }
        String llcommand = pairs.get("llcommand");
        if (llcommand == null) {
            // logout: the session ends
            update("DELETE FROM comm.sessions WHERE sk = ?", pairs.getOrDefault("sk", ""));
            return new JSONObject().put("sk", "");
        }
        switch (llcommand) {
        case "register":
            return register(projectid, ds);
        case "login":
            return login(projectid, ak, ds);
        case "sndmsg":
            return sndmsg(projectid, pairs, ds);
        default:
            throw new Refused("COMMAND", "unknown llcommand " + llcommand);
        }
    }

    private JSONObject register(String projectid, JSONObject ds) throws Exception {
        String email = ds.optString("useremail");
        if (email.isEmpty() || one("SELECT userid FROM comm.users WHERE projectid = ? AND useremail = ?", projectid, email) != null) {
            throw new Refused("USEREXISTS", "the user " + email + " can't be registered");
        }
        String rk = UUID.randomUUID().toString();
        Object userid = insert("INSERT INTO comm.users (projectid, useremail, userpassword, rk) VALUES (?, ?, ?, ?)", projectid,
                email, ds.optString("userpassword"), rk);
        return new JSONObject().put("rk", rk).put("userid", String.valueOf(userid));
    }

    private JSONObject login(String projectid, String ak, JSONObject ds) throws Exception {
        Object userid = one("SELECT userid FROM comm.users WHERE projectid = ? AND useremail = ? AND userpassword = ?", projectid,
                ds.optString("useremail"), ds.optString("userpassword"));
        if (userid == null) {
            throw new Refused("LOGIN", "wrong e-mail or password");
        }
        String sk = UUID.randomUUID().toString();
        update("INSERT INTO comm.sessions (sk, userid, ak) VALUES (?, ?, ?)", sk, userid, ak);
        return new JSONObject().put("sk", sk).put("userid", String.valueOf(userid));
    }

    private JSONObject sndmsg(String projectid, Map<String, String> pairs, JSONObject ds) throws Exception {
        String command = pairs.getOrDefault("command", "");
        switch (command) {
        case "chkver":
            return checkVersion(projectid, ds.optString("version"));
        case "sndlog":
            update("INSERT INTO comm.logs (ak, sk, message) VALUES (?, ?, ?)", pairs.get("ak"), pairs.get("sk"),
                    ds.optString("message", null));
            return new JSONObject();
        case "registeruserforpushnotification":
            update("MERGE INTO comm.pushusers (userid, clientid, projectid) KEY (userid, clientid) VALUES (?, ?, ?)",
                    ds.optString("userid"), ds.optString("clientid"), projectid);
            return new JSONObject();
        case "sendpushmessage":
            return sendPush(projectid, ds);
        case "remoteselect":
        case "remoteinsert":
        case "remoteupdate":
        case "remotedelete":
        case "numrec":
            return records(command, ds);
        default:
            throw new Refused("COMMAND", "unknown command " + command);
        }
    }

    /** ACK while no newer release of the project is kept; else NACK with the newest version. */
    private JSONObject checkVersion(String projectid, String version) throws Exception {
        String newest = version;
        for (Map<String, Object> row : rows("SELECT version FROM comm.releases WHERE projectid = ?", projectid)) {
            String release = (String) row.get("version");
            if (compare(release, newest) > 0) {
                newest = release;
            }
        }
        if (!newest.equals(version)) {
            throw new Refused("NEWVERSION", newest);
        }
        return new JSONObject().put("version", version);
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private JSONObject sendPush(String projectid, JSONObject ds) throws Exception {
        List<Map<String, Object>> clients = rows("SELECT clientid FROM comm.pushusers WHERE userid = ? AND projectid = ?",
                ds.optString("userid"), projectid);
        if (clients.isEmpty()) {
            throw new Refused("NOUSER", "no device registered for user " + ds.optString("userid"));
        }
        for (Map<String, Object> client : clients) {
            update("INSERT INTO comm.pushmessages (userid, clientid, messagetext, messagetype, apns_projectid) VALUES (?, ?, ?, ?, ?)",
                    ds.optString("userid"), client.get("clientid"), ds.optString("messagetext"), ds.optString("messageType"),
                    ds.optString("apns_projectid"));
        }
        return new JSONObject().put("count", clients.size());
    }

    private static String name(String name) throws Refused {
        if (name == null || !NAME.matcher(name).matches()) {
            throw new Refused("NAME", "not a name: " + name);
        }
        return "\"" + name + "\"";
    }

    private static String text(JSONObject ds, String key) {
        String value = ds.optString(key, "").trim();
        return value.isEmpty() ? null : value;
    }

    /** The remote database commands, on table "table" of schema "database". */
    private JSONObject records(String command, JSONObject ds) throws Exception {
        String service = ds.optString("servicename", "beldevio");
        if (!service.equals("beldevio") && one("SELECT servicename FROM comm.services WHERE servicename = ?", service) == null) {
            throw new Refused("NOSERVICE", "no service " + service);
        }
        String schema = ds.optString("database"), table = ds.optString("table");
        String qualified = name(schema) + "." + name(table);
        String where = text(ds, "where"), order = text(ds, "order");
        String condition = where == null ? "" : " WHERE " + where;
        boolean exists = one("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE UPPER(TABLE_SCHEMA) = UPPER(?) AND UPPER(TABLE_NAME) = UPPER(?)",
                schema, table).toString().equals("1");
        JSONObject rec = ds.optJSONObject("rec");
        switch (command) {
        case "numrec":
            return new JSONObject().put("count", exists ? one("SELECT COUNT(*) FROM " + qualified + condition) : 0);
        case "remoteselect":
            JSONArray rows = new JSONArray();
            if (exists) {
                List<Object> values = new ArrayList<>();
                String sql = "SELECT * FROM " + qualified + condition + (order == null ? "" : " ORDER BY " + order);
                String limit = text(ds, "limit"), offset = text(ds, "offset"), fieldList = text(ds, "fields");
                if (limit != null) {
                    sql += " LIMIT ?";
                    values.add(Integer.parseInt(limit));
                }
                if (offset != null) {
                    sql += " OFFSET ?";
                    values.add(Integer.parseInt(offset));
                }
                String[] fields = fieldList == null ? null : fieldList.split(",");
                for (Map<String, Object> row : rows(sql, values.toArray())) {
                    JSONObject out = new JSONObject();
                    if (fields == null) {
                        for (Map.Entry<String, Object> e : row.entrySet()) {
                            out.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
                        }
                    } else {
                        for (String field : fields) {
                            String key = field.trim();
                            Object value = valueOf(row, key);
                            out.put(key, value == null ? JSONObject.NULL : value);
                        }
                    }
                    rows.put(out);
                }
            }
            return new JSONObject().put("rows", rows);
        case "remoteinsert":
            if (rec == null) {
                throw new Refused("REC", "no record");
            }
            update("CREATE SCHEMA IF NOT EXISTS " + name(schema));
            update("CREATE TABLE IF NOT EXISTS " + qualified + " (id BIGINT AUTO_INCREMENT PRIMARY KEY)");
            Map<String, Object> columns = columns(qualified, rec, true);
            Object id = insert("INSERT INTO " + qualified + " (" + String.join(", ", columns.keySet()) + ") VALUES ("
                    + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")", columns.values().toArray());
            return new JSONObject().put("id", id == null ? JSONObject.NULL : id);
        case "remoteupdate":
            if (rec == null || !exists) {
                throw new Refused(rec == null ? "REC" : "TABLE", rec == null ? "no record" : "no table " + table);
            }
            List<String> sets = new ArrayList<>();
            Map<String, Object> newValues = columns(qualified, rec, false);
            for (String column : newValues.keySet()) {
                sets.add(column + " = ?");
            }
            if (sets.isEmpty()) {
                throw new Refused("REC", "no field to update");
            }
            return new JSONObject().put("count", update("UPDATE " + qualified + " SET " + String.join(", ", sets) + condition, newValues.values().toArray()));
        default: // remotedelete
            if (where == null) {
                throw new Refused("WHERE", "a delete needs a where");
            }
            return new JSONObject().put("count", exists ? update("DELETE FROM " + qualified + condition) : 0);
        }
    }

    /**
     * The record's fields as quoted column names (added to the table when new) to their text
     * values, in the record's order; skipEmptyId leaves out an empty id.
     */
    private Map<String, Object> columns(String qualified, JSONObject rec, boolean skipEmptyId) throws Exception {
        Map<String, Object> columns = new LinkedHashMap<>();
        for (Iterator<String> keys = rec.keys(); keys.hasNext();) {
            String key = keys.next();
            if (skipEmptyId && key.equalsIgnoreCase("id") && rec.optString(key).isEmpty()) {
                continue;
            }
            update("ALTER TABLE " + qualified + " ADD COLUMN IF NOT EXISTS " + name(key) + " VARCHAR");
            columns.put(name(key), rec.optString(key));
        }
        return columns;
    }

    private static Object valueOf(Map<String, Object> row, String field) {
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (e.getKey().equalsIgnoreCase(field)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** Keeps the multipart body's "binaryFile" part; answers with its name and the id it is kept under. */
    private String upload(HttpExchange ex, Map<String, String> pairs) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            throw new Refused("UPLOAD", "not a multipart upload");
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] delimiter = ("--" + type.substring(at + "boundary=".length()).trim()).getBytes(StandardCharsets.ISO_8859_1);
        String param = null;
        for (int start = indexOf(body, delimiter, 0); start >= 0;) {
            int next = indexOf(body, delimiter, start + delimiter.length);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            int dataEnd = next - 2; // the CRLF before the delimiter
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, dataEnd));
            String filename = headerValue(headers, "filename"), part = headerValue(headers, "name");
            if ("param".equals(part)) {
                param = new String(data, StandardCharsets.UTF_8);
            } else if ("binaryFile".equals(part) && filename != null) {
                String contentType = URLConnection.guessContentTypeFromName(filename);
                Object id = insert("INSERT INTO comm.files (name, param, contenttype, data) VALUES (?, ?, ?, ?)", filename,
                        param != null ? param : pairs.get("filename"), contentType, data);
                return new JSONObject().put("ret", "ACK").put("file", new JSONObject().put(filename, String.valueOf(id))).toString();
            }
            start = next;
        }
        throw new Refused("UPLOAD", "no binaryFile part");
    }

    private static String headerValue(String headers, String key) {
        int at = headers.indexOf(key + "=\"");
        return at < 0 ? null : headers.substring(at + key.length() + 2, headers.indexOf('"', at + key.length() + 2));
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer: for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** An upload by id or name for /image(s)/<name>, else a file under the folder. */
    private void serveFile(HttpExchange ex, String path) throws Exception {
        String name = path.replaceFirst("^/images?/", "");
        if (!name.equals(path)) {
            List<Map<String, Object>> found = rows("SELECT contenttype, data FROM comm.files WHERE CAST(id AS VARCHAR) = ? OR name = ? ORDER BY id DESC",
                    name, name);
            if (!found.isEmpty()) {
                Object type = found.get(0).get("contenttype");
                send(ex, 200, type == null ? "application/octet-stream" : type.toString(), (byte[]) found.get(0).get("data"));
                return;
            }
            path = "/images/" + name;
        }
        File file = new File(folder, path);
        if (path.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getName());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : System.getProperty("commserver.folder", "target/commserver")).getAbsoluteFile();
        folder.mkdirs();
        new CommServer(new File(folder, "comm"), folder).start();
        System.out.println("Comm server stand-in on http://127.0.0.1:" + PORT + ", files and database in " + folder);
    }
}
