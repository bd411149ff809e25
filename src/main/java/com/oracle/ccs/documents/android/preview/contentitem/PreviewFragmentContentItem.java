/*
 * Shows a content item's properties as a read-only vertical list of rows, and hooks those rows up
 * for field-level annotations. onCreate picks up a management client from the last accessed
 * account. onCreateView inflates the layout and starts an RxJava fetch of the extended item on an
 * IO thread. The result comes back on the main thread to showContentItem, or to handleSDKError on
 * failure, and both tell the parent controller that loading has finished. showContentItem adds
 * name and description, then a header and a value view per field, chosen by field class and by the
 * type field's editor type; when an annotations delegate exists, it receives the field order as a
 * name-to-position map.
 */
package com.oracle.ccs.documents.android.preview.contentitem;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.oracle.ccs.documents.android.item.ItemActions;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.AbstractPreviewFragmentAnnotations;
import com.oracle.ccs.documents.android.preview.FilePreviewActivityInterface;
import com.oracle.ccs.documents.android.preview.FilePreviewFragmentContainer;
import com.oracle.ccs.documents.android.preview.FilePreviewFragmentControllerInterface;
import com.oracle.ccs.documents.android.preview.PreviewObject;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationsRendererDelegate;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.ccs.documents.android.util.Utils;
import com.oracle.webcenter.cloud.documents.android.R;
import com.oracle.ccs.mobile.android.application.authentication.ConnectionProfile;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.ExtendedCaasContentItem;
import oracle.cloud.mobile.cec.sdk.management.ExtendedContentItemField;
import oracle.cloud.mobile.cec.sdk.management.auth.AuthenticationManagementPolicy;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItemFieldReference;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItemFieldReferenceList;
import oracle.cloud.mobile.cec.sdk.management.model.type.ContentTypeField;
import oracle.cloud.mobile.cec.sdk.management.model.type.ContentTypeFieldEditor;
import oracle.cloud.mobile.cec.sdk.management.model.type.EditorType;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetExtendedContentItem;
import oracle.cloud.mobile.oce.sdk.ContentException;
import oracle.cloud.mobile.oce.sdk.model.asset.RenditionType;
import oracle.cloud.mobile.oce.sdk.model.field.ContentField;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldBoolean;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldDate;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldDecimal;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldInteger;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldLargeText;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldText;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldTextList;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.File;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

public final class PreviewFragmentContentItem extends AbstractPreviewFragmentAnnotations
{
    /**
     * Shared by the fragment and its inner WebViewClient for all diagnostic output.
     */
    protected static final Logger s_logger = LogUtil.getLogger(PreviewFragmentContentItem.class);

    /**
     * Keys for the built-in name and description rows; they tag headers and key the position map
     * like any field key, so a type field with the same key would replace this position in that
     * map.
     */
    private static final String NAME_FIELD_NAME = "name";
    private static final String DESCRIPTION_FIELD_NAME = "description";
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("MMM dd, yyyy");
    private static final SimpleDateFormat DATE_TIME_FORMATTER = new SimpleDateFormat("MMM dd, yyyy hh:mm a");
    private static final SimpleDateFormat DATE_TIME_ZONE_FORMATTER = new SimpleDateFormat("MMM dd, yyyy hh:mm a z");

    protected static final Handler m_handler = new Handler();

    /**
     * Filled once per instance in onCreate; fetchExtendedContentItemFromCAAS refuses to run while
     * it is null.
     */
    private ContentManagementClient managementClient = null;
    protected FilePreviewFragmentControllerInterface filePreviewFragmentController;
    protected FilePreviewActivityInterface previewActivityInterface;
    /**
     * Set by showContentItem on a successful fetch; haveDataObjectFromServer reports whether it is
     * non-null.
     */
    private ExtendedCaasContentItem mExtendedCaasContentItem;
    /**
     * Read by MyWebViewClient when a rich-text WebView meets an HTTP auth challenge; while null,
     * the challenge goes to the default WebViewClient handling.
     */
    private AuthenticationManagementPolicy authenticationManagementPolicy = null;
    /**
     * Holds the running fetch so onDestroyView can cancel it; reset to null once disposed.
     */
    private Disposable fetchDisposable = null;

