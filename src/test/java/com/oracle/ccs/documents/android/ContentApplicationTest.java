/*
 * Tests the application's start-up under Robolectric. The first test replays by hand the system's
 * order of construction, attach and provider creation, then checks that the keys already exist.
 * The second relies on the configured application having started.
 */
package com.oracle.ccs.documents.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ProviderInfo;


import com.oracle.ccs.documents.android.database.offline.InternalFilesContentProvider;
import com.oracle.ccs.documents.android.log.AndroidLogHandler;
import com.oracle.ccs.documents.android.session.SecurityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.logging.Logger;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = TestContentApplication.class)
public class ContentApplicationTest {

    /** The system builds and attaches the application, runs the providers' onCreate, then the application's. */
    @Test
    public void appCtxIsSetBeforeProvidersRunTheirOnCreate() {
        TestContentApplication app = new TestContentApplication();
        // Construction alone must publish the instance, because providers run before the
        // application's onCreate.
        assertSame(app, ContentApplication.appCtx());
        app.attach(RuntimeEnvironment.getApplication());

        ProviderInfo info = new ProviderInfo();
        // The authority is the package name plus ".internalfiles", for example p.q becomes
        // p.q.internalfiles.
        info.authority = app.getPackageName() + ".internalfiles";
        // attachInfo runs the provider's onCreate with the application as its context.
        new InternalFilesContentProvider().attachInfo(app, info);

        // Both keys must exist after only construction, attach and provider creation.
        assertNotNull(app.getDefaultCryptoKey());
        assertNotNull(SecurityManager.instance().getOfflineEncryptionKey());
    }

    /** Nothing but the application starts logging: its onCreate bridges the app's loggers to the Android log. */
    @Test
    public void onCreateStartsLogging() {
        // The runner has already run the configured application's onCreate, so the shared handler
        // instance must be on this logger.
        assertTrue(Arrays.asList(Logger.getLogger("oracle").getHandlers()).contains(AndroidLogHandler.getInstance()));
    }
}
