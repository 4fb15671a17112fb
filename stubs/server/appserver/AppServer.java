// Stand-in for the app's server (lecture links, broken-link reports, FAQ feed, app-database
// version and file, purchase verification), on the address of the app's setting server_url.
// Start: java stubs/server/appserver/AppServer.java [port]   (from the project folder)
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {

    static final String DATA = "stubs/server/appserver/data/";
    /** Broken-link reports received, as "tag: report". */
    public static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : -1);
        System.out.println("AppServer on " + server.getAddress());
    }

    public static void start() throws IOException {
        start(-1);
    }

    /** Starts once; port -1 takes the port of server_url. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/config.xml")), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"server_url\"[^>]*>([^<]+)<").matcher(xml);
        m.find();
        URI uri = URI.create(m.group(1).trim());
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), port < 0 ? uri.getPort() : port), 0);
        server.createContext("/", AppServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = new byte[0];
        int code = 200;
        String type = "application/json; charset=utf-8";
        if (path.startsWith("/link/")) {
            Properties links = new Properties();
            try (java.io.Reader in = Files.newBufferedReader(Paths.get(DATA + "links.properties"))) {
                links.load(in);
            }
            String file = links.getProperty(path.substring(6));
            String host = "http://" + ex.getRequestHeaders().getFirst("Host") + "/audio/";
            body = answer(file != null, file == null ? "" : host + file);
        } else if (path.equals("/report")) {
            String form = new String(readAll(ex), StandardCharsets.UTF_8), report = "", tag = "";
            for (String pair : form.split("&")) {
                String[] kv = pair.split("=", 2);
                String value = kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "";
                if (kv[0].equals("report")) report = value;
                if (kv[0].equals("tag")) tag = value;
            }
            reports.add(tag + ": " + report);
            new File("target").mkdirs();
            Files.write(Paths.get("target/broken-links.log"), (tag + ": " + report + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            body = answer(true, "");
        } else if (path.equals("/verify")) {
            readAll(ex);
            body = answer(false, "");
        } else {
            File file = new File(DATA + (path.equals("/faq") ? "faq.json" : path.equals("/dbversion") ? "dbversion.json"
                    : path.equals("/appdb") ? "appdb.realm" : path.startsWith("/audio/") ? "audio/" + path.substring(7) : "-"));
            if (file.isFile() && !path.contains("..")) {
                body = Files.readAllBytes(file.toPath());
                if (path.startsWith("/audio/")) type = "audio/mpeg";
                else if (path.equals("/appdb")) type = "application/octet-stream";
            } else {
                code = 404;
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The app's BaseResponse: {"status":{"status":..},"url":".."}. */
    private static byte[] answer(boolean status, String url) {
        return ("{\"status\":{\"status\":" + status + "},\"url\":\"" + url + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
