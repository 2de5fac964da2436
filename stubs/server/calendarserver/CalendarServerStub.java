/*
 * A stand-in for the app's update server, which cannot be had here. It answers the two update
 * requests (GET /frame/api/GetCalendarDay and /frame/api/GetCalendarWeek) from files in a data
 * directory; point the app at it with the system property calendar.server.
 *
 * Run from the repository root: java stubs/server/calendarserver/CalendarServerStub.java PORT DATA_DIR
 *
 * DATA_DIR holds one file per data set (adjustment.json, festival.json, lunar.json,
 * solarTerms.json, almanac.json), each shaped {"ver": "...", "data": ...}. A set goes into the
 * answer only when the request's version parameter for it differs from the file's ver; a missing
 * file leaves the set out. An optional time.txt holds the seconds the daily answer gives as
 * "time" (now, when absent).
 */
package calendarserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarServerStub {

    /**
     * The plain JDK has no JSON parser, so the ver is taken by this regex from the first "ver"
     * key in the file's text. That assumes the top-level "ver" comes before any "ver" inside
     * "data".
     */
    private static final Pattern VER = Pattern.compile("\"ver\"\\s*:\\s*\"?([^\",}\\s]*)");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args[1]);
        System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts the server on the loopback address; port 0 takes any free port.
     */
    public static HttpServer start(int port, String dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/frame/api/GetCalendarDay", exchange -> answer(exchange, dataDir, true,
                "adjustment", "verAdjust", "festival", "verFestival"));
        server.createContext("/frame/api/GetCalendarWeek", exchange -> answer(exchange, dataDir, false,
                "lunar", "verLunar", "solarTerms", "verSolarTerms", "almanac", "verAlmanac"));
        server.start();
        return server;
    }

    /**
     * Sets come in pairs of set name and version parameter. The file texts are spliced in as
     * raw JSON.
     */
    private static void answer(HttpExchange exchange, String dataDir, boolean withTime, String... sets) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        StringBuilder sb = new StringBuilder("{");
        if (withTime) {
            Path timeFile = Paths.get(dataDir, "time.txt");
            sb.append("\"time\":").append(Files.exists(timeFile)
                    ? read(timeFile) : String.valueOf(System.currentTimeMillis() / 1000));
        }
        for (int i = 0; i < sets.length; i += 2) {
            Path file = Paths.get(dataDir, sets[i] + ".json");
            if (!Files.exists(file)) {
                continue;
            }
            String text = read(file);
            Matcher matcher = VER.matcher(text);
            if (matcher.find() && matcher.group(1).equals(query.get(sets[i + 1]))) {
                continue;
            }
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append('"').append(sets[i]).append("\":").append(text);
        }
        byte[] body = sb.append('}').toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }
}
