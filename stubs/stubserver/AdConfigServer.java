// Stand-in for the app's own ad/config endpoint, the service LoadBoatAdTask asks for the text ad,
// the interstitial creative and the "onlineconfigure" values: a local HTTP server on 127.0.0.1
// that answers each GET with the JSON config file it was given, read anew for every request, or
// 404 while that file is missing. The default preference ad_config_url set to url() points the
// app at it; tests and the start (-Dstart.adconfig) run it in-process.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class AdConfigServer {
    private final HttpServer http;
    private final File config;
    private final List<String> queries = new ArrayList<String>();

    /** A server on a free port of 127.0.0.1 that serves the config file. */
    public AdConfigServer(File config) throws IOException {
        this.config = config;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The value for the ad_config_url setting. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/textbanner";
    }

    /** The query strings of the requests so far, oldest first. */
    public synchronized List<String> queries() {
        return new ArrayList<String>(queries);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        synchronized (this) {
            queries.add(ex.getRequestURI().getRawQuery());
        }
        byte[] body = config.isFile() ? Files.readAllBytes(config.toPath()) : new byte[0];
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(config.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
