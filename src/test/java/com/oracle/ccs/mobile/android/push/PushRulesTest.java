package com.oracle.ccs.mobile.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.mobile.android.application.Welvatec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import welvatec.common.modules.notification.enums.XNotificationGroup;

/** Rules: a push for an account not on this device, or of a kind the account's settings leave off, shows nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushRulesTest {

    private final AppHost.Session[] m_session = new AppHost.Session[1];

    @After
    public void stop() {
        m_session[0].servers.stop();
    }

    @Test
    public void pushForAnotherAccountOrAnUnwantedKindIsNotShown() throws Exception {
        long[] post = PushMessages.signInWithAPost(m_session);
        PushMessages.push(XNotificationGroup.FAVORITE_CONVERSATION_POST, 999, post, "Not on this device");
        PushMessages.push(XNotificationGroup.CONVERSATION_POST, Welvatec.getUserId(), post, "Posts are off by default");
        PushMessages.push(XNotificationGroup.FAVORITE_CONVERSATION_POST, Welvatec.getUserId(), post, "Venue booked");
        // messages are handled one after another, so the first two were handled when the last is shown
        assertTrue(AppHost.waitFor(() -> PushMessages.shown().size() == 1));
        assertEquals(1, PushMessages.shown().size());
        assertTrue(String.valueOf(PushMessages.shown().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Venue booked"));
    }
}
