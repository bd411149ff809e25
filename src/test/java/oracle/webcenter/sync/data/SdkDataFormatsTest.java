package oracle.webcenter.sync.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oracle.webcenter.sync.exception.AFConfigurationException;
import oracle.webcenter.sync.exception.InvalidAnnotationInfoStringException;

import org.junit.Test;

/**
 * Text formats the SDK reads from and writes to the server: annotation positions (dAnnotationInfo)
 * and action-framework application payloads (dAppJSONPayload).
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
            AnnotationInfo.createAnnotationInfo("BITMAP;PUSHPIN;x");
            fail();
        } catch (InvalidAnnotationInfoStringException e) {
            assertEquals(AnnotationInfoFormat.BITMAP, e.getAnnotationInfoFormat());
        }
    }

    @Test
    public void applicationPayloadGivesActionsAndStrings() {
        AFApplicationInfo app = new AFApplicationInfo("app", null, null, true,
                "{\"baseURL\":\"https://apps.example.com/a\",\"actions\":[{\"id\":\"1\",\"name\":\"open\",\"type\":\"direct\","
                        + "\"trigger\":\"select\",\"invoke\":{\"url\":\"run?id={id}\",\"method\":\"POST\"}}],"
                        + "\"strings\":{\"en\":{\"open\":\"Open\"}}}");
        AFAction action = app.getActions().get(0);
        assertEquals("https://apps.example.com/a/run?id={id}", action.getInvoke().getUrl());
        assertEquals(AFInvoke.AFInvokeMethodEnum.POST, action.getInvoke().getMethod());
        assertEquals(AFAction.AFActionTypeEnum.DIRECT, action.getType());
        assertEquals(AFAction.AFActionTriggerEnum.SELECT, action.getTrigger());
        assertEquals("Open", app.getStringsMap().get("en").get("open"));
        try {
            new AFApplicationInfo("app", null, null, true, "{\"actions\":[{\"id\":\"1\",\"invoke\":{\"url\":\"run\"}}]}");
            fail();
        } catch (AFConfigurationException e) {
            assertEquals(AFConfigurationException.Reason.BASE_URL_MISSING, AFConfigurationException.getReason());
        }
    }
}
