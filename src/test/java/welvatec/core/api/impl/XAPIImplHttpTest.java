/*
 * Runs under Robolectric with a plain Application so that GlobalContext has an Android context.
 * Before each test it starts servers and uses SocialServer to create a conversation and post a
 * chat, keeping its id. It then gets an XAPI from XAPIManager, points it at the server URL and
 * path /osn, and connects; after each test the servers stop. The tests ask for a chat id that does
 * not exist: alone through call(Class), and in a batch next to the posted chat through
 * call(XAPIPackage...).
 */
package welvatec.core.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.oracle.ccs.mobile.android.application.GlobalContext;

import standin.StandInServers;
import standin.social.SocialServer;

import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIManager;
import welvatec.core.api.XAPIPackage;
import welvatec.core.api.exceptions.XAPIException;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

/**
 * Module calls through XAPI, as the app makes them, against the social stand-in: a server error of a
 * call is thrown, one of a batch comes back in its place among the results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = android.app.Application.class)
public class XAPIImplHttpTest {

    private StandInServers m_servers;

    private XAPI m_api;

    /**
     * Id of the chat posted in signIn; adding 1000 to it gives an id the tests expect the server
     * not to find.
     */
    private long m_chat;

    @Before
    public void signIn() throws Exception {
        m_servers = StandInServers.start(0);
        SocialServer social = SocialServer.of(m_servers.server());
        m_chat = social.post("casey", social.createConversation("casey", "Plans"), "hello");
        GlobalContext.setContext(RuntimeEnvironment.getApplication());
        m_api = XAPIManager.newInstance();
        m_api.setSession(m_servers.url(), "/osn");
        // Every test relies on this session, so a failed connect stops the test here.
        assertTrue(m_api.connect("casey", "casey-pass-1", true));
    }

    @After
    public void stopServer() {
        m_servers.stop();
    }

    @Test
    public void moduleCallThrowsTheServersError() {
        try {
            m_api.call(XChatModule.Server.class).getChat(XObjectID.valueOf(m_chat + 1000));
            fail("a server error must be thrown");
        } catch (XAPIException e) {
            // The remote error's ResourceID carries the server's error key, here ObjectNotFound.
            assertEquals("welvatec.modules.api.ObjectNotFound", e.getRemoteExceptionInfo().ResourceID);
        }
    }

    @Test
    public void batchReturnsResultsInOrder() {
        XAPIPackage missing = new XAPIPackage();
        missing.stuff(XChatModule.Server.class).getChat(XObjectID.valueOf(m_chat + 1000));
        XAPIPackage found = new XAPIPackage();
        found.stuff(XChatModule.Server.class).getChat(XObjectID.valueOf(m_chat));

        // Both packages go out in one call and the results keep the argument order. The failed
        // package's slot holds an XExceptionInfo instead of the call throwing.
        Object[] results = m_api.call(missing, found);

        assertEquals("welvatec.modules.api.ObjectNotFound", ((XExceptionInfo) results[0]).ResourceID);
        assertEquals(XObjectID.valueOf(m_chat), ((XChatInfo) results[1]).ID);
    }
}
