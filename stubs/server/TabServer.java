/*
 * Stand-in for the app's tab server (R.string.server), which can't be had here. It serves the
 * three calls the app makes from a catalogue of made-up tabs (catalogue.txt beside this file):
 *   GET /TabEnginesAvailabilityServlet          JSON list of engines and whether each is available
 *   GET /TabSearchServlet?v=0.2&tabName=Q&index=I&engines=C1,C2   XML hits per engine, paged
 *   GET /TabSlicerServlet?cpl=N&url=U            the tab's text laid out for N characters per line
 * Start it from the project folder: java stubs/server/TabServer.java [port] [catalogue]
 */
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class TabServer {

    /** Hits one search reply holds for an engine; the app asks again from the next index. */
    static final int REPLY_SIZE = 5;

    /** A staff line, such as "e|--0--|" or "G#|---|". */
    static final Pattern STAFF_LINE = Pattern.compile("^[A-Ga-g][#b]?\\|.*");

    record Engine(String name, String id, boolean available) {
    }

    record Tab(String engine, String artist, String song, String type, String rating, String url,
               String urlArtist, List<String> lines) {
    }

    final Map<String, Engine> enginesById = new LinkedHashMap<>();
    final List<Tab> tabs = new ArrayList<>();

    /**
     * Reads the catalogue: "@ name | id | available" lines name the engines, and each tab starts
     * with "= engine | artist | song | type | rating | url | artist url" followed by its text.
     */
    TabServer(Path catalogue) throws IOException {
        Tab current = null;
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            if (line.startsWith("@ ")) {
                String[] f = fields(line);
                enginesById.put(f[1], new Engine(f[0], f[1], Boolean.parseBoolean(f[2])));
            } else if (line.startsWith("= ")) {
                String[] f = fields(line);
                current = new Tab(f[0], f[1], f[2], f[3], f[4], f[5], f[6], new ArrayList<>());
                tabs.add(current);
            } else if (current != null && !line.startsWith("#")) {
                current.lines().add(line);
            }
        }
    }

    static String[] fields(String line) {
        String[] f = line.substring(2).split("\\|");
        for (int i = 0; i < f.length; i++) {
            f[i] = f[i].trim();
        }
        return f;
    }

    String availability() {
        StringBuilder json = new StringBuilder("[");
        for (Engine engine : enginesById.values()) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append("{\"name\":\"").append(engine.name()).append("\",\"ID\":\"").append(engine.id())
                    .append("\",\"available\":").append(engine.available()).append('}');
        }
        return json.append(']').toString();
    }

    /**
     * One Engine element per asked available engine, holding its matching hits from the 1-based
     * index on; no white space between elements, as the app's reader keeps all text between tags.
     */
    String search(String query, int index, String engineIds) {
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Results>");
        for (String id : engineIds.split(",")) {
            Engine engine = enginesById.get(id.trim());
            if (engine == null) {
                throw new IllegalArgumentException("Unknown engine " + id);
            }
            if (!engine.available()) {
                continue;
            }
            List<Tab> hits = new ArrayList<>();
            for (Tab tab : tabs) {
                String text = (tab.artist() + " " + tab.song()).toLowerCase(Locale.ROOT);
                boolean all = tab.engine().equals(engine.name());
                for (String word : words) {
                    all &= text.contains(word);
                }
                if (all) {
                    hits.add(tab);
                }
            }
            int from = Math.min(Math.max(index, 1) - 1, hits.size());
            int to = Math.min(from + REPLY_SIZE, hits.size());
            xml.append("<Engine name=\"").append(escape(engine.name())).append("\" hasMore=\"")
                    .append(to < hits.size()).append("\" index=\"").append(to).append("\">");
            for (Tab tab : hits.subList(from, to)) {
                xml.append("<TabHit artist=\"").append(escape(tab.artist())).append("\" songName=\"")
                        .append(escape(tab.song())).append("\">")
                        .append("<url>").append(escape(tab.url())).append("</url>")
                        .append("<urlArtist>").append(escape(tab.urlArtist())).append("</urlArtist>")
                        .append("<type>").append(tab.type()).append("</type>")
                        .append("<rating>").append(escape(tab.rating())).append("</rating>")
                        .append("</TabHit>");
            }
            xml.append("</Engine>");
        }
        return xml.append("</Results>").toString();
    }

    /**
     * The tab's text with no line longer than cpl: a plain line is cut into cpl-wide pieces, and a
     * block of staff lines is cut at the same columns, one slice of the whole block after another.
     */
    static String slice(List<String> lines, int cpl) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < lines.size()) {
            List<String> block = new ArrayList<>();
            do {
                block.add(lines.get(i++));
            } while (STAFF_LINE.matcher(block.get(0)).matches() && i < lines.size()
                    && STAFF_LINE.matcher(lines.get(i)).matches());
            int width = 0;
            for (String line : block) {
                width = Math.max(width, line.length());
            }
            for (int start = 0; start < width || start == 0; start += cpl) {
                if (start > 0 && block.size() > 1) {
                    out.append('\n');
                }
                for (String line : block) {
                    out.append(line, Math.min(start, line.length()), Math.min(start + cpl, line.length()))
                            .append('\n');
                }
            }
        }
        return out.toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange);
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "text/plain";
        String body;
        try {
            switch (path) {
                case "/TabEnginesAvailabilityServlet" -> {
                    type = "application/json";
                    body = availability();
                }
                case "/TabSearchServlet" -> {
                    type = "text/xml";
                    body = search(params.getOrDefault("tabName", ""),
                            Integer.parseInt(params.getOrDefault("index", "1")), params.getOrDefault("engines", ""));
                }
                case "/TabSlicerServlet" -> {
                    int cpl = Integer.parseInt(params.getOrDefault("cpl", ""));
                    Tab found = null;
                    for (Tab tab : tabs) {
                        if (tab.url().equals(params.get("url"))) {
                            found = tab;
                        }
                    }
                    if (cpl < 1) {
                        status = 400;
                        body = "cpl must be at least 1";
                    } else if (found == null) {
                        status = 404;
                        body = "No tab at " + params.get("url");
                    } else {
                        body = slice(found.lines(), cpl);
                    }
                }
                default -> {
                    status = 404;
                    body = "Not found: " + path;
                }
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        Path catalogue = Path.of(args.length > 1 ? args[1] : "stubs/server/catalogue.txt");
        TabServer tabServer = new TabServer(catalogue);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", tabServer::handle);
        server.start();
        System.out.println("Tab server stand-in on http://localhost:" + port + " with " + tabServer.tabs.size() + " tabs");
    }
}
