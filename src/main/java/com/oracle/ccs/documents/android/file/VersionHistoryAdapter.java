package com.oracle.ccs.documents.android.file;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.api.SyncClientDataLoader;
import com.oracle.ccs.documents.android.item.ItemActions;
import com.oracle.ccs.documents.android.ui.BoilerplateView;
import com.oracle.ccs.documents.android.util.ListViewUtil;
import com.oracle.ccs.documents.android.util.UserUtil;
import com.oracle.ccs.mobile.android.util.DateUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Calendar;
import java.util.List;

import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileVersion;
import oracle.webcenter.sync.data.User;

/**
 * List adapter to display version history for a file.
 *
 */
public class VersionHistoryAdapter extends BaseAdapter implements BoilerplateView.BoilerplateViewData {

    private final Context  context;

    private final Resources res;

    private List<FileVersion> versions;

    private int               boilerplateImg;

    private String            boilerplateText;

    private File fileVersionsAreFor;
    /**
     * Constructs a new instance.
     *
     * @param context The current context
     */
    public VersionHistoryAdapter(Context context, File fileVersion) {
        this.context = context;
        this.res = context.getResources();
        this.fileVersionsAreFor = fileVersion;
        // The adapter starts with no versions and the "loading" boilerplate, so the empty view
        // shows a loading state until the first load result arrives.
        setVersionsFromLoadResults(null);
    }

    private void setVersions(List<FileVersion> versions) {
        this.versions = versions;
    }


