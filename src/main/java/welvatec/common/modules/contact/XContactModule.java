package welvatec.common.modules.contact;

import welvatec.common.modules.contact.infos.XContactAddInfo;
import welvatec.common.modules.contact.infos.XContactInfo;
import welvatec.common.modules.contact.infos.XContactsInfo;
import welvatec.core.api.XAPIInterface;
import welvatec.core.id.XObjectID;

/**
 * The XContactModule remote module: calls on {@link Server} go to the server as {"module":"XContactModule","method":...}.
 */
public final class XContactModule {

    private XContactModule() {
    }

    /** Server methods, called through {@code XAPI.call(XContactModule.Server.class)} or batched with {@code XAPIPackage.stuff}. */
    public interface Server extends XAPIInterface.Server {

        XContactsInfo getContacts();

        XContactInfo addContact(XContactAddInfo contactAddInfo);

        void removeContact(XObjectID contactObjectID);
    }
}
