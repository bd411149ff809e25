package com.oracle.ccs.mobile.android.search;

import android.content.Context;

import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ConversationState;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.WelvatecUtils;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.document.util.FileImage;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import welvatec.common.modules.autocomplete.infos.XAutoCompleteConversationInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteUserInfo;

/**
 * Auto complete items categorization.
 */
public final class AutoCompleteBucket {

	/**
	 * Class logger.
	 */
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	/**
	 * Application context.
	 */
	private static final Context s_context = GlobalContext.getContext();

	/**
	 * Returns a list section name (e.g. People, Groups) for the given auto complete entity.
	 * <p>
	 * If the mapping is not found, blank String is returned and a WARNING message is logged.
	 * @param item the auto complete entity
	 * @return the list section name (never <code>null</code>)
	 */
	public static String getBucketName(final XAutoCompleteInfo item)
    {
		// Several object types share one section, so the list groups users with groups and files,
		// versions and tags under documents.
		final ObjectType type = ObjectType.findTypeById(item.ObjectType);
		switch (type) {

		case CONVERSATION:
			return s_context.getString(R.string.autocomplete_bucket_conversations);

		case GROUP:
		case USER:
			return s_context.getString(R.string.autocomplete_bucket_people_groups);

		// CONVERSATION_ARTIFACTS falls in the documents section but gets the generic placeholder
		// image in getImageResource.
		case FILE:
		case VERSION:
		case TAG:
		case CONVERSATION_ARTIFACTS:
			return s_context.getString(R.string.autocomplete_bucket_documents);

		case FOLDER:
			return s_context.getString(R.string.autocomplete_bucket_folders);

		// Types with no section, such as CHAT, get an empty name rather than null.
		default:
			// The {0} parameter form is formatted with MessageFormat, hence the doubled quotes.
			s_logger.log(Level.WARNING, "Unable to determine the autocomplete section name for the type ''{0}''", type);
			return "";
		}
    }

	/**
	 * Returns a resource ID for the list item image resource that will be used for the
	 * given auto complete information.
	 * <p>
	 * If the mapping is not found, the resource ID will point to the generic placeholder
	 * that will be used as default (list_item_generic_placeholder).
	 * @param item the auto complete information
	 * @return the image resource ID
	 */
	public static int getImageResource(final XAutoCompleteInfo item)
    {
		final ObjectType type = ObjectType.findTypeById(item.ObjectType);
		switch (type) {

		case CONVERSATION:
			// Every CONVERSATION item is assumed to be an XAutoCompleteConversationInfo; any other
			// class throws ClassCastException here.
			final XAutoCompleteConversationInfo conversation = (XAutoCompleteConversationInfo)item;
        	// A conversation backed by a gadget shows the social-object icon and skips the state
        	// lookup.
        	if (conversation.TypeGadgetID != null) {
        		return R.drawable.list_item_social_object;
        	}

    		ConversationState.extractState(conversation.State, conversation.IsDiscoverable, conversation.IsScoped);
    		return Conversation.getDrawable();
    	case GROUP:
    		return WelvatecUtils.isIDCSGroup(item) ? ImagePlaceholder.GROUP_IDCS_LIST.getResourceId() : ImagePlaceholder.GROUP_CEC_LIST.getResourceId();

    	case USER:
    		int resourceId = ImagePlaceholder.USER_LIST.getResourceId();
    		// A USER item that is not the user subclass keeps the plain user placeholder.
    		if (item instanceof XAutoCompleteUserInfo) {
    			final XAutoCompleteUserInfo user = (XAutoCompleteUserInfo)item;
    			// The outsider icon needs both the feature flag and the user's own flag.
    			if (FeatureFlag.OUTSIDERS.Enabled && user.IsOutsider) {
    				resourceId = ImagePlaceholder.OUTSIDER_LIST.getResourceId();
    			}
    		}

    		return resourceId;

		case FOLDER:
			return R.drawable.ic_folder;

		// The icon is chosen from the item name, so it follows the name's file type.
		case VERSION:
		case FILE:
		case TAG:
			return FileImage.getImageResource(item.Name);

		case CHAT:
			return R.drawable.ic_ico_message;

		default:
			return R.drawable.list_item_generic_placeholder;
		}
    }
}
