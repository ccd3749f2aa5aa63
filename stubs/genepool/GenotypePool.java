// Stand-in for the online genotype pool site that URLGens and Favi's DB_URL read, which can't be
// had here: it serves the pages they read from the pools kept in a folder.
package genepool;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Each folder in the pools folder is a pool, described by its pool.txt; each .gen file in it is a
 * creature. Both hold "key: value" lines (name, description, perf for a pool; name, author, info,
 * notes, perf for a creature); a creature's genotype follows its "genotype:" line. Pages, by
 * index.php's PAGE parameter: browse_pools (the pools), browse_pool (the creatures of POOL) and
 * genotype (creature ID of POOL). Any host and path are taken, so it also serves as the HTTP proxy
 * that the program's requests for the real site are sent to.
 */
public class GenotypePool {

    final File pools;
    final HttpServer server;

    public GenotypePool(File pools, int port) throws IOException {
        this.pools = pools;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The key: value lines of a pool or creature file; the text after "genotype:" under "genotype". */
    static Map<String, String> read(File f) throws IOException {
        Map<String, String> m = new HashMap<String, String>();
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        int gen = text.indexOf("\ngenotype:");
        if (gen >= 0) {
            m.put("genotype", text.substring(gen + "\ngenotype:".length()).trim());
            text = text.substring(0, gen);
        }
        for (String line : text.split("\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) m.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
        return m;
    }

    static String[] list(File dir, boolean folders) {
        String[] names = dir.list((d, name) -> new File(d, name).isDirectory() == folders && (folders || name.endsWith(".gen")));
        if (names == null) names = new String[0];
        Arrays.sort(names);
        return names;
    }

    static String tag(String name, String value) {
        return "<" + name + ">" + value + "</" + name + ">\n";
    }

    String page(Map<String, String> q) throws IOException {
        StringBuilder s = new StringBuilder("<html><body>\n");
        String kind = q.get("PAGE");
        if ("browse_pools".equals(kind)) {
            for (String p : list(pools, true)) {
                Map<String, String> pool = read(new File(pools, p + "/pool.txt"));
                s.append(tag("FRED-POOL", pool.get("name")));
                s.append(tag("FRED-POOL-GENOCOUNT", "" + list(new File(pools, p), false).length));
                s.append(tag("FRED-POOL-DESC", pool.get("description")));
                s.append(tag("FRED-LINK", "<a href=\"index.php?PAGE=browse_pool&POOL=" + p + "\">" + pool.get("name") + "</a>"));
            }
        } else if ("browse_pool".equals(kind)) {
            File dir = new File(pools, q.get("POOL"));
            Map<String, String> pool = read(new File(dir, "pool.txt"));
            if (pool.get("perf") != null) s.append(tag("FRED-PERF-NAME", pool.get("perf")));
            for (String g : list(dir, false)) {
                Map<String, String> c = read(new File(dir, g));
                s.append(tag("FRED-NAME", c.get("name"))).append(tag("FRED-POOL", pool.get("name")));
                s.append(tag("FRED-AUTHOR", c.get("author"))).append(tag("FRED-INFO", c.get("info")));
                s.append(tag("FRED-LINK", "<a href=\"index.php?PAGE=genotype&POOL=" + q.get("POOL") + "&ID=" + g + "\">"
                        + c.get("name") + "</a>"));
                if (pool.get("perf") != null) s.append(tag("FRED-PERF", c.get("perf")));
            }
        } else if ("genotype".equals(kind)) {
            Map<String, String> c = read(new File(pools, q.get("POOL") + "/" + q.get("ID")));
            s.append(tag("FRED-NAME", c.get("name"))).append(tag("FRED-AUTHOR", c.get("author")));
            s.append(tag("FRED-INFO", c.get("info")));
            if (c.get("notes") != null) s.append(tag("FRED-NOTES", c.get("notes")));
            s.append("<!--FRED_GEN").append(c.get("genotype").replace("\r", "").replace('\n', '~')).append("-->\n");
        } else {
            return null;
        }
        return s.append("</body></html>\n").toString();
    }

    void serve(HttpExchange x) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        String query = x.getRequestURI().getRawQuery();
        if (query != null)
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        String page;
        try {
            String name = q.getOrDefault("POOL", "") + q.getOrDefault("ID", "");
            page = name.contains("..") || name.contains("/") ? null : page(q);
        } catch (IOException e) {
            page = null;
        }
        byte[] body = (page == null ? "<html>no such page</html>\n" : page).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        x.sendResponseHeaders(page == null ? 404 : 200, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    /** Usage: GenotypePool PORT [POOLS-FOLDER], by default stubs/genepool/pools. */
    public static void main(String[] args) throws IOException {
        GenotypePool p = new GenotypePool(new File(args.length > 1 ? args[1] : "stubs/genepool/pools"), Integer.parseInt(args[0]));
        System.out.println("Genotype pool stand-in on 127.0.0.1:" + p.port());
    }
}
