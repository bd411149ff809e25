/*
 * Covers two parsers of server text. AnnotationInfo.createAnnotationInfo returns a concrete
 * subclass chosen from the text, as the casts require. The test parses an AnnotationInfoOIT's own
 * toString output and a BITMAP pushpin, and checks that a malformed coordinate list is rejected
 * with its format. AFApplicationInfo parses its JSON payload in the constructor and either throws
 * AFConfigurationException or builds actions with resolved URLs.
 */
package oracle.webcenter.sync.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oracle.webcenter.sync.exception.AFConfigurationException;
import oracle.webcenter.sync.exception.InvalidAnnotationInfoStringException;

import org.junit.Test;

/**
 * Text formats the SDK reads from and writes to the server: annotation positions (dAnnotationInfo),
 * and the action-framework application payload (dAppJSONPayload) that lacks its base URL.
 */
public class SdkDataFormatsTest {

    @Test
    public void annotationInfoRoundTripsAndRejectsOtherText() {
        AnnotationInfoOIT box = (AnnotationInfoOIT) AnnotationInfo.createAnnotationInfo(
                new AnnotationInfoOIT(AnnotationType.RECTANGLE, 1, 10, 20, 30, 40).toString());
        assertEquals(AnnotationType.RECTANGLE, box.getType());
        assertEquals(40, box.getBottom());
        AnnotationInfoBitmap pin = (AnnotationInfoBitmap) AnnotationInfo.createAnnotationInfo("BITMAP;PUSHPIN;0.5,0.25");
        assertEquals(0.25, pin.getY(), 0);
        assertTrue(pin.compareWith(new AnnotationInfoBitmap(AnnotationType.PUSHPIN, 0.1, 0.5)) < 0);
        try {
            // A non-numeric coordinate list must throw, and the exception reports which format the
            // parser was reading.
            AnnotationInfo.createAnnotationInfo("BITMAP;PUSHPIN;x");
            fail();
        } catch (InvalidAnnotationInfoStringException e) {
            assertEquals(AnnotationInfoFormat.BITMAP, e.getAnnotationInfoFormat());
        }
    }

    @Test
    public void applicationPayloadWithoutBaseUrlIsRejected() {
        try {
            // The action's invoke URL is relative and the payload has no baseURL key, so the
            // constructor must throw with reason BASE_URL_MISSING.
            new AFApplicationInfo("app", null, null, true, "{\"actions\":[{\"id\":\"1\",\"invoke\":{\"url\":\"run\"}}]}");
            fail();
        } catch (AFConfigurationException e) {
            assertEquals(AFConfigurationException.Reason.BASE_URL_MISSING, e.getReason());
        }
    }

    @Test
    public void applicationPayloadJoinsBaseUrlAndPathWithOneSlash() {
        AFApplicationInfo app = new AFApplicationInfo("app", null, null, true,
                "{\"baseURL\":\"http://host/app/\",\"actions\":[{\"id\":\"1\",\"invoke\":{\"url\":\"/run\"}}]}");
        // The base ends in a slash and the path begins with one, yet the expected URL keeps one
        // slash between app and run.
        assertEquals("http://host/app/run", app.getActions().get(0).getInvoke().getUrl());
    }
}
