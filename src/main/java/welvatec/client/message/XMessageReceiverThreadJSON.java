package welvatec.client.message;

import com.oracle.ccs.mobile.util.GsonUtil;

import welvatec.common.modules.connect.infos.XLoginInfo;
import welvatec.core.api.XAPI;
import welvatec.core.events.XEventsManager;
import welvatec.core.events.XEventsRegistry;

/**
 * Back-channel reader of the JSON protocol: polls the back-channel path itself and hands each
 * reply's events to the registry's listeners.
 */
public class XMessageReceiverThreadJSON extends XMessageReceiverThread {

    private final XEventsRegistry fRegistry;

    public XMessageReceiverThreadJSON(final XAPI api, final XLoginInfo loginInfo, final XEventsRegistry eventsRegistry) {
        super(api, loginInfo, eventsRegistry);
        fRegistry = eventsRegistry != null ? eventsRegistry : XEventsManager.getInstance();
    }

    @Override
    protected String getRemoteMethod() {
        return "";
    }

    @Override
    public void executeResponse(final String feed) {
        GsonUtil.dispatchEvents(feed, fRegistry);
    }
}
