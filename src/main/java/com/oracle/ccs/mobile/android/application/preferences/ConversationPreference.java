/*
 * Enumerates the options that can be set when a folder is created as a conversation, each pairing
 * a preference key read from a string resource with a default value. The constructor resolves keys
 * through GlobalContext, so that context must be set before the enum is first touched. A static
 * map built at class load gives the reverse lookup from key string to constant in findTypeById,
 * which returns null for unknown keys.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import com.oracle.ccs.mobile.ConversationNotificationType;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.WelvatecFeature;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * These are the preferences which can be set when a new folder is
 * created as a conversation.
 */
public enum ConversationPreference
    implements IPreference
{
    OSN_PREFERENCE_CONVERSATION_NAME                 (R.string.osn_preference_key_conversation_name,         null),
    OSN_PREFERENCE_CONVERSATION_PUBLIC               (R.string.osn_preference_key_conversation_public,       false),
    OSN_PREFERENCE_CONVERSATION_HIDE_MEMBERSHIP_MESSAGES (R.string.osn_preference_key_conversation_hide_membership, true),
    OSN_PREFERENCE_CONVERSATION_NOTIFICATION         (R.string.osn_preference_key_conversation_notification,       ConversationNotificationType.DEFAULT);
    
    private String m_sPreferenceKey = null ;
    private Object m_defaultValue   = null ;

    /**
     * If two resources resolved to the same key string, the later constant would replace the
     * earlier one in this map.
     */
    private static final Map<String, ConversationPreference> s_typeLookup =
        new HashMap<String, ConversationPreference>() ;
    
    static
    {
        for (ConversationPreference preference : EnumSet.allOf(ConversationPreference.class))
            s_typeLookup.put(preference.m_sPreferenceKey, preference) ;
    }
    
    private ConversationPreference(int nDisplayId, Object defaultValue)
    {
        m_sPreferenceKey = GlobalContext.getContext().getString(nDisplayId) ;
        m_defaultValue   = defaultValue ;
    }
    
    public static ConversationPreference findTypeById(String strId)
    {
        return s_typeLookup.get(strId) ;
    }
    
    @Override
    public String getId()
    {
        return m_sPreferenceKey ;
    }
    
    @Override
    public Object getDefaultValue()
    {
        return m_defaultValue ;
    }

    @Override
    public WelvatecFeature getRequiredFeature()
    {
        // Null means the option is offered regardless of the server's features.
        return null;
    }

}
