/*
 * Renders rows for the insert-reference list, which mixes WelvatecObject wrappers with
 * autocomplete conversation infos. getView first runs initializeView, which reuses or inflates the
 * row, resets its visibility and stores the row's image, thumbnail container and name views in
 * fields. getView then picks a show method by the item's kind. The show methods write into those
 * stored fields, so they depend on initializeView having just run for the same row. Conversation
 * icons come from Conversation.getDrawable().
 */
package com.oracle.ccs.mobile.android.conversation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ConversationState;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.document.DocumentThumbnail;
import com.oracle.ccs.mobile.android.ui.adapters.BaseListAdapter;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import welvatec.common.modules.autocomplete.infos.XAutoCompleteConversationInfo;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.document.infos.XDocumentInfo;
import welvatec.common.modules.document.infos.XFolderInfo;
import welvatec.core.info.XDTO;

/**
 * Binds rows for both WelvatecObject wrappers and autocomplete conversation infos held in the same
 * list. Recycled row views are reset on every bind.
 */
public final class InsertReferenceListAdapter extends BaseListAdapter<XDTO> {

    private static final int LAYOUT = R.layout.insert_reference_row;
    /**
     * These fields refer to the views of the row most recently bound, so they are only meaningful
     * during a single getView call.
     */
    private ImageView m_objectImage;
    private TextView m_objectName;
    private DocumentThumbnail m_thumbnail;
    private ViewGroup m_thumbnailLayout;



    public InsertReferenceListAdapter(Context context, List<XDTO> objects) {
        super(context, LAYOUT, objects);
    }

    /**
     * A WelvatecObject gives its own Type, and an autocomplete info maps its ObjectType string
     * through ObjectType.findTypeById. Any other item defaults to CONVERSATION.
     */
    private ObjectType getType(XDTO objObject) {
        ObjectType eRet = ObjectType.CONVERSATION;

        if (objObject instanceof WelvatecObject) {
            WelvatecObject wo = (WelvatecObject)objObject;
            eRet = wo.Type;
        }
        else if (objObject instanceof XAutoCompleteConversationInfo) {
            XAutoCompleteConversationInfo oac = (XAutoCompleteConversationInfo)objObject;
            eRet = ObjectType.findTypeById(oac.ObjectType);
        }

        return eRet;
    }


    @Override
    public View getView( int position, View view, ViewGroup vgParent) {
        view = initializeView(position, view, vgParent);
        XDTO objObject = getItem(position);
        ObjectType eObjectType = getType(objObject);
        XConversationGetInfo cgi;
        XDocumentInfo di;
        XFolderInfo fi;
        XConversationInfo ci;
        XAutoCompleteConversationInfo oci;

        // A WelvatecObject whose type has no case below keeps only the reset state that
        // initializeView gave the row.
        if (objObject instanceof WelvatecObject) {
            WelvatecObject wo = (WelvatecObject)objObject;
            switch (eObjectType) {
            case FOLDER:
                fi = wo.FolderInfo;
                showFolder(view, fi);
                break;

            case FILE:
                di = wo.DocumentInfo;
                showDocument(view, di);
                break;

            case CONVERSATION:
                ci = wo.ConversationInfo;
                showConversation(view, ci);
                break;

            case CONVERSATION_GETINFO:
                cgi = wo.ConversationGetInfo;
                showConversationGetInfo(view, cgi);
                break;

            default:
                break;
            }
        }

        else if (objObject instanceof XAutoCompleteConversationInfo) {
            oci = (XAutoCompleteConversationInfo)objObject;
            // Autocomplete rows use the overload that derives the conversation state from State,
            // IsDiscoverable and IsScoped.
            showConversation(view, oci);
        }

        return view;
    }


    /** show document. */
    private void showDocument(View view, XDocumentInfo documentInfo) {
        // Replaces the icon with a thumbnail built from the document's name and ID. The name shows
        // the head version in brackets, for example "Plan.docx [3]".
        m_objectImage.setVisibility(View.GONE);
        m_thumbnailLayout.setVisibility(View.VISIBLE);

        m_thumbnail = new DocumentThumbnail(view);
        m_thumbnail.buildThumbnail(documentInfo.Name, documentInfo.ID);
        m_objectImage.setVisibility(View.GONE);
        final String sVersionLabel = " [" + documentInfo.HeadVersionInfo.VersionNumber + "]";
        m_objectName.setText(documentInfo.Name + sVersionLabel);
    }


    /** show folder. */
    private void showFolder(View view, XFolderInfo folderInfo) {
        m_objectName.setText(folderInfo.Name);
        // Folders set the folder icon directly instead of going through setConversationImage.
        m_objectImage.setImageDrawable(GlobalContext.getContext().getResources().getDrawable(R.drawable.ic_folder));
    }

    /** show conversation. */
    private void showConversation(View view, XConversationInfo objConversationInfo) {
        m_objectName.setText(objConversationInfo.Name);
        setConversationImage(objConversationInfo);
    }

    /** show conversation. */
    private void showConversation(View view, XAutoCompleteConversationInfo objConversationInfo) {
        m_objectName.setText(objConversationInfo.Name);
        ConversationState convoState = ConversationState.extractState(objConversationInfo.State,
                                                                      objConversationInfo.IsDiscoverable,
                                                                      objConversationInfo.IsScoped);
        ObjectType eObjectType = ObjectType.findTypeById(objConversationInfo.ObjectType);

        setConversationImage(convoState, eObjectType);
    }

    /** show conversation. */
    private void showConversationGetInfo(View view, XConversationGetInfo objConversationInfo) {

        // A null wrapper or a null inner info sets the name text to null and passes null on to
        // setConversationImage.
        String sConversationName = null;
        if (objConversationInfo != null  && objConversationInfo.ConversationInfo != null) {
            sConversationName = objConversationInfo.ConversationInfo.ConversationName;
        }

        m_objectName.setText(sConversationName);
        setConversationImage(objConversationInfo != null ? objConversationInfo.ConversationInfo : null);
    }

    /** Initialize the view. */
    public View initializeView( int position, View view, ViewGroup vgParent) {

        // Inflates a row only when no recycled view is passed in. Every call makes the icon
        // visible and hides the thumbnail, so a reused row that last showed a document does not
        // keep its thumbnail.
        if (view == null) {
            LayoutInflater li = LayoutInflater.from(getContext());
            view = li.inflate(m_iLayoutId, null);
        }

        view.setVisibility(View.VISIBLE);
        m_objectImage = (ImageView) view.findViewById(R.id.insert_reference_image);
        m_objectImage.setVisibility(View.VISIBLE);

        // The layout that holds the thumbnail
        m_thumbnailLayout = (ViewGroup) view.findViewById(R.id.osn_document_thumbnail);
        m_thumbnailLayout.setVisibility(View.GONE);
        m_objectName = (TextView) view.findViewById(R.id.osn_text_row_main);

        return view;
    }

    /** Set the conversation image. */
    private void setConversationImage( ConversationState cs, ObjectType eObjectType) {
        // The icon is always Conversation.getDrawable(), whatever the state and type passed in.
        int drawable = Conversation.getDrawable();

        m_objectImage.setImageResource(drawable);
    }

    /** Set the conversation image. */
    private void setConversationImage( XConversationInfo objConversationInfo) {
        // Derives the state and type from the info, sending a null type into findTypeById when the
        // info is null, and then delegates to the overload above.
        ConversationState cs = ConversationState.extractState(objConversationInfo);
        ObjectType eObjectType = ObjectType.findTypeById(objConversationInfo != null ? objConversationInfo.ObjectType : null);
        setConversationImage(cs, eObjectType);
    }
}
