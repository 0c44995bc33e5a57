/*
 * Stand-in for the app's web servers (api.example, service.example and steps-service.example),
 * which can't be had here. It answers the same /ws/... paths from accounts, codes, profiles and
 * daily records that it keeps in memory, and "sends" each sign-up code by printing it (the SMS
 * gateway's stand-in). Banners come from banners.json beside this file; their images are served
 * from banner.png. Point the app at it with the system property runplus.server.
 *
 * Start it on port 8765 (a first argument, when given, picks another port):
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=runplus.stub.ApiServer
 */
package runplus.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

public class ApiServer {
    /**
     * This path is relative, so it resolves against the working directory; started elsewhere,
     * banner reads fail and those requests get a 400.
     */
    private static final Path DATA = Paths.get("stubs", "server");
    // profile.php's keys and the personalinfo keys that they come back under
    private static final String[][] PROFILE_KEYS = {{"u_fname", "u_fname"}, {"u_lname", "u_lname"},
            {"u_weight", "weight"}, {"u_height", "height"}, {"u_gender", "gender"},
            {"u_birth_date", "birth_date"}, {"introducer", "u_national_code"}};

    private final HttpServer server;
    private final Random random = new Random();
    /**
     * Phone to the code last sent and not yet verified; a new register_device call replaces it.
     */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Accounts keyed by phone; byInfo finds one by token or referral code instead.
     */
    private final Map<String, Account> accounts = new HashMap<>();
    /**
     * Pre-incremented in newAccount, so the first account gets personalId 1001 and code RP1001.
     */
    private int lastPersonalId = 1000;

    static class Account {
        String password;
        // the personalinfo answer
        JSONObject info = new JSONObject();
        // walk, walking_time and running_time by "yyyy/MM/dd"
        TreeMap<String, JSONObject> days = new TreeMap<>();
    }