    /**
     * Read from the fragment arguments in getDataFromExtras; supplies the item id for the fetch
     * and the ids for isFragmentForFile.
     */
    private PreviewObject previewObject;
    /**
     * Target of every header, divider and value row built by the add and render helpers.
     */
    private LinearLayout contentItemContainer;
    private ScrollView contentItemScrollView;
    /**
     * Cached in onCreate; context builds WebViews and res resolves the spacing dimension between
     * list entries.
     */
    private Context context;
    private Resources res;

    /**
     * Packs every argument into a Bundle so the fragment can be recreated by the framework; of
     * these keys, only the preview object is read back in this class, by getDataFromExtras.
     */
    public static PreviewFragmentContentItem newInstance(final PreviewObject previewObject,
        final String publicLinkId,
        final RequestContext requestContext,
        final long chatId,
        final String conversationId,
        final boolean annotationPartOfChat,
        final boolean isDisplayingBottomToolbar)
    {
        final PreviewFragmentContentItem fragment = new PreviewFragmentContentItem();

        Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.EXTRA_PREVIEW_OBJECT", previewObject);
        args.putString("oracle.wcc.intent.extra.PUBLIC_LINK_ID", publicLinkId);
        args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        args.putLong("osn.intent.chat.id", chatId);
        args.putString("osn.intent.conversation.id", conversationId);
        args.putBoolean("osn.intent.chat.annotation", annotationPartOfChat);
        args.putBoolean("EXTRA_DISPLAYING_BOTTOM_TOOLBAR", isDisplayingBottomToolbar);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Picks up the host activity and the parent fragment when they implement the preview
     * interfaces; otherwise the fields stay null, which showContentItem and handleSDKError check
     * before notifying the controller.
     */
    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        if(activity instanceof FilePreviewActivityInterface)
        {
            previewActivityInterface = (FilePreviewActivityInterface) activity;
        }
        if (getParentFragment() instanceof FilePreviewFragmentContainer)
        {
            filePreviewFragmentController = (FilePreviewFragmentControllerInterface)getParentFragment();
        }
    }

    /**
     * Gets the client from the last accessed account the first time through, then caches context
     * and resources used while building rows.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (managementClient == null)
        {
            ConnectionProfile mgr = ServerAccountManager.getLastAccessedAccount();
            managementClient = mgr.getContentManagementClient();
        }
        context = getContext();
        res = context.getResources();
    }

    /**
     * Ignores the passed bundle and reads the fragment's own arguments, using the key written by
     * newInstance.
     */
    @Override
    protected void getDataFromExtras(Bundle extras)
    {
        final Bundle args = getArguments();

        previewObject = (PreviewObject) args.getSerializable("oracle.wcc.intent.extra.EXTRA_PREVIEW_OBJECT");
    }


    /**
     * Inflates the scroll view and its row container, then starts the fetch; a new view creation
     * issues a new request.
     */
    @Override public View onCreateView(final LayoutInflater inflater,
        final ViewGroup container,
        final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.preview_fragment_content_item,
            container,
            false);

        contentItemScrollView = (ScrollView) view.findViewById(R.id.content_item_scrollview);
        contentItemContainer = (LinearLayout) view.findViewById(R.id.content_item_container);
        setHasOptionsMenu(true);
        // The container is assigned just above, so rows added when the result arrives have
        // somewhere to go.
        fetchExtendedContentItemFromCAAS();

