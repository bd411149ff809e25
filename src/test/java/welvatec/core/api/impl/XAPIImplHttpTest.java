package welvatec.core.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.oracle.ccs.mobile.android.application.GlobalContext;

import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIManager;
import welvatec.core.api.XAPIPackage;
import welvatec.core.api.exceptions.XAPIException;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

/**
 * Module calls through XAPI, as the app makes them, against a throw-away local server that answers
 * chat 7 and fails every other id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class XAPIImplHttpTest {

    private HttpServer m_server;

    private final List<String> m_requests = new ArrayList<String>();

    private XAPI m_api;

    private static String answer(String call) {
        return call.contains("[\"7\"]") ? "{\"returnStatus\":\"OK\",\"returnValue\":{\"ID\":\"7\",\"Text\":\"hello\"}}"
                : "{\"returnStatus\":\"EXCEPTION\",\"exception\":{\"_class\":\"XExceptionInfo\",\"Message\":\"No such chat\","
                        + "\"ResourceID\":\"welvatec.object.NoSuchObjectException\"}}";
    }

    @Before
    public void startServer() throws Exception {
        m_server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        m_server.createContext("/osn/fc/", exchange -> {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                body = bytes.toString(StandardCharsets.UTF_8.name());
            }
            m_requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body
                    + " clientId=" + (exchange.getRequestHeaders().getFirst("X-Welvatec-ClientID") != null));
            String reply = exchange.getRequestURI().getPath().endsWith("Batch")
                    ? "[" + answer(body.substring(0, body.indexOf("},{") + 1)) + "," + answer(body.substring(body.indexOf("},{") + 2)) + "]"
                    : answer(body);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        m_server.start();
        GlobalContext.setContext(RuntimeEnvironment.getApplication());
        m_api = XAPIManager.newInstance();
        m_api.setSession("http://localhost:" + m_server.getAddress().getPort(), "/osn");
    }

    @After
    public void stopServer() {
        m_server.stop(0);
    }

    @Test
    public void moduleCallReturnsDecodedObjectOrThrowsServerError() {
        XChatInfo chat = m_api.call(XChatModule.Server.class).getChat(XObjectID.valueOf(7));
        assertEquals("hello", chat.Text);
        assertEquals("POST /osn/fc/RemoteJSON {\"module\":\"XChatModule\",\"method\":\"getChat\",\"args\":[\"7\"]} clientId=true",
                m_requests.get(0));

        try {
            m_api.call(XChatModule.Server.class).getChat(XObjectID.valueOf(8));
            fail("a server error must be thrown");
        } catch (XAPIException e) {
            assertEquals("welvatec.object.NoSuchObjectException", e.getRemoteExceptionInfo().ResourceID);
        }
    }

    @Test
    public void batchReturnsResultsInOrder() {
        XAPIPackage missing = new XAPIPackage();
        missing.stuff(XChatModule.Server.class).getChat(XObjectID.valueOf(8));
        XAPIPackage found = new XAPIPackage();
        found.stuff(XChatModule.Server.class).getChat(XObjectID.valueOf(7));

        Object[] results = m_api.call(missing, found);

        assertTrue(m_requests.get(0).startsWith("POST /osn/fc/RemoteJSONBatch [{"));
        assertEquals("No such chat", ((XExceptionInfo) results[0]).Message);
        assertEquals(XObjectID.valueOf(7), ((XChatInfo) results[1]).ID);
    }
}