    /**
     * Updates this list adapter with versions retrieved from a content collaboration store.
     *
     * @param result The result of a background data load. If null, an "is loading" boilerplate is
     *               displayed.
     */
    public void setVersionsFromLoadResults(SyncClientDataLoader.Result<List<FileVersion>> result) {
        // A null result means a load is in progress. A failed result supplies its own error text
        // and image for the boilerplate.
        if(result == null || !result.isSuccess()) {

            if(result != null) {
                boilerplateText = result.error.errorMsgText;
                boilerplateImg  = result.error.getBoilerplateImage();
            }
            else {
                boilerplateText = res.getString(R.string.vh_boilerplate_loading_cloud);
                boilerplateImg  = R.drawable.watermark_version_history;
            }
        }

        // Success - If there are no versions, create a "no versions" boilerplate.
        //         - If there are versions, display the versions.
        if(result != null && result.isSuccess()) {
            final List<FileVersion> versions = result.data;
            // A file whose history has fewer than two entries has no earlier version to list. The
            // list is cleared so that getCount returns 0 and the "no versions" boilerplate shows.
            if (versions.size() < 2) {
                setVersions(null);
                boilerplateText = res.getString(R.string.vh_boilerplate_no_versions_cloud);
                boilerplateImg  = R.drawable.watermark_version_history;
            }
            else {
                setVersions(versions);
            }
        }

        // This makes the ListView query getCount again, which switches between the rows and the
        // empty view.
        notifyDataSetChanged();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // ListAdapter.

    @Override
    public int getCount() {
        // A null list means zero rows, which is what makes the ListView show the boilerplate empty
        // view.
        return versions != null ? versions.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // This is only reached for positions below getCount, so versions is non-null here.
        return versions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.docs_version_history_row, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // Recycled rows reuse the holder stored in the tag. setVersion must therefore reset every
        // view it touches, or a row would keep values from a previous version.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        FileVersion version = versions.get(position);
        viewHolder.setVersion(version, position);

        return convertView;
        }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // Boilerplate implementation

    @Override
    public int getBoilerplateImage() {
        return boilerplateImg;
    }

    @Override
    public String getBoilerplateText() {
        return boilerplateText;
    }

    @Override
    public String getBoilerplateButtonText() {
        return null;
    }

    /**
     * Observers are ignored. The fragment instead calls BoilerplateView.setData again after each
     * load so that new text and images are picked up.
     */
    @Override
    public void registerDataSetObserver(RecyclerView.AdapterDataObserver observer) {
        // Not supported
    }

    @Override
    public void unregisterDataSetObserver(RecyclerView.AdapterDataObserver observer) {
        // Not supported
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    // ViewHolder is a quick and easy way to reference the views within a particular row.
    private class ViewHolder {
        private final View row;
        private final TextView dateAndTimeTextView;
        private final TextView nameAndVersionTextView;
        private final View moreDivider;
        private final ImageView moreButton;

        /**
         * Constructs a new ViewHolder instance.
         *
         * @param row This row.
         */
        public ViewHolder(View row) {
            this.row = row;

            dateAndTimeTextView = (TextView) row.findViewById(R.id.vh_row_date_time);
            nameAndVersionTextView = (TextView) row.findViewById(R.id.vh_row_name_version);
            moreDivider = row.findViewById(R.id.osn_row_action_more_divider);
            moreButton = (ImageView) row.findViewById(R.id.osn_row_action_more);
        }

        /**
         * Updates this row to display the specified version.
         *
         * @param version version to display in this row
         * @param position the position of the current row in the ListView
         */
        public void setVersion(FileVersion version, int position) {
            // All three steps run on every bind so that nothing from a recycled row survives.
            setVersionCloud(version);
            setDateTimeLabel(version);
            setupActionsMenu(version, position);

            // Forward clicks on this row (not its child views) to the row click listener
            // of the enclosing ListView.
            row.setOnClickListener(ListViewUtil.forwardToAdapterViewClickListener);

        }

        /**
         * Updates this row's cloud content collaboration store views.
         *
         * @param version the version to display in this row
         */
        private void setVersionCloud(FileVersion version) {
            // The revision label must be decimal integer text, for example "3". Anything else
            // makes parseInt throw NumberFormatException and fails the whole row bind.
            final String versionFormatNoParens = res.getString(R.string.file_version_format_no_parens,
                                                           Integer.parseInt(version.getRevisionLabel()));


            final User creator = version.getVersionCreator();
            // The trailing ", " separates the author from the version text inside the template.
            final String author =
                    UserUtil.getUserMetadataString(context.getResources(), creator) + ", ";

            String versionNumberText;
            if (version.isCurrentVersion()) {
                versionNumberText = versionFormatNoParens + " " + res.getString(R.string.file_version_current);
            } else {
                versionNumberText = versionFormatNoParens;
            }

            final String nameWithVersionNumber =
                res.getString(R.string.filename_and_version_string_template_non_bold,
                                      author, versionNumberText);

            nameAndVersionTextView.setText(nameWithVersionNumber);
        }

        /**
         * Updates this row's "date and time label" view.
         *
         * @param version the version to display in this row
         */
        private void setDateTimeLabel(FileVersion version) {
            final String[] versionTimePieces;
            String dateAndTimeLabel;

            Calendar date = version.getVersionDate();

            // With no date the label is set empty rather than left alone, which clears text from a
            // recycled row.
            if (date == null) {
                dateAndTimeLabel = "";
            } else {
                versionTimePieces = DateUtil.getTimeAgoVersionString(context, date.getTimeInMillis());
                // Only the first piece of the time-ago result is shown.
                dateAndTimeLabel = versionTimePieces[0];
            }

            dateAndTimeTextView.setText(dateAndTimeLabel);
        }

        /**
         * Set up the action menu icon. It is shown only if the version can be deleted, restored
         * or downloaded.
         *
         * @param version The version displayed in this row
         * @param position The position of the current row in the ListView
         */
        private void setupActionsMenu(FileVersion version, int position) {

            boolean canDelete;
            boolean canRestore;

            canDelete = version.getCapability(CapabilityEnum.DELETE_REVISION);

            // The current version can never be restored over itself, whatever its capability says.
            canRestore = version.isCurrentVersion() ? false
                       : version.getCapability(CapabilityEnum.RESTORE_REVISION);

            boolean canDownload = version.getCapability(CapabilityEnum.DOWNLOAD);

            // If the user can't do any of the three allowed actions (download, delete, or restore
            // a different version in place of the current), don't display the action menu icon.
            if (canDelete || canRestore || canDownload) {
                // Both branches set visibility explicitly because a recycled row may have had the
                // icon hidden or shown.
                moreDivider.setVisibility(View.VISIBLE);
                moreButton.setVisibility(View.VISIBLE);

                // Respond to a click on the more menu icon for this row.
                moreButton.setOnClickListener(new VersionActionMenuListener(position));

                moreButton.setContentDescription(context.getString(R.string.screen_reader_vh_actions_menu_cloud));
            } else {
                moreDivider.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Respond to a user's clicking an action from this row's PopupMenu.  Supported actions include
     * make current, delete, open, and send.
     */
    private final class VersionActionMenuListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        /**
         * A position into the adapter's current list. If the list is reloaded between binding and
         * clicking, it resolves to whatever version now sits at that position.
         */
        private final int selectedRowPositionId;

        /**
         * The version the currently shown popup menu was built for.
         */
        private FileVersion menuVersion;

        public VersionActionMenuListener(int selectedRowPositionId) {
            this.selectedRowPositionId = selectedRowPositionId;
        }

        @Override
        public void onClick(View v) {
            // Make a PopupMenu object, give it the listener, and popuate it with the action menu.
            // Then display it.
            PopupMenu popupMenu = new PopupMenu(context, v);
            popupMenu.setOnMenuItemClickListener(this);

            MenuInflater inflater   = popupMenu.getMenuInflater();
            Menu         menu       = popupMenu.getMenu();
                         // This inflates into the same Menu object as the menu variable, so the
                         // findItem calls below see the inflated items.
                         inflater.inflate(R.menu.docs_version_history_row_menu, popupMenu.getMenu());

            FileVersion version = (FileVersion) getItem(selectedRowPositionId);
            menuVersion = version;

            // These checks mirror setupActionsMenu, so the popup only offers the actions that
            // justified showing the icon.
            boolean canDownload     = version.getCapability(CapabilityEnum.DOWNLOAD);
            boolean canDelete       = version.getCapability(CapabilityEnum.DELETE_REVISION);
            boolean canRestoreOther = !version.isCurrentVersion()
                                    && version.getCapability(CapabilityEnum.RESTORE_REVISION);

            //////////////////////////////////////////////////////////////////////////////////////////
            // Standard actions
            //////////////////////////////////////////////////////////////////////////////////////////
            menu.findItem(R.id.athena_id_action_open).setVisible(canDownload);
            menu.findItem(R.id.athena_id_action_send).setVisible(canDownload);

            //////////////////////////////////////////////////////////////////////////////////////////
            // Version actions
            //////////////////////////////////////////////////////////////////////////////////////////
            menu.findItem(R.id.action_make_current_version).setVisible(canRestoreOther);
            final MenuItem deleteVersionItem = menu.findItem(R.id.action_delete_version);
            // The XML title is replaced at runtime with the cloud wording.
            deleteVersionItem.setTitle(res.getString(R.string.action_delete_version_cloud));
            deleteVersionItem.setVisible(canDelete);

            // Show the PopupMenu
            popupMenu.show();
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            FileVersion version = menuVersion;
            int action = item.getItemId();

            if (action == R.id.action_make_current_version) {
                MakeVersionCurrentTask.makeVersionCurrent(context, version, fileVersionsAreFor);
                return true;
            }
            else if (action == R.id.action_delete_version) {
                DeleteVersionTask.deleteVersion(context, version, fileVersionsAreFor);
                return true;
            }
            else if (action == R.id.athena_id_action_open || action == R.id.athena_id_action_send) {
                // Open and send act on a File built from the parent's resolved id plus this
                // version's revision id. This makes them target the chosen revision rather than
                // the current one.
                File file = new File(version.getServerAccountId(), fileVersionsAreFor.getResolvedId());
                file.setRevisionId(version.getRevisionId());
                file.setName(version.getName());
                file.setFormat(version.getFormat());

                // The row menu ids are mapped to version-specific action ids before being handed
                // to ItemActions.
                int downloadAction = (action == R.id.athena_id_action_open)
                                   ? R.id.athena_id_action_open_version : R.id.athena_id_action_send_version;

                // The cast requires the adapter's context to be a FragmentActivity. The fragment
                // passes getActivity().
                return ItemActions.handle((FragmentActivity) context, file, downloadAction,
                                                null, false, null);
            }
            // Returning false leaves unrecognised items to other handlers.
            return false;
        }
    }
}