        return view;
    }

    /**
     * Wraps the SDK request in a Single, runs it on the IO scheduler and handles result or error
     * on the main thread. With no client it logs and returns, and no loaded signal is sent to the
     * controller.
     */
    private void fetchExtendedContentItemFromCAAS()
    {
        if (managementClient == null)
        {
            s_logger.severe("Can't fetch content item without management client");
            return;
        }
        final String cacsGuid = previewObject.getCAASGUID();
        // The Disposable is kept so the subscription can be cut in onDestroyView.
        fetchDisposable = Single.create(new GetExtendedContentItem(managementClient, cacsGuid))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::showContentItem, this::handleSDKError);
    }

    /**
     * Disposes the fetch before the view is torn down so neither callback later adds rows to a
     * discarded container.
     */
    @Override
    public void onDestroyView()
    {
        if (fetchDisposable != null)
        {
            fetchDisposable.dispose();
            fetchDisposable = null;
        }
        super.onDestroyView();
    }

    /**
     * Reports loading as finished even on failure so the parent can drop its loading state;
     * previewLoaded is left unchanged. A ContentException also logs its verbose SDK message, and
     * any cause's stack trace is printed.
     */
    private void handleSDKError(Throwable t)
    {
        if (filePreviewFragmentController != null)
        {
            filePreviewFragmentController.contentLoaded();
        }
        if (t instanceof ContentException)
        {
            final ContentException e = (ContentException) t;
            s_logger.severe("SDK error:"+e.getVerboseErrorMessage());
        }
        if (t != null)
        {
            if (t.getCause() != null)
            {
                t.getCause().printStackTrace();
            }
        }
    }

    /**
     * Annotation objects are built here, after onCreateView has started the fetch; the fetched
     * item is delivered by a posted main-thread task, so showContentItem runs after this and can
     * see the annotations delegate.
     */
    @Override
    public void onViewCreated(final View view,
        final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        createAndSetupAnnotationsObjects(view);
    }

    private String getBasicAuthentication(String username, String password) {
        String valueToEncode = username + ":" + password;
        byte[] encodedBytes = Base64.encodeBase64(valueToEncode.getBytes());
        return "Basic " + new String(encodedBytes);
    }

    /**
     * A sync file qualifies for annotations only when it is an Asset whose type string is
     * "content_item".
     */
    @Override
    public boolean previewerSupportsAnnotationsOnFile(final File data)
    {
        return data instanceof Asset && "content_item".equals(data.getType());
    }

    /**
     * Any content item that is not a digital asset qualifies.
     */
    @Override
    public boolean previewerSupportsAnnotationsOnFile(final CaasItem data)
    {

        return !data.isDigitalAsset();
    }

    /**
     * Docs items follow whether the user may open the item's conversation; every other preview
     * object has annotations enabled.
     */
    @Override
    protected void setIsAnnotationsEnabledForObject()
    {
        if(previewObject.isDocsItem())
        {
            annotationsEnabledForFile = ItemActions.canGoToConversation(previewObject.getDocsFile(), requestContext);
        }

        else
        {
            annotationsEnabledForFile = true;
        }
    }

    /**
     * Passes the scroll view so the delegate can work with the field rows built here; it reads two
     * flags from filePreviewFragmentController, so onAttach must have found a controller parent.
     */
    @Override
    protected AnnotationsRendererDelegate createAnnotationsRendererDelegate()
    {
        return new AnnotationsRendererDelegateContentItem(getActivity(), this, previewActivityInterface, previewObject,
            previewBannersContainer, filePreviewFragmentController.isDisplayPropertiesInPreview(),
            filePreviewFragmentController.isBottomToolbarUsed(), contentItemScrollView);
    }

    /**
     * True once showContentItem has stored a fetched item.
     */
    @Override
    public boolean haveDataObjectFromServer()
    {
        return mExtendedCaasContentItem != null;
    }

    /**
     * Delegates id matching to the preview object, with the same document and version ids.
     */
    @Override
    public boolean isFragmentForFile(String docId, String versionId)
    {
        return previewObject.matchesIds(docId, versionId);
    }

    /**
     * Signals loading done, stores the item, then writes name and description rows and a divider
     * plus header plus value for each field in the map's iteration order. With comments on and
     * fields "title" and "body", positions come out name 0, description 1, title 2, body 3,
     * matching the header order on screen.
     */
    private void showContentItem(final ExtendedCaasContentItem mExtendedCaasContentItem)
    {
        if (filePreviewFragmentController != null)
        {
            filePreviewFragmentController.contentLoaded();
        }

        this.mExtendedCaasContentItem = mExtendedCaasContentItem;
        final CaasItem contentItem = mExtendedCaasContentItem.getContentItem();

        addHeader(getString(R.string.item_properties_label_name), NAME_FIELD_NAME);
        addTextView(contentItem.getName());
        addDivider();

        addHeader(getString(R.string.item_properties_label_description), DESCRIPTION_FIELD_NAME);
        addTextView(contentItem.getDescription());

        // With no field map, only name and description are shown, the preview is marked loaded and
        // no position map is given to the delegate.
        final Map<String, ExtendedContentItemField> fields = this.mExtendedCaasContentItem.getExtendedContentItemFieldMap();
        if (fields == null)
        {
            previewLoaded = true;
            final FragmentActivity activity = getActivity();
            if (activity != null && filePreviewFragmentController != null && filePreviewFragmentController.isFragmentVisible())
            {
                activity.invalidateOptionsMenu();
            }
            return;
        }

        int pos = 0;
        // Decided by whether the superclass built a delegate, not by annotationsEnabledForFile
        // directly.
        final boolean commentsEnabled =annotationsRendererDelegate != null;
        Map<String, Integer> fieldToPos = new HashMap<String, Integer>();
        if(commentsEnabled) {
            fieldToPos.put(NAME_FIELD_NAME, pos++);
            fieldToPos.put(DESCRIPTION_FIELD_NAME, pos++);
        }
        final Set<Map.Entry<String, ExtendedContentItemField>> entrySet = fields.entrySet();
        for(final Map.Entry<String, ExtendedContentItemField> f : entrySet)
        {
            final String fieldName = f.getKey();
            addDivider();
            if(commentsEnabled) {
                fieldToPos.put(fieldName, pos++);
            }
            // Same object as f.getValue(); the lookup by key returns it again.
            final ExtendedContentItemField field = fields.get(fieldName);
            final ContentField contentField = field.getContentField();

            final ContentTypeField typeField = field.getTypeField();
            // The header uses the type field's description as its label, falling back to the raw
            // field key when the description is null or empty.
            final String typeName = typeField.getDescription();
            final String componentName = (typeName != null && !typeName.isEmpty()) ? typeName
                : fieldName;
            addHeader(componentName, fieldName);
            renderContentFieldType(contentField, typeField);
        }
        // The cast holds because createAnnotationsRendererDelegate returns an
        // AnnotationsRendererDelegateContentItem.
        if (commentsEnabled)
        {
            ((AnnotationsRendererDelegateContentItem)annotationsRendererDelegate).setFieldNamePos(fieldToPos);
        }
        // The options menu is rebuilt only while the fragment is visible, so menu items can
        // reflect the loaded preview.
        previewLoaded = true;
        if (filePreviewFragmentController.isFragmentVisible())
        {
            final FragmentActivity activity = getActivity();
            if(activity != null)
            {
                activity.invalidateOptionsMenu();
            }
        }

    }

    /**
     * Picks a renderer by the field's class, checked in this order; a null field or a class not
     * listed adds no value row, leaving the header alone. Rich-text text lists go through
     * renderLargeTextList, plain ones straight to the list renderer.
     */
    private void renderContentFieldType(ContentField contentField, ContentTypeField typeField)
    {
        if(contentField == null)
        {
            return;
        }

        if(contentField instanceof ContentFieldText || contentField instanceof  ContentFieldLargeText)
        {
            renderTextField(contentField, typeField);
        }
        else if(contentField instanceof ContentFieldTextList)
        {
            final ContentFieldTextList textList = (ContentFieldTextList) contentField;
            if(textList.isRichText())
            {
                renderLargeTextList(textList, typeField);
            }
            else
            {
                renderContentFieldTextList(textList, typeField);
            }
        }
        else if(contentField instanceof ContentFieldDate)
        {
            renderDateField(contentField, typeField);
        }
        else if(contentField instanceof ContentFieldInteger || contentField instanceof ContentFieldDecimal)
        {
            renderNumericalField(contentField, typeField);
        }
        else if(contentField instanceof ContentFieldBoolean)
        {
            renderBooleanField(contentField, typeField);
        }
        else if(contentField instanceof CaasItemFieldReferenceList)
        {
            renderReferenceFieldList(contentField);
        }
        else if(contentField instanceof CaasItemFieldReference)
        {
            renderReferenceField(contentField);
        }
    }

    /**
     * Joins a rich-text list into one large-text field with no separator and renders it as HTML;
     * for example entries "<p>a</p>" and "<p>b</p>" become "<p>a</p><p>b</p>". A non-rich list is
     * copied and shown row by row.
     */
    private void renderLargeTextList(ContentFieldTextList contentField, ContentTypeField typeField)
    {
        final List<String> value = contentField.getValue();
        if(contentField.isRichText())
        {
            StringBuffer theString = new StringBuffer();
            for(String s: value)
            {
                theString.append(s);
            }
            final ContentFieldLargeText largeTextField = new ContentFieldLargeText(theString.toString());
            renderTextField(largeTextField, typeField);
        }
        else
        {
            final ContentFieldTextList textList = new ContentFieldTextList(value);
            renderContentFieldTextList(textList, typeField);
        }
    }

    /**
     * An editor type that throws or is null falls through to type-based rendering. Markdown is
     * shown raw in monospace. Single-select and radio editors list every option with a tick on the
     * one whose value equals the field value ignoring case, so value "red" ticks an option valued
     * "Red".
     */
    private void renderTextField(ContentField contentField, ContentTypeField typeField)
    {
        final String value = contentField.getValueAsString();
        EditorType editorType = null;
        boolean editorTypeHandled = false;
        try
        {
            editorType = typeField.getEditorType();
        }
        catch(Exception e)
        {
        }
        if(editorType != null)
        {
            // The switch has no default, so any other editor type leaves editorTypeHandled false
            // and is rendered by data type below.
            switch (editorType)
            {
                case MARKDOWN_EDITOR:
                    addMonospaceTextView(value);
                    editorTypeHandled = true;
                    break;
                case SINGLE_SELECT_PULLDOWN:
                case RADIO_BUTTON_SET:
                {
                    final List<ContentTypeFieldEditor.ValueOption> options = typeField.getValueOptionList();
                    // A null option list counts as handled, so nothing is shown for the value, not
                    // even plain text.
                    if(options != null)
                    {
                        for(ContentTypeFieldEditor.ValueOption option : options)
                        {
                            // Inflated without a parent, so the layout's root params are not
                            // applied; addViewToContainer supplies the wrapping row.
                            View optionView = LayoutInflater.from(getContext()).
                                inflate(R.layout.content_item_row_field_tick_layout, null);
                            ImageView tickView = optionView
                                .findViewById(R.id.content_item_options_tick);

                            TextView labelView = optionView.findViewById(R.id.content_item_options_label);
                            labelView.setText(option.getLabel());

                            // INVISIBLE rather than GONE keeps the tick's space, so labels line up
                            // whether ticked or not.
                            int visibility = StringUtils.equalsIgnoreCase(option.getValue(), value)?
                                View.VISIBLE:View.INVISIBLE;
                            tickView.setVisibility(visibility);
                            addViewToContainer(optionView);
                        }
                    }
                    editorTypeHandled = true;
                    break;
                }
            }
        }
        if(!editorTypeHandled)
        {
            if(contentField instanceof ContentFieldLargeText)
            {
                final ContentFieldLargeText field = (ContentFieldLargeText) contentField;
                if(field.isRichText())
                {
                    // Rich large text gets its own WebView per field; disabling its scroll
                    // container and using WRAP_CONTENT lets it size to its content inside the
                    // outer ScrollView.
                    WebView webView = new WebView(context);
                    webView.setWebViewClient(new MyWebViewClient());
                    webView.setScrollContainer(false);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    webView.setLayoutParams(params);
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);


                    final String encodedHtml = value;
                    // Loaded from a string with no base URL, so relative links in the HTML have
                    // nothing to resolve against.
                    webView.loadDataWithBaseURL(null, encodedHtml, "text/html; charset=utf-8", "utf-8", null);
                    addViewToContainer(webView);
                }
                else
                {
                    addTextView(value);
                }
            }
            else
            {
                // Non-large text whose type field declares a "json" data type (any case) is shown
                // in monospace; other text is shown plainly.
                final String dataType = typeField.getDataType();
                if(StringUtils.equalsIgnoreCase(dataType, "json"))
                {
                    addMonospaceTextView(value);
                }
                else
                {
                    addTextView(value);
                }
            }
        }
    }

    /**
     * Checkbox sets and multi-select pulldowns show ticked options; a tag cloud joins values with
     * ", ", so ["a","b","c"] shows "a, b, c". Other lists give one text row per entry, with bottom
     * spacing on all but the last.
     */
    private void renderContentFieldTextList(ContentFieldTextList contentField, ContentTypeField typeField)
    {
        EditorType editorType = null;
        boolean editorTypeHandled = false;
        final List<String> value = contentField.getValue();
        try
        {
            editorType = typeField.getEditorType();
        }
        catch(Exception e)
        {
        }
        if(editorType != null)
        {
            switch (editorType)
            {
                case CHECK_BOX_SET:
                case MULTI_SELECT_PULLDOWN:
                    renderMultiSelectValues(value, typeField);
                    editorTypeHandled = true;
                    break;
                case TAG_CLOUD:
                    addTextView(StringUtils.join(value, ", "));
                    editorTypeHandled = true;
                    break;
            }
        }
        if(!editorTypeHandled)
        {
            int pos = 0;
            for(String s: value)
            {
                // With three entries, positions 0 and 1 get the spacing and position 2, the last,
                // gets none.
                if(pos<value.size()-1)
                {
                    addTextView(s, Math.round(res.getDimension(R.dimen.content_item_text_view_bottom_spacing)));
                }
                else
                {
                    addTextView(s);
                }
                pos++;
            }
        }
    }

    /**
     * Lists every option of the type field and ticks it when any selected value equals its value
     * ignoring case; null or empty values leave all options unticked, and a null option list shows
     * nothing.
     */
    private void renderMultiSelectValues(List<String> values, ContentTypeField typeField)
    {
        final List<ContentTypeFieldEditor.ValueOption> options = typeField.getValueOptionList();
        if(options != null)
        {
            for(ContentTypeFieldEditor.ValueOption option : options)
            {
                //show a tick image
                View optionView = LayoutInflater.from(getContext()).
                    inflate(R.layout.content_item_row_field_tick_layout, null);
                ImageView tickView = optionView
                    .findViewById(R.id.content_item_options_tick);

                TextView labelView = optionView.findViewById(R.id.content_item_options_label);
                labelView.setText(option.getLabel());

                boolean isOptionSelected = false;
                if(values != null && values.size()>0)
                {
                    for(String value: values)
                    {
                        if(StringUtils.equalsIgnoreCase(option.getValue(), value))
                        {
                            isOptionSelected = true;
                            break;
                        }
                    }
                }
                int visibility = isOptionSelected? View.VISIBLE: View.INVISIBLE;
                tickView.setVisibility(visibility);
                addViewToContainer(optionView);
            }
        }
    }

    /**
     * Formats the date with the display type configured on the type field; a null display string
     * adds no value row.
     */
    private void renderDateField(ContentField contentField, ContentTypeField typeField)
    {
        final ContentFieldDate contentFieldDate = (ContentFieldDate) contentField;

        final String formattedValue = contentFieldDate.getValue().getDateParser().getDisplayString(typeField.getDateDisplayType());

        if(formattedValue != null)
        {
            addTextView(formattedValue);
        }
    }

    /**
     * Integers and decimals with a single-select or radio editor show the option list; any other
     * or missing editor shows the value's string form.
     */
    private void renderNumericalField(ContentField contentField, ContentTypeField typeField)
    {
        EditorType editorType = null;
        try
        {
            editorType = typeField.getEditorType();
        }
        catch(Exception e)
        {
        }
        if(editorType != null)
        {
            switch (editorType)
            {
                case SINGLE_SELECT_PULLDOWN:
                case RADIO_BUTTON_SET:
                    renderSingleSelectValues(contentField, typeField);
                    break;
                default:
                    addTextView(contentField.getValueAsString());
                    break;
            }
        }
        else
        {
            addTextView(contentField.getValueAsString());
        }
    }

    /**
     * Selection here is decided by the option's own matchesField, not by the case-insensitive
     * string comparison used for text fields.
     */
    private void renderSingleSelectValues(ContentField contentField, ContentTypeField typeField)
    {
        final List<ContentTypeFieldEditor.ValueOption> options = typeField.getValueOptionList();
        if(options != null)
        {
            for(final ContentTypeFieldEditor.ValueOption option : options)
            {
                //show a tick image
                View optionView = LayoutInflater.from(getContext()).
                    inflate(R.layout.content_item_row_field_tick_layout, null);
                ImageView tickView = optionView
                    .findViewById(R.id.content_item_options_tick);

                TextView labelView = optionView.findViewById(R.id.content_item_options_label);
                labelView.setText(option.getLabel());

                boolean isOptionSelected = option.matchesField(contentField);
                int visibility = isOptionSelected? View.VISIBLE: View.INVISIBLE;
                tickView.setVisibility(visibility);
                addViewToContainer(optionView);
            }
        }
    }

    /**
     * Only the switch and checkbox editors get a widget row; other editors, or none, show the
     * value's string form. Widgets are made non-clickable so the preview stays read-only.
     */
    private void renderBooleanField(ContentField contentField, ContentTypeField typeField)
    {
        EditorType editorType = null;
        try
        {
            editorType = typeField.getEditorType();
        }
        catch(Exception e)
        {
        }
        boolean isChecked = false;
        if(contentField instanceof  ContentFieldBoolean)
        {
            final ContentFieldBoolean booleanField = (ContentFieldBoolean) contentField;
            // Read only for ContentFieldBoolean values; otherwise the widget shows unchecked.
            isChecked = booleanField.getValue().booleanValue();
        }
        if(editorType == null ||
            !(editorType == EditorType.BOOLEAN_SWITCH ||
            editorType == EditorType.BOOLEAN_CHECKBOX))
        {
            addTextView(contentField.getValueAsString());
        }
        else
        {
            View optionView = LayoutInflater.from(getContext()).
                inflate(R.layout.content_item_row_field_boolean_layout, null);
            final TextView label = (TextView) optionView.findViewById(R.id.content_item_boolean_row_text);
            final CheckBox checkbox = (CheckBox) optionView.findViewById(R.id.content_item_boolean_row_checkbox);
            final Switch switchBtn = (Switch) optionView.findViewById(R.id.content_item_boolean_row_switch);
            // Exactly one of the checkbox and the switch is made visible; the other is GONE so it
            // takes no space.
            boolean showSwitch = (editorType==EditorType.BOOLEAN_SWITCH)?true:false;
            final ContentTypeFieldEditor.EditorOptions options = typeField.getEditorOptions();
            String labelAsString = null;

            checkbox.setVisibility(showSwitch?View.GONE: View.VISIBLE);
            switchBtn.setVisibility(showSwitch?View.VISIBLE: View.GONE);
            if(showSwitch)
            {
                switchBtn.setChecked(isChecked);
                // disable user editing
                switchBtn.setClickable(false);
                if(options != null)
                {
                    // The switch label depends on the current state, while the checkbox label
                    // below is a single fixed text.
                    labelAsString = options.getSwitchLabel(isChecked);
                }
            }
            else
            {
                checkbox.setChecked(isChecked);
                // disable user editing
                checkbox.setClickable(false);
                if(options != null)
                {
                    labelAsString = options.getCheckboxLabel();
                }
            }
            // With no editor options or no label, the label keeps whatever text the layout
            // defines.
            if(labelAsString != null)
            {
                label.setText(labelAsString);
            }
            addViewToContainer(optionView);

        }
    }

    /**
     * Renders each reference in order, adding bottom spacing to every reference but the last, as
     * the text list does.
     */
    private void renderReferenceFieldList(ContentField contentField)
    {
        final CaasItemFieldReferenceList contentFieldReferenceList = (CaasItemFieldReferenceList) contentField;
        final List<CaasItemFieldReference> referenceList = contentFieldReferenceList.getValue();
        int pos = 0;
        for(CaasItemFieldReference reference: referenceList)
        {
            if(pos < referenceList.size()-1)
            {
                renderReferenceField(reference, Math.round(res.getDimension(R.dimen.content_item_text_view_bottom_spacing)));
            }
            else
            {
                renderReferenceField(reference);
            }
            pos++;
        }
    }

    /**
     * Padding of -1 means no bottom padding, since padding is applied only when positive.
     */
    private void renderReferenceField(ContentField contentField)
    {
        renderReferenceField(contentField, -1);
    }

    /**
     * Digital assets show a thumbnail loaded through Glide with the asset's name; other references
     * show the item's type and name, or an italic placeholder when no item is resolved. Padding is
     * set after the view is added, on whichever view was built.
     */
    private void renderReferenceField(ContentField contentField, int bottomPadding)
    {
        View optionView = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        final CaasItemFieldReference contentFieldReference = (CaasItemFieldReference) contentField;
        if(contentFieldReference.getValue().isDigitalAsset())
        {
            final CaasDigitalAsset digitalAsset = contentFieldReference.getCaasDigitalAsset();
            GlideUrl urlToUse = Utils.getImageGlideUrl(managementClient, digitalAsset,
                RenditionType.Thumbnail);
            optionView = inflater.inflate(R.layout.content_item_row_field_media_layout,
                null);
            ImageView imageView = (ImageView) optionView.findViewById(R.id.content_item_image);
            TextView labelView = (TextView) optionView.findViewById(R.id.content_item_image_filename);
            addViewToContainer(optionView);
            final CaasItem caasItem = contentFieldReference.getCaasItem();
            labelView.setText(caasItem.getName());
            // Glide.with(this) ties the image request to this fragment's lifecycle, so loads stop
            // when the fragment goes away.
            Glide.with(this).load(urlToUse).into(imageView);
        }
        else
        {
            if(contentFieldReference.getCaasItem() == null)
            {
                // addTextView returns the inner TextView, so padding in this branch goes on the
                // text view rather than its wrapping row.
                optionView = addTextView("No Value specified");
                TextView labelView = (TextView) optionView;
                if(labelView != null)
                {
                    labelView.setTypeface(null, Typeface.ITALIC);
                }
            }
            else
            {
                optionView = inflater.inflate(R.layout.content_item_row_field_reference_layout,
                    null);
                TextView typeView = (TextView) optionView.findViewById(R.id.content_item_ref_type);
                TextView labelView = (TextView) optionView.findViewById(R.id.content_item_ref_name);
                typeView.setText(contentFieldReference.getCaasItem().getType());
                labelView.setText(contentFieldReference.getValue().getName());
                addViewToContainer(optionView);
            }
        }
        if(optionView != null && bottomPadding>0)
        {
            optionView.setPadding(0,0,0, bottomPadding);
        }

    }

    /**
     * Tags the row and both annotation icons with the field key so annotation code can find a
     * field's header; the pin starts invisible. Unlike value rows, headers go straight into the
     * container without a wrapper.
     */
    private void addHeader(final String text, final String fieldName)
    {
        View row = LayoutInflater.from(getContext()).
            inflate(R.layout.content_item_row_header_layout, null);
        TextView headerText = (TextView) row.findViewById(R.id.content_item_header_text);
        ImageView annotationsIcon = (ImageView) row.findViewById(R.id.content_item_header_annotation_pin);
        ImageView createAnnotationIcon = (ImageView) row.findViewById(R.id.content_item_header_create_annotation_icon);

        row.setTag(R.id.field_header, fieldName);
        annotationsIcon.setTag(R.id.field_annotation, fieldName);
        createAnnotationIcon.setTag(R.id.field_annotation, fieldName);

        annotationsIcon.setVisibility(View.INVISIBLE);
        headerText.setText(text);
        contentItemContainer.addView(row);
    }

    /**
     * Builds a normal text row, then switches its font to monospace.
     */
    private void addMonospaceTextView(final String text)
    {
        final TextView tv = addTextView(text);
        tv.setTypeface(Typeface.MONOSPACE);
    }

    /**
     * Adds a text row with no bottom padding; -1 is below the positive threshold.
     */
    private TextView addTextView(final String text)
    {
        return addTextView(text, -1);
    }

    /**
     * Adds a wrapped text row and returns its TextView; padding goes on the inner row and only
     * when positive, so 0 and -1 add none.
     */
    private TextView addTextView(final String text, final int paddingBottom)
    {
        View row = LayoutInflater.from(getContext()).inflate(R.layout.content_item_row_field_text_layout, null);
        TextView tv = (TextView) row.findViewById(R.id.content_item_text);
        tv.setText(text);
        addViewToContainer(row);
        if(paddingBottom > 0)
        {
            row.setPadding(0, 0, 0, paddingBottom);
        }
        return tv;
    }

    /**
     * Adds a divider row through the same wrapper as value rows.
     */
    private void addDivider()
    {
        View divider = LayoutInflater.from(getContext()).
            inflate(R.layout.content_item_row_divider, null);
        addViewToContainer(divider);
    }

    /**
     * Wraps each value view in a freshly inflated row container, so all value rows share that
     * layout's styling, then appends it to the list.
     */
    private void addViewToContainer(View v)
    {
        ViewGroup container = (ViewGroup) LayoutInflater.from(getContext()).
            inflate(R.layout.content_item_row_container, null);
        container.addView(v);
        contentItemContainer.addView(container);
    }
    /**
     * Content items are not shown in full-screen mode.
     */
    @Override
    protected boolean supportsFullScreenMode()
    {
        return false;
    }

    @Override
    public void showing()
    {

    }

    @Override
    public void hiding()
    {

    }

    /**
     * Logs every resource request and error from rich-text WebViews, and answers HTTP auth
     * challenges from the policy when one is set.
     */
    private class MyWebViewClient extends WebViewClient
    {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            s_logger.severe("shouldInterceptRequest: request = \n" +
                "url = " + request.getUrl().toString() + "\n" +
                "method = "+ request.getMethod() + "\n" +
                "headers = " + request.getRequestHeaders().toString());

            // Returns the default result, so the WebView loads the resource itself after logging.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            s_logger.severe("in onReceivedError " + error.toString());
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            s_logger.severe("in onReceivedHttpError " + errorResponse.toString());
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
        {
            s_logger.severe("in onReceivedHttpAuthRequest ");
            // With no policy the default handling applies; otherwise the policy's user name and
            // password are sent.
            if (authenticationManagementPolicy == null)
            {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
                return;
            }
            handler.proceed(authenticationManagementPolicy.getUserName(), authenticationManagementPolicy.getUserPassword());
        }
    }
}
