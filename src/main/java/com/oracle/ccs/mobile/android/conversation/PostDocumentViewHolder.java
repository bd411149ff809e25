package com.oracle.ccs.mobile.android.conversation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oracle.ccs.documents.android.util.FileType;
import com.oracle.ccs.mobile.android.cache.CloudProviderCache;
import com.oracle.ccs.mobile.android.document.DocumentHelper;
import com.oracle.ccs.mobile.android.document.util.FileSize;
import com.oracle.ccs.mobile.android.facade.MemberFacade;
import com.oracle.ccs.mobile.android.ui.ResourceImageGetter;
import com.oracle.ccs.mobile.android.ui.widgets.scaling.TimedTextView;
import com.oracle.ccs.mobile.util.OsnDocsUtils;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.ccs.mobile.util.ViewUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.data.File;

import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.cs.infos.XCSServerPublicInfo;
import welvatec.common.modules.document.infos.XVersionInfo;
import welvatec.core.id.XObjectID;

/**
 * Holds Document views.
 */
public final class PostDocumentViewHolder {
    // The document thumbnail layout.
    public ViewGroup DocumentLayout;
    // The thumbnail layout
    public ViewGroup ThumbnailLayout;
    // The thumbnail detail layout
    public ViewGroup ThumbnailDetailLayout;
    // The document name.
    public TextView DocumentName;
    // The document size.
    public TextView DocumentSize;
    // The document cloud provider name.
    public TextView DocumentCSName;
    // The document time created and related author.
    public TimedTextView DocumentTimeAuthor;
    // The document deleted or trashed error message.
    public TextView DocumentDeletedErrorMessage;
    // Background drawable for document name
    private Drawable DocNameBackgroundDrawable;

    /**
     * Looks up every child view once, so later populate calls only rebind data. The name
     * background is loaded once and reused for each row that stays clickable.
     */
    public PostDocumentViewHolder(final View parent) {
        DocumentLayout = (ViewGroup)parent.findViewById(R.id.osn_document_thumbnail_layout);
        ThumbnailLayout = (ViewGroup)parent.findViewById(R.id.osn_document_thumbnail);
        ThumbnailDetailLayout = (ViewGroup)parent.findViewById(R.id.thumbnail_detail_layout);
        DocumentName = (TextView)parent.findViewById(R.id.osn_document_name);
        DocumentSize = (TextView)parent.findViewById(R.id.osn_document_size);
        DocumentCSName = (TextView)parent.findViewById(R.id.osn_dcs_name);
        DocumentTimeAuthor = (TimedTextView)parent.findViewById(R.id.osn_time_author);
        DocumentDeletedErrorMessage = (TextView)parent.findViewById(R.id.osn_document_in_trash_message);
        DocNameBackgroundDrawable = parent.getContext().getResources().getDrawable(R.drawable.selectable_background_oracle);

    }

    /**
     * Existence state of the item a post refers to. A null value is handled the same as EXISTS.
     */
    public static enum ItemExistenceEnum {
        EXISTS,
        TRASHED,
        DELETED_PERMANENTLY

    }