    public ApiServer(int port) throws IOException {
        // Binds to loopback only, so other machines can't reach it; port 0 takes a free port,
        // which getPort then reports, and backlog 0 leaves the queue length to the system.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // The one context "/" sends every path to handle, which dispatches on the last path
        // segment.
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        // A non-numeric first argument makes parseInt throw before anything starts.
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Server stand-in on http://127.0.0.1:" + server.getPort()
                + "; start the app with -Drunplus.server=http://127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // the code last "sent" to a phone, as the SMS gateway would deliver it
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    /**
     * Synchronized on the server object together with lastCode, so requests run one at a time and
     * the maps need no other locking.
     */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try {
            // Any path under /banner/ gets the same image, whatever file name the banner list gave
            // it.
            if (path.startsWith("/banner/")) {
                body = Files.readAllBytes(DATA.resolve("banner.png"));
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            } else {
                String request = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
                // Only the last segment counts, so /ws/a/login.php and /login.php get the same
                // answer; an empty body, as a GET sends, is read as {}.
                JSONObject answer = answer(path.substring(path.lastIndexOf('/') + 1),
                        new JSONObject(request.isEmpty() ? "{}" : request),
                        exchange.getRequestHeaders().getFirst("Host"));
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(200, body.length);
        } catch (Exception e) {
            // Any exception, such as a missing JSON key, malformed JSON, an unknown path or a
            // missing data file, becomes a 400 whose body is the exception text.
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(400, body.length);
        }
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private JSONObject answer(String name, JSONObject request, String host) throws Exception {
        switch (name) {
            case "register_device.php": {
                String phone = request.getString("phone");
                // Four digits, 1000 to 9999.
                String code = String.valueOf(1000 + random.nextInt(9000));
                codes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                // 3: the phone has an account, and the code will become its new password
                return error(0).put("state", accounts.containsKey(phone) ? 3 : 1);
            }
            case "verify_code.php": {
                String phone = request.getString("phone");
                // A wrong code, or none sent for this phone, gives error 1.
                if (!request.getString("code").equals(codes.get(phone)))
                    return error(1);
                // 4: the introducer code is no account's code
                String introducer = request.optString("icode");
                // An empty or absent icode skips the check; otherwise it must equal some account's
                // "code", such as RP1001.
                if (!introducer.isEmpty() && byInfo("code", introducer) == null)
                    return error(4);
                Account account = accounts.get(phone);
                if (account == null)
                    account = newAccount(phone);
                // Removing the code makes it single-use: verifying again with it fails with error
                // 1. For an existing account this replaces the old password.
                account.password = codes.remove(phone);
                return error(0).put("personalinfo", account.info);
            }
            case "login.php": {
                Account account = accounts.get(request.getString("phone"));
                if (account == null)
                    return error(2);
                // The password is the code of the last successful verify_code.
                if (!request.getString("code").equals(account.password))
                    return error(1);
                return error(0).put("personalinfo", account.info);
            }
            case "banner.php": {
                JSONArray banners = new JSONArray(new String(
                        Files.readAllBytes(DATA.resolve("banners.json")), StandardCharsets.UTF_8));
                for (int i = 0; i < banners.length(); i++)
                    banners.getJSONObject(i).put("src", "http://" + host + banners.getJSONObject(i).getString("src"));
                return error(0).put("banner", banners);
            }
        }
        // Every other path needs a token; an absent one reads as "", which matches no account's
        // UUID token, so it gets error 1, as do unknown paths without a valid token.
        Account account = byInfo("token", request.optString("token"));
        if (account == null)
            return error(1);
        switch (name) {
            case "profile.php":
                for (String[] key : PROFILE_KEYS)
                    account.info.put(key[1], request.optString(key[0]));
                // Marks the profile as filled in; new accounts start at 1.
                account.info.put("reg_status", 4);
                return error(0).put("personalinfo", account.info);
            case "register_radinbon.php": {
                JSONArray days = request.getJSONArray("daily_info");
                for (int i = 0; i < days.length(); i++)
                    if (days.getJSONObject(i).getInt("walk") >= 0)
                        account.days.put(days.getJSONObject(i).getString("date"), days.getJSONObject(i));
                account.info.put("last_update", format("yyyy/MM/dd", new Date()));
                return error(0);
            }
            case "dailyinfo.php": {
                JSONArray infos = new JSONArray();
                // yyyy/MM/dd keys sort in date order, so the descending view lists the newest day
                // first; a stored day without walking_time or running_time makes this throw.
                for (JSONObject day : account.days.descendingMap().values())
                    infos.put(new JSONObject().put("day", day.getString("date"))
                            .put("steps", day.getInt("walk"))
                            .put("walkingTime", day.getInt("walking_time"))
                            .put("runningTime", day.getInt("running_time"))
                            .put("totalTime", day.getInt("walking_time") + day.getInt("running_time")));
                return error(0).put("infos", infos);
            }
            case "history.php":
                return error(0).put("month", history(account));
        }
        throw new IllegalArgumentException("unknown path " + name);
    }

    // The last 12 months, this one first, each with the steps of every day up to today.
    private JSONArray history(Account account) throws Exception {
        JSONArray months = new JSONArray();
        Calendar month = Calendar.getInstance();
        int today = month.get(Calendar.DAY_OF_MONTH);
        for (int i = 0; i < 12; i++) {
            JSONArray days = new JSONArray();
            // The current month runs only to today; earlier months run to their own last day, so
            // on 15 March the first entry has 15 values and February 28 or 29.
            int length = i == 0 ? today : month.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= length; d++) {
                month.set(Calendar.DAY_OF_MONTH, d);
                JSONObject stored = account.days.get(format("yyyy/MM/dd", month.getTime()));
                days.put(stored == null ? 0 : stored.getInt("walk"));
            }
            months.put(new JSONObject().put("name", format("yyyy/MM", month.getTime())).put("days", days));
            // Moving to day 1 before stepping back a month keeps the step from overflowing: 31
            // March minus a month would land on 28 or 29 February, not in January.
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.add(Calendar.MONTH, -1);
        }
        return months;
    }

    private Account newAccount(String phone) throws Exception {
        Account account = new Account();
        String personalId = String.valueOf(++lastPersonalId);
        // Every account gets a token and code here, so byInfo's getString on those keys does not
        // throw.
        account.info.put("token", UUID.randomUUID().toString()).put("personalId", personalId)
                .put("mobile", phone).put("code", "RP" + personalId).put("radinbon", "0")
                .put("invitations", "0").put("reg_status", 1)
                .put("last_update", format("yyyy/MM/dd", new Date()));
        // Profile fields start blank until profile.php fills them.
        for (String[] key : PROFILE_KEYS)
            account.info.put(key[1], "");
        accounts.put(phone, account);
        return account;
    }

    private Account byInfo(String key, String value) throws Exception {
        // A linear scan that returns the first match, or null when none matches.
        for (Account account : accounts.values())
            if (account.info.getString(key).equals(value))
                return account;
        return null;
    }

    private static JSONObject error(int error) throws Exception {
        return new JSONObject().put("error", error);
    }

    private static String format(String pattern, Date date) {
        // A new formatter each call, using the default locale and time zone, so dates follow the
        // machine's clock.
        return new SimpleDateFormat(pattern).format(date);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until end of stream, so the body can be any length.
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
