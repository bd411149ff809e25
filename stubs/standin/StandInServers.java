// Launcher of the stand-in servers in stubs/ (replacements for the product's servers, which
// can't be had here): starts them on one port of 127.0.0.1, from main or in-process from tests.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpServer;

import standin.content.ContentServer;

public final class StandInServers {
    public static final int DEFAULT_PORT = 8080;

    private final HttpServer m_server;
    private final ContentServer m_content;

    private StandInServers(HttpServer server, ContentServer content) {
        m_server = server;
        m_content = content;
    }

    /** Starts the stand-ins on 127.0.0.1:port (0 picks a free port) with the default users file. */
    public static StandInServers start(int port) throws IOException {
        return start(port, null);
    }

    public static StandInServers start(int port, Path usersFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ContentServer content = new ContentServer(usersFile);
        content.register(server);
        new standin.social.SocialServer(usersFile).register(server, content);
        standin.management.ManagementServer management = standin.management.ManagementServer.register(server, usersFile);
        content.setMoreServices(management::idcService);
        content.setInvitations(management::invited);
        content.setAssets(management::asset);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return new StandInServers(server, content);
    }

    /** The HTTP server, so further stand-ins can add their paths. */
    public HttpServer server() {
        return m_server;
    }

    public int port() {
        return m_server.getAddress().getPort();
    }

    /** The server URL a user types at sign-in, e.g. http://localhost:8080. */
    public String url() {
        return "http://localhost:" + port();
    }

    public ContentServer content() {
        return m_content;
    }

    public void stop() {
        m_server.stop(0);
    }

    /** Arguments: [port, default 8080] [users file, default stubs/standin/users.properties]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServers s = start(port, args.length > 1 ? Paths.get(args[1]) : null);
        System.out.println("Stand-in servers listening on " + s.url());
    }
}
