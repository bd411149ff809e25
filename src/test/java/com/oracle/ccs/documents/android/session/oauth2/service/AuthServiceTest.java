/*
 * Runs an authorization-code exchange with a code verifier against a local HttpServer that answers
 * /token with fixed tokens and records the request body. The authorization intent goes through
 * AuthManagementActivity. The redirect is then delivered to that activity as a new intent, and its
 * result intent is parsed into an AuthResponse and applied to an AuthState. The test then polls,
 * sleeping and idling the main looper, until the state is authorized, and checks the refresh token
 * and the posted form. The server is stopped in finally.
 */
package com.oracle.ccs.documents.android.session.oauth2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.oracle.ccs.documents.android.TestContentApplication;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/** Browser sign-in: the redirect brings the code back, which is traded for tokens. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = TestContentApplication.Bare.class)
public class AuthServiceTest {

    @Test
    public void redirectCodeIsTradedForTokens() throws Exception {
        // Port 0 binds a free port, and the actual port is read back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Written on the server's thread and read on the test thread, hence the AtomicReference.
        AtomicReference<String> tokenRequest = new AtomicReference<>();
        server.createContext("/token", exchange -> {
            tokenRequest.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"access_token\":\"AT\",\"refresh_token\":\"RT\",\"expires_in\":3600}".getBytes(StandardCharsets.UTF_8);
            // The exact byte count is sent as the length, so the client reads a fixed-length body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://localhost:" + server.getAddress().getPort();
            AuthServiceConfiguration config = new AuthServiceConfiguration(Uri.parse(base + "/authorize"),
                                                                           Uri.parse(base + "/token"), null, null);
            // Sets the verifier and challenge with method S256; only the verifier is checked
            // later, in the token request.
            AuthRequest request = new AuthRequest.Builder(config, "client", "code", Uri.parse("app:/callback"))
                .setCodeVerifier("verifier", "challenge", "S256").build();
            AuthService service = new AuthService(Robolectric.buildActivity(Activity.class).get(), HttpConnectionTest.INSTANCE);

            ActivityController<AuthManagementActivity> browserStep = Robolectric.buildActivity(
                AuthManagementActivity.class,
                service.getAuthorizationRequestIntent(request, service.createCustomTabsIntentBuilder().build())).setup();
            // The management activity starts the next screen with the request's own URI as its
            // data.
            assertEquals(request.toUri(), shadowOf(browserStep.get()).getNextStartedActivity().getData());
            // The redirect carries the request's own state; pause, new intent and resume mirror a
            // return from the browser.
            browserStep.pause().newIntent(new Intent().setData(
                Uri.parse("app:/callback?code=CODE&state=" + request.state))).resume();
            Intent result = shadowOf(browserStep.get()).getResultIntent();

            AuthState state = new AuthState(config);
            AuthResponse response = AuthResponse.fromIntent(result);
            state.update(response, AuthorizationException.fromIntent(result));
            service.performTokenRequest(response.createTokenExchangeRequest(), state.getClientAuthentication(), state::update);
            // Up to 100 rounds of 50 ms, about five seconds; idling the main looper lets work
            // posted to it run.
            for (int i = 0; i < 100 && !state.isAuthorized(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals("RT", state.getRefreshToken());
            // The substring check needs the code to be followed directly by the verifier in the
            // form body.
            assertTrue(tokenRequest.get().contains("code=CODE&code_verifier=verifier"));
        } finally {
            server.stop(0);
        }
    }
}
