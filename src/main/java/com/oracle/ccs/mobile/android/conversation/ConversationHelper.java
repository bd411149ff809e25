/*
 * Builds localized strings that name the conversation type by formatting a string resource with
 * the osn_conversation_fragment label.
 */
package com.oracle.ccs.mobile.android.conversation;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.webcenter.cloud.documents.android.R;

final public class ConversationHelper
{
    public static String getTypeName()
    {
        return GlobalContext.getContext().getString(R.string.osn_conversation_fragment);
    }

    public static String getStringWithType(int stringId)
    {
        final String typeName = getTypeName();
        return GlobalContext.getContext().getString(stringId, typeName);
    }
}