    /**
     * Actually populates the document information.
     * @param context The context to use.
     * @param documentName The document name to display.
     * @param pages The number of pages the document has.
     * @param size The document size.
     * @param versionNum The document version.
     * @param onClickListener The onClickListener for the document. If null, it is disabled.
     * @param dcsName The name of the DCS this came from, if any
     * @param searchResult Set true when this the search result object
     * @param drawable The thumbnail drawable to show.
     * @param file The file whose thumbnail availability is checked.
     * @param existenceEnum conveys item's existence status
     */
    private void populateDocumentViewInternal(final Context context, final String documentName,
                                              final int pages,
                                              final long size, final int versionNum,
                                              final View.OnClickListener onClickListener,
                                              final String dcsName, final boolean searchResult,
                                              final Drawable drawable, final File file,
                                              final ItemExistenceEnum existenceEnum) {
        // A null state counts as existing. The author-based path always passes null here.
        final boolean bExists = existenceEnum == null||existenceEnum == ItemExistenceEnum.EXISTS;
        // The holder is rebound with different items, so each branch must set the message
        // visibility and not rely on its previous state.
        if (bExists) {
            // Hide error message.
            DocumentDeletedErrorMessage.setVisibility(View.GONE);
        } else {
            DocumentDeletedErrorMessage.setVisibility(View.VISIBLE);
            if(existenceEnum == ItemExistenceEnum.TRASHED) {
                DocumentDeletedErrorMessage.setText(R.string.conversation_post_file_in_trash);
            } else {
                DocumentDeletedErrorMessage.setText(R.string.conversation_post_file_del_permanently);
            }
        }

        // A missing listener and a trashed or deleted item both disable the click. The background
        // is cleared too, so the name no longer shows the selectable look.
        if (onClickListener == null || !bExists) {
            DocumentName.setOnClickListener(null);
            ThumbnailLayout.setOnClickListener(null);
            DocumentName.setBackground(null);
        } else {
            DocumentName.setOnClickListener(onClickListener);
            ThumbnailLayout.setOnClickListener(onClickListener);
            DocumentName.setBackground(DocNameBackgroundDrawable);
        }

        // Passing bExists means a trashed or deleted item gets the file-type icon even when the
        // file has a thumbnail.
        renderThumbnailArtifacts(context, documentName, drawable, file, bExists);

        // The same string feeds both branches, so the highlight spans below cover exactly the
        // shown name and version.
        final String displayText = OsnDocsUtils.getNameAndVersion(documentName, versionNum);
        if(searchResult) {
            final SpannableStringBuilder builder = new SpannableStringBuilder(displayText);
            final ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.WHITE);
            final BackgroundColorSpan bgSpan = new BackgroundColorSpan(context.getResources().getColor(R.color.conversation_find_background));
            // Both spans cover the whole text, from 0 to its length. INCLUSIVE_INCLUSIVE lets them
            // also cover text inserted at either end.
            builder.setSpan(whiteSpan, 0, displayText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(bgSpan, 0, displayText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            DocumentName.setText(builder, TextView.BufferType.SPANNABLE);
        } else {
            DocumentName.setText(displayText);
        }


        // dcsName may hold link markup built by getDCSName, so it is parsed as HTML instead of set
        // as plain text.
        if (StringUtil.isNotBlank(dcsName)) {
            DocumentCSName.setVisibility(View.VISIBLE);
            final Spanned htmlString = Html.fromHtml(dcsName, null, null);
            DocumentCSName.setLinkTextColor(context.getResources().getColor(R.color.osn_links));
            DocumentCSName.setText(htmlString, TextView.BufferType.SPANNABLE);
            // This runs after setText because it works on the spans of the text already set.
            ViewUtil.stripUnderlines(DocumentCSName);
            // Without this movement method the parsed links would show but could not be tapped.
            DocumentCSName.setMovementMethod(LinkMovementMethod.getInstance());

        } else {
            DocumentCSName.setVisibility(View.GONE);
        }

        String documentFileSize = FileSize.getFileSize(context, size);
        // The page count is only added for more than one page. A one-page or unknown count shows
        // the size alone.
        if (pages > 1) {
            // Include the number of pages of the document.
            documentFileSize = context.getString(R.string.document_detail_file_size_pages,
                    pages, documentFileSize);

        }

        // Null, empty and whitespace-only results all hide the size view. They never show a blank
        // line.
        if (StringUtils.stripToNull(documentFileSize) == null) {
            DocumentSize.setVisibility(View.GONE);
        } else {
            DocumentSize.setText(documentFileSize);
            DocumentSize.setVisibility(View.VISIBLE);
        }
        DocumentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Actually populates the document information.
     * @param context The context to use.
     * @param documentName The document name to display.
     * @param pages The number of pages the document has.
     * @param size The document size.
     * @param versionNum The document version.
     * @param onClickListener The onClickListener for the document. If null, it is disabled.
     * @param authorName The author display name.
     * @param time The last modified time.
     * @param showOutsider Flag indicating whether outsider icon should show or not.
     * @param imageGetter Used to show the outsider icon.
     * @param dcsName The name of the DCS this came from, if any
     * @param drawable The thumbnail drawable to show.
     * @param file The file whose thumbnail availability is checked.
     */
    private void populateDocumentViewThenSetAuthor(final Context context,
                                                  final String documentName,
                                                  final int pages,
                                                  final long size, final int versionNum,
                                                  final View.OnClickListener onClickListener,
                                                  final String authorName,
                                                  final long time,
                                                  final boolean showOutsider,
                                                  final ResourceImageGetter imageGetter,
                                                  final String dcsName,
                                                  final Drawable drawable, final File file) {
        // Search highlighting is off, and existence is passed as null, so this item is always
        // treated as existing.
        populateDocumentViewInternal(context, documentName, pages, size, versionNum,
                onClickListener, dcsName, false, drawable, file, null);

        // Passing "%s" as the first argument leaves that placeholder in the result instead of a
        // time. For outsiders the name is wrapped in a font tag and followed by an img tag that
        // only the image getter can resolve.
        String authorText =  context.getString(R.string.agoDateFormat_by, "%s", showOutsider ? String.format("<font color='#851fc0'>%s</font>  <img src='outsider_documents' />", authorName) : authorName);
        // Time and author are written only when an image getter is supplied, even when no outsider
        // icon is needed.
        if (imageGetter != null) {
            if(showOutsider){
               DocumentTimeAuthor.setTime(time,authorText,imageGetter);
            }else{
                DocumentTimeAuthor.setTime(time,authorText);
            }
        }
    }

    /**
     * Populate a document view in a search context.
     * @param context The context to use.
     * @param documentName The document name to display.
     * @param pages The number of pages the document has.
     * @param size The document size.
     * @param versionNum The document version.
     * @param onClickListener The onClickListener for the document. If null, it is disabled.
     * @param dcsID The ID of the DCS this file came from, if any.
     * @param serverPath The url to the DCS.
     * @param highlight Whether the document name is highlighted.
     * @param drawable The thumbnail drawable to show.
     * @param file The file whose thumbnail availability is checked.
     * @param existenceEnum conveys item's existence status
     */
    public void populateDocumentView(final Context context, final String documentName,
                                     final int pages,
                                     final long size, final int versionNum,
                                     final View.OnClickListener onClickListener,
                                     final XObjectID dcsID, final String serverPath,
                                     final boolean highlight,
                                     final Drawable drawable, final File file,
                                     final ItemExistenceEnum existenceEnum) {

        // The DCS name is resolved first. A null result hides the DCS line.
        populateDocumentViewInternal(context, documentName, pages, size, versionNum, onClickListener,
                getDCSName(context, dcsID, serverPath), highlight, drawable, file, existenceEnum);
    }

    public void populateDocumentView(final Context context,
                                     final XVersionInfo documentInfo,
                                     final ResourceImageGetter imageGetter,
                                     final View.OnClickListener onClickListener,
                                     final Drawable drawable, final File file) {

        // Returns without touching any view when there is no info.
        if ((documentInfo == null)) {
            return;
        }
        String authorName =  getPersonName(documentInfo);
        boolean isAuthorOutsider = MemberFacade.isAuthorOutsider(documentInfo);

        // Later versions are judged by who modified them; the first version by its author.
        boolean showOutsider = documentInfo.VersionNumber>1 ?
                                    documentInfo.ModifiedByExternalUser || documentInfo.ModifiedOnBehalfOfIsOutsider
                                    : isAuthorOutsider;

        // Uses -1 when there is no modified timestamp.
        long lastModifiedTime = (documentInfo.ModifiedTimestamp != null) ? documentInfo.ModifiedTimestamp.getTime() : -1l;

        populateDocumentViewThenSetAuthor(context, documentInfo.Name, documentInfo.NumberOfPages,
                documentInfo.ContentLength, documentInfo.VersionNumber, onClickListener,
                authorName, lastModifiedTime, showOutsider, imageGetter,
                getDCSName(context, documentInfo.CSCopiedFromCSServerID, DocumentHelper.getCloudServiceViewLink(documentInfo)),
                drawable, file);

    }

    /**
     * Returns the name of whoever modified the version, not the original author.
     */
    private String getPersonName(XVersionInfo documentInfo){
        if(documentInfo == null)
            return null;

        return documentInfo.ModifiedByUserName;
    }
    /**
     * Get a string with the DCS name.
     * @param context The context to use.
     * @param dcsID The ID of the DCS this file came from, if any.
     * @param dcsPathHref The url to the DCS.
     * @return A String if there is a DCS name. Null if there is not.
     */
    private String getDCSName(final Context context, final XObjectID dcsID, String dcsPathHref) {
        // A missing cache entry, or an entry with no display name, gives a null result.
        final XCSServerPublicInfo cspi = CloudProviderCache.instanceOf().get(dcsID);
        final String cloudProviderName = (cspi != null) ? cspi.DisplayName : null;
        if (cloudProviderName != null) {
            // With a path, the provider name becomes link text pointing at it. Without one, the
            // plain name is used.
            if (StringUtil.isNotEmpty(dcsPathHref)) {
                dcsPathHref = StringUtil.getLinkText(cloudProviderName, dcsPathHref);
            } else {
                dcsPathHref = cloudProviderName;
            }
            return context.getString(R.string.document_added_from_dcs, dcsPathHref);
        }
        return null;
    }

    private void renderThumbnailArtifacts(Context context, String documentName, Drawable drawable, File file, boolean exists) {
        ImageView thumbnailImage = (ImageView)
                (ThumbnailLayout.findViewById(R.id.oracle_thumbnail_image));
        TextView thumbnailText = (TextView)
                (ThumbnailLayout.findViewById(R.id.oracle_thumbnail_text));

        // When the name has no extension the parser returns the whole name. That case is turned
        // into an empty extension so the name is not shown as one.
        String fileExtension = FileType.parseFileExtension(documentName);
        if(StringUtils.equals(fileExtension,documentName)) {
            // no extension to be conveyed to the thumbnail
            fileExtension = StringUtils.EMPTY;
        }

        // A real thumbnail needs all three: the item exists, a file is given, and that file
        // reports a thumbnail.
        boolean showThumbnail = exists && file != null && file.hasThumbnail();
        if (showThumbnail) {
            thumbnailImage.setImageDrawable(drawable);
            thumbnailText.setVisibility(View.GONE);
        } else {
            // Falls back to the icon for the extension's file type. The extension label is shown
            // over it.
            thumbnailImage.setImageDrawable(ContextCompat.getDrawable(context,
                    FileType.getTypeForExtension(fileExtension).getIcon()));
            thumbnailText.setVisibility(View.VISIBLE);
        }

        thumbnailImage.setContentDescription(context.getString(R.string.screen_reader_thumbnail_content_desc_file));
        // The text is set even when the label is hidden, so it never keeps an older item's
        // extension.
        thumbnailText.setText(fileExtension);
        // A non-breaking space is given as the label's description, so the extension text is not
        // what accessibility services receive. The image carries the description.
        thumbnailText.setContentDescription("\u00a0");
    }
}
