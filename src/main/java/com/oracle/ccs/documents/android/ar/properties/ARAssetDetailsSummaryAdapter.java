/*
 * Supplies the rows of a details summary form for one content item. The constructor fixes the
 * ordered field list, isHidden drops rows that don't apply to the item, and getItem returns each
 * row's text. Rows whose values need a server lookup (repository, channels, collections, custom
 * attributes) return null from getItem and start an RxJava request on an io thread. When that
 * request completes on the main thread, updateFieldTextValue is called with the text, and
 * getValueViewTag tags those same rows with the field name. The item, management client and
 * workflow task are fields read by all these methods.
 */
package com.oracle.ccs.documents.android.ar.properties;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.ar.workflow.DataWorkflowTasks;
import com.oracle.ccs.documents.android.item.BaseDetailsSummaryAdapter;
import com.oracle.ccs.documents.android.ui.form.LinearFormLayout;
import com.oracle.ccs.documents.android.util.UserUtil;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.cache.BasePreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.util.FormatUtil;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import oracle.cloud.mobile.cec.sdk.management.ContentManagementClient;
import oracle.cloud.mobile.cec.sdk.management.model.item.ApprovalStatus;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowTask;
import oracle.cloud.mobile.cec.sdk.management.request.GetObjectByIdRequest;
import oracle.cloud.mobile.cec.sdk.management.request.GetObjectNamesFromIds;
import oracle.cloud.mobile.cec.sdk.management.request.channel.GetPublishChannel;
import oracle.cloud.mobile.cec.sdk.management.request.collection.GetContentCollection;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetExtendedDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.request.repository.GetContentRepository;
import oracle.webcenter.sync.data.Feature;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class ARAssetDetailsSummaryAdapter extends BaseDetailsSummaryAdapter {

    /**
     * Shared by every adapter instance and read again on each advancedSettingShowAttributes call,
     * so a changed preference applies the next time visibility is checked.
     */
    static final ApplicationPreferencesCache s_applicationPreferencesCache = ApplicationPreferencesCache.instanceOf();
    /**
     * Reads the advanced preference that gates custom attribute display; the cast reaches
     * getBoolean on the base cache type.
     */
    public static boolean advancedSettingShowAttributes() {
        return ((BasePreferencesCache) s_applicationPreferencesCache).getBoolean(ApplicationPreference.ADVANCED_SHOW_CDA_ATTRIBUTES);
    }

    /**
     * True only when the preference is on and the item is a CaasDigitalAsset of a custom asset
     * type; any other item gives false. isHidden uses it for both the custom divider and the
     * Attributes row, so the two show or hide together.
     */
    public boolean showCustomAttributes()
    {
        if(advancedSettingShowAttributes())
        {
            if(caasItem instanceof CaasDigitalAsset)
            {
                return ((CaasDigitalAsset)caasItem).isCustomAssetType();
            }
        }
        return false;
    }

    private CaasItem caasItem;
    /**
     * When null, isHidden hides the four workflow rows; getItem reads it only for those rows.
     */
    private WorkflowTask workflowTask;
    private ContentManagementClient managementClient;

    private boolean useNewVersionFormat;

    public ARAssetDetailsSummaryAdapter(Context context, LinearFormLayout linearFormLayout, CaasItem caasItem, ContentManagementClient mc) {
        super(context, linearFormLayout);
        this.caasItem = caasItem;
        this.managementClient = mc;
        useNewVersionFormat = SyncClientManager.supportsFeature(Feature.ASSETS_DOCS_GUIDS_OR_CAAS_GUIDS_WITH_NEW_VERSION_FORMAT);

        // Array order is row order, and every index passed to isHidden, getValueViewTag, getItem
        // and getValueView is an index into this array; divider entries fall to getItem's default
        // and return null.
        fields = new Field[] {
                //general
                Field.DividerGeneral,
                Field.Name,
                Field.Description,
                Field.Size,
                Field.Version,
                Field.MediaGroup,
                Field.AssetType,
                Field.MediaType,
                Field.ARStatus,
                Field.Tags,
                //asset details
                Field.DividerAssetDetails,
                Field.Repository,
                Field.Channels,
                Field.Collections,
                //user updates
                Field.DividerUserUpdates,
                Field.LastModified,
                Field.LastModifiedBy,
                Field.Created,
                Field.CreatedBy,
                //custom
                Field.DividerCustomAttributes,
                Field.Attributes
        };

    }

    @Override
    public boolean isHidden(int index) {
            // Size, MediaGroup and MediaType are hidden for items that are not digital assets,
            // workflow rows when there is no task, and the custom divider and row unless
            // showCustomAttributes is true; every other field is shown.
            switch (fields[index]) {
                case Size:
                    return !caasItem.isDigitalAsset();
                case MediaGroup:
                case MediaType:
                    return !caasItem.isDigitalAsset();
                case WorkflowDueDate:
                case DividerWorkflowDetails:
                case WorkflowTaskName:
                case WorkflowName:
                    return workflowTask == null;
                case Attributes:
                case DividerCustomAttributes:
                {
                    return !showCustomAttributes();
                }

            }
        return false;
    }


    @Override
    public String getValueViewTag(int index) {
        String result = null;
        // Only the four rows filled in asynchronously get a tag, the enum constant name such as
        // "Channels"; every other row gets null.
        switch (fields[index]) {
            case Channels:
            case Collections:
            case Repository:
            case Attributes:
            {
                result = fields[index].name();
               break;
            }
        }
        return result;
    }



        @Override
    public String getItem(int index) {
        switch (fields[index]) {
             case Size: {
                // The cast assumes a digital asset, which holds because isHidden hides this row
                // for any other item.
                return FormatUtil.formatBytes(getContext(), ((CaasDigitalAsset) caasItem).getSize().longValue());
            }
            case MediaGroup:
            case MediaType:
            {
                if (caasItem instanceof CaasDigitalAsset) {
                    CaasDigitalAsset asset = (CaasDigitalAsset) caasItem;
                    if (fields[index] == Field.MediaGroup) {
                        return asset.getFileGroup();
                    } else {
                        // Media type is the file name's extension, e.g. "photo.JPG" gives "JPG";
                        // with no extension it falls back to the MIME subtype, e.g. "image/png"
                        // gives "png", and a MIME type without '/' is returned whole.
                        String mediaType = FilenameUtils.getExtension(asset.getName());
                        if (StringUtil.isBlank(mediaType)) {
                            mediaType = asset.getMimeType();
                            int i = mediaType.indexOf('/');
                            if (i != -1) {
                                mediaType = mediaType.substring(i + 1);
                            }
                        }
                        return mediaType;
                    }
                } else {
                    // For an item that is not a CaasDigitalAsset, this branch starts the
                    // repository name lookup for the Repository row and leaves this row empty.
                    showNameList(new GetContentRepository(managementClient, null), Collections.singletonList(caasItem.getRepositoryId()), Field.Repository);
                    return null;
                }
            }
            case WorkflowDueDate: {
                String dueDateString =  DataWorkflowTasks.getDueDateString(workflowTask.getDueDate());
                // A null due-date string is shown as empty text instead.
                return dueDateString == null ? "" : dueDateString;
            }
            case WorkflowTaskName: {
                return workflowTask.getName();
            }
            case WorkflowName: {
                return workflowTask.getWorkflow().getName();
            }
            case Name: {
                return caasItem.getName();
            }
            case Description: {
                return caasItem.getDescription();
            }
            case Version: {
                return caasItem.getVersion();
            }
            case ARStatus: {
                return getApprovalStatusString(caasItem.getApprovalStatus());
            }
            case Tags: {
                // Tags are joined with a bare comma, e.g. [red, blue] gives "red,blue".
                return StringUtils.join(caasItem.getTagsAsList(), ',');
            }
            case AssetType: {
                final String displayName = caasItem.getTypeDisplayName();
                // Falls back to the raw type name when there is no display name.
                return StringUtil.isEmpty(displayName) ? caasItem.getType() : displayName;
            }
            case LastModified: {
                // Plain text form of the date; getValueView also passes the date's milliseconds to
                // setDateTextViews for this row.
                return caasItem.getUpdatedDate().getValue();
            }
            case LastModifiedBy: {
                return UserUtil.getDisplayUsername(getResources(), caasItem.getUpdatedBy());
            }
            case Created: {
                return caasItem.getCreatedDate().getValue();
            }
            case CreatedBy: {
                return UserUtil.getDisplayUsername(getResources(), caasItem.getCreatedBy());
            }
            // The row starts empty, and text arrives later from fetchCustomAttributes, which is
            // started only for custom-type digital assets.
            case Attributes:
                if(caasItem instanceof CaasDigitalAsset)
                {
                    CaasDigitalAsset asset = (CaasDigitalAsset) caasItem;
                    if(asset.isCustomAssetType())
                    {
                        fetchCustomAttributes(caasItem.getId());
                    }
                }
                return null;
            // Each of these three rows starts empty and is replaced by the comma-joined names once
            // showNameList resolves the ids.
            case Repository: {
                //get the repository name and update
                showNameList(new GetContentRepository(managementClient, null), Collections.singletonList(caasItem.getRepositoryId()), Field.Repository);
                return null;
            }
            case Channels: {
                //get the channel names and update
                showNameList(new GetPublishChannel(managementClient, null), caasItem.getChannelIds(), Field.Channels);
                return null;
            }
            case Collections: {
                //get the collection names and update
                showNameList(new GetContentCollection(managementClient,caasItem.getRepositoryId(), null), caasItem.getCollectionIds(), Field.Collections);
                return null;
            }
            default: {
                return null;
            }
         }
        }

    /**
     * Maps an approval status to its localized label; InReview uses the "pending" string, and any
     * status not listed gives an empty string.
     */
    private String getApprovalStatusString(ApprovalStatus approvalStatus)
    {
        switch (approvalStatus)
        {
            case InReview:
            {
                return context.getString(R.string.digital_assets_approval_status_pending);
            }
            case Draft:
            {
                return context.getString(R.string.digital_assets_approval_status_draft);
            }
            case Rejected:
            {
                return context.getString(R.string.digital_assets_approval_status_rejected);
            }
            case NotReady:
            {
                return context.getString(R.string.digital_assets_approval_status_not_ready);
            }
            case Approved:
            {
                return context.getString(R.string.digital_assets_approval_status_approved);
            }
            default:
            {
                return "";
            }
        }
    }

    @Override
    public TextView getValueView(int position, ViewGroup parent, LayoutInflater inflater) {
        TextView rightText = null;
        // For the two date rows, the base view is created first and then given the matching date
        // in milliseconds; all other rows use the base view unchanged.
        switch (fields[position]) {
            case LastModified:
            case Created: {
                rightText = super.getValueView(position, parent, inflater);
                setDateTextViews(rightText, (fields[position] == Field.Created ? caasItem.getCreatedDate() : caasItem.getUpdatedDate()).getDateParser().getTimeInMilliseconds());
                break;
            }

            default:
                rightText = super.getValueView(position, parent, inflater);
                break;
        }
        return rightText;
    }


    private void fetchCustomAttributes(String assetGuid)
    {

            // Loads the extended asset on an io thread and, on the main thread, writes one "key :
            // value" line per item field into the Attributes row, e.g. "color : red\n". On error
            // the message is printed and the row stays empty.
            Single.create(new GetExtendedDigitalAsset(managementClient, assetGuid))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(caasDigitalAsset -> {
                        StringBuilder sb = new StringBuilder();
                        Set<String> keys = caasDigitalAsset.getItemFields().getFieldsMap().keySet();
                        for(String key : keys)
                        {
                            sb.append(key).append(" : ").append(caasDigitalAsset.getItemFields().getField(key).getValueAsString()).append("\n");
                        }
                        updateFieldTextValue(Field.Attributes, sb.toString());
                        System.out.println("[custom]=" + sb.toString());
                    }, error -> {
                        System.out.println("Error getting custom attributues:" + error);
                    });

    }

    private void showNameList(GetObjectByIdRequest objectByIdRequest, List<String> ids,Field field)  {
        // An empty id list starts no request, so the row keeps the null getItem returned.
        if(ids.size() > 0) {
            Single.create(new GetObjectNamesFromIds(objectByIdRequest, ids))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(names -> {
                        // The row is updated only when at least one name comes back; the names are
                        // joined with commas, e.g. "Web,Mobile".
                        if (names.size() > 0) {
                            updateFieldTextValue(field,StringUtils.join(names, ','));
                        }
                    }, error -> {
                        System.out.println("Error getting names:" + error);
                    });
        }

    }

}
