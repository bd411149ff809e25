/*
 * Maps conversation calls onto server requests built with the BaseService helpers. The listing
 * rebuilds one Conversation per row of the Conversations result set and adds the
 * pinned-conversation fields from LocalData, while creation reads its result only from LocalData.
 * Each Conversation is stamped with the client's server account id and the item id passed in, and
 * every IdcClientException becomes a SyncException with an error code specific to the operation.
 */
package oracle.webcenter.sync.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.stellent.ridc.IdcClientException;
import oracle.stellent.ridc.model.DataBinder;
import oracle.stellent.ridc.model.DataObject;
import oracle.webcenter.sync.client.ConversationService;
import oracle.webcenter.sync.data.Conversation;
import oracle.webcenter.sync.data.ItemsConversations;

/**
 * Conversations attached to items. Calls: GET_ITEM_CONVERSATIONS (item; LocalData
 * pinnedConversationID, pinnedConversationIsInherited; result set Conversations: dConversationID,
 * dConversationName, dLastPost, dConversationCreator, dConversationCreateDate,
 * dConversationLastModifier, dConversationLastModifiedDate), CREATE_ITEM_CONVERSATION (item,
 * dConversationName; LocalData dConversationID, dConversationName, dConversationURI,
 * dConversationAccessToken) and UPDATE_CONVERSATION_DATE (item, dConversationDate).
 */
public class ConversationServiceImpl extends BaseService implements ConversationService {

    public ConversationServiceImpl(SyncClientImpl syncClient) {
        super(syncClient);
    }

    @Override
    public ItemsConversations getConversations(String itemId) {
        try {
            IdcRequestBuilder request = idcGET("GET_ITEM_CONVERSATIONS").param("item", itemId);
            addPublicLinkParam(request);
            DataBinder binder = request.executeSimple();
            List<Conversation> conversations = new ArrayList<>();
            for (DataObject row : IdcUtils.getResultSetRows(binder, "Conversations")) {
                IdcDataObjectWrapper data = new IdcDataObjectWrapper(row);
                // Creator and last modifier are resolved into user info from the row through
                // IdcUtils.getUserInfo; the remaining fields are read as strings or calendars.
                conversations.add(new Conversation(syncClient.getServerAccountId(), data.getString("dConversationID"),
                        data.getString("dConversationName"), data.getString("dLastPost"), itemId,
                        IdcUtils.getUserInfo(row, "dConversationCreator", syncClient), data.getCalendar("dConversationCreateDate"),
                        IdcUtils.getUserInfo(row, "dConversationLastModifier", syncClient),
                        data.getCalendar("dConversationLastModifiedDate"), null));
            }
            DataObject local = binder.getLocalData();
            String pinned = local.get("pinnedConversationID");
            // A pinned id of "0" is turned into null, so callers get null instead of "0" for it
            // while any other id passes through unchanged, and a missing inherited flag reads as
            // false.
            return new ItemsConversations("0".equals(pinned) ? null : pinned,
                    local.getBoolean("pinnedConversationIsInherited", false), conversations);
        } catch (IdcClientException e) {
            // The item id is handed to the mapper together with the error code.
            throw exceptionMapper.createSyncException(SyncServerErrors.CONVERSATIONS_GET_ERROR, e, itemId);
        }
    }

    @Override
    public Conversation createConversation(String itemId, String body) {
        try {
            // The body text is sent as the conversation name.
            IdcRequestBuilder request = idcPOST("CREATE_ITEM_CONVERSATION").param("item", itemId).param("dConversationName", body);
            DataObject local = request.executeSimple().getLocalData();
            // Id, name, URI and access token are read from the reply's LocalData, and the item id
            // is the one the caller passed.
            return new Conversation(syncClient.getServerAccountId(), local.get("dConversationID"), local.get("dConversationName"),
                    local.get("dConversationURI"), local.get("dConversationAccessToken"), itemId);
        } catch (IdcClientException e) {
            // Both the item id and the body are handed to the mapper with the error code.
            throw exceptionMapper.createSyncException(SyncServerErrors.CONVERSATIONS_CREATE_ERROR, e, itemId, body);
        }
    }

    @Override
    public void updateConversationDate(String itemId, String dateOfUpdate) {
        try {
            idcPOST("UPDATE_CONVERSATION_DATE").param("item", itemId).param("dConversationDate", dateOfUpdate).executeSimple();
        } catch (IdcClientException e) {
            // Unlike the other two methods, no item id or other argument is passed to the mapper
            // here.
            throw exceptionMapper.createSyncException(SyncServerErrors.CONVERSATIONS_UPDATE_DATE, e);
        }
    }
}
