/*
 * Shows a dialog where the user picks which annotation creators to filter by, listing each creator
 * with an avatar and annotation count under an "all annotations" row. Its inputs travel in the
 * fragment arguments built by createInstance and are unpacked in onCreate, which must run before
 * onCreateView uses them. The row holders and the "all" row both edit the shared selectedUsers
 * list and the allSelected flag, and updateAllAnnotationsRow keeps the "all" check mark in step.
 * Done hands selectedUsers to the registered callback, and cancel reports onCancel.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.BaseDialogFragment;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.users.AvatarDownloaderOSN;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.webcenter.sync.data.User;

public class AnnotationsFilterDialog extends BaseDialogFragment {
    private static final String PARAMS_ANNOTATIONS_ALL_CREATORS = "PARAMS_ANNOTATIONS_ALL_CREATORS";
    private static final String PARAMS_ANNOTATIONS_SELECTED_CREATORS = "PARAMS_ANNOTATIONS_SELECTED_CREATORS";
    private static final String PARAMS_ANNOTATION_IDS_PER_USERS = "PARAMS_ANNOTATION_IDS_PER_USERS";
    private static final String PARAMS_TOTAL_ANNOTATION_COUNT = "PARAMS_TOTAL_ANNOTATION_COUNT";


    /**
     * Packs the inputs into an arguments Bundle that onCreate reads back through getArguments. The
     * collection types are ArrayList and HashMap because putSerializable needs Serializable
     * values. userAnnotationIds maps a user id to that user's annotation ids and needs an entry
     * for every listed creator, since setUser takes the size of that list.
     */
    public static AnnotationsFilterDialog createInstance(ArrayList<User> annotationCreators, ArrayList<User> selectedCreators,
            HashMap<String, List<String>> userAnnotationIds, int totalNumberOfAnnotations) {

        Bundle params = new Bundle();
        params.putSerializable(PARAMS_ANNOTATIONS_ALL_CREATORS, annotationCreators);
        params.putSerializable(PARAMS_ANNOTATIONS_SELECTED_CREATORS, selectedCreators);
        params.putSerializable(PARAMS_ANNOTATION_IDS_PER_USERS, userAnnotationIds);
        params.putSerializable(PARAMS_TOTAL_ANNOTATION_COUNT, totalNumberOfAnnotations);

        AnnotationsFilterDialog retVal = new AnnotationsFilterDialog();
        retVal.setArguments(params);

        return retVal;
    }

    /**
     * With no callback set, doOk and cancel skip the notification but otherwise run as usual.
     */
    public void setDialogResultHandler(OnAnnotationUsersSelectedCallback callback) {
        this.callback = callback;
    }

    public interface OnAnnotationUsersSelectedCallback {
        void onDone(List<User> users);

        void onCancel();
    }

    private RecyclerView listView;
    private AnnotatorsListAdapter listAdapter;

    private ArrayList<User> allUsers;
    /**
     * This dialog's own list of chosen creators. It starts empty, is filled from the arguments in
     * onCreate, and is then edited or replaced by the rows.
     */
    private ArrayList<User> selectedUsers= new ArrayList<User>();
    private int totalNumberOfAnnotations;
    /**
     * True while the "all annotations" row shows its check mark. It is either recomputed from list
     * sizes or toggled directly by that row.
     */
    private boolean allSelected;

    private OnAnnotationUsersSelectedCallback callback;

    private ImageView allAnnotationsSelectedImage;

    /**
     * Set only through the show overload and read in onCreateView, so the full-screen window
     * handling applies only when that overload is used.
     */
    private boolean isInFullScreenView;

    HashMap<String, List<String>> userAnnotationIds=null;


    public void show(FragmentManager fragmentManager, String tag, boolean isInFullScreenView) {
        // Stored before super.show because the dialog's view is built after show is called.
        this.isInFullScreenView = isInFullScreenView;
        super.show(fragmentManager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle params = getArguments();
        allUsers =(ArrayList<User>) params.getSerializable(PARAMS_ANNOTATIONS_ALL_CREATORS);
        ArrayList<User> selectedUsers = (ArrayList<User>) params.getSerializable(PARAMS_ANNOTATIONS_SELECTED_CREATORS);
        // Copies into this dialog's own list, so toggling rows leaves the caller's
        // selectedCreators list unchanged until doOk hands the result back.
        this.selectedUsers.addAll(selectedUsers);
        this.userAnnotationIds=(HashMap<String, List<String>>) params.getSerializable(PARAMS_ANNOTATION_IDS_PER_USERS);
        totalNumberOfAnnotations = params.getInt(PARAMS_TOTAL_ANNOTATION_COUNT);

        setTitle(R.string.filter_annotations_title);
        setPositiveButton(R.string.actionbar_menu_done);
        setNegativeButton(R.string.button_cancel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialogView = inflater.inflate(R.layout.file_preview_annotations_filter_dialog, container);

        LinearLayout allAnnotationLayout = (LinearLayout) dialogView.findViewById(R.id.filter_by_all_annotations_layout);
        allAnnotationsSelectedImage = (ImageView) dialogView.findViewById(R.id.filter_by_all_annotations_text_selected);
        TextView allAnnotationsText = (TextView) dialogView.findViewById(R.id.filter_by_all_annotations_text);
        // The same format string is used for each user row as name plus count; here it gets the
        // "all annotations" label and the total.
        allAnnotationsText.setText(getString(R.string.annotations_username_and_count,
                getString(R.string.filter_annotations_all_annotations), totalNumberOfAnnotations));

        // Must come after allAnnotationsSelectedImage is assigned. For example, 4 creators with 4
        // preselected shows the mark, while 3 of 4 hides it.
        updateAllAnnotationsRow(true);

        allAnnotationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking "all" only clears the flag and hides the mark, leaving the current
                // selection as it is. Checking it replaces selectedUsers with every creator and
                // rebinds all rows so each one shows its mark.
                if(allSelected) {
                    allSelected = false;
                } else {
                    allSelected = true;
                    selectedUsers = new ArrayList<User>();
                    selectedUsers.addAll(allUsers);
                    listAdapter.notifyDataSetChanged();
                }
                // Passes false so the flag just set is shown as it is rather than recomputed from
                // list sizes.
                updateAllAnnotationsRow(false);
            }
        });

        listView = (RecyclerView) dialogView.findViewById(android.R.id.list);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(mLayoutManager);
        // The adapter shares the allUsers list, so row positions index the creators in the order
        // they came in the arguments.
        listAdapter = new AnnotatorsListAdapter(getActivity(), allUsers);
        listView.setAdapter(listAdapter);

        // In full screen the window starts non-focusable and takes the activity's system UI
        // visibility flags, then becomes focusable once shown, so the dialog adopts the activity's
        // system-bar state before it gains focus. The block is skipped when getDialog returns
        // null.
        if(isInFullScreenView && getDialog() != null) {
            Dialog dialog = getDialog();
            Window window = dialog.getWindow();
            if(window!=null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                View view = window.getDecorView();
                int uiVisibility = getActivity().getWindow().getDecorView().getSystemUiVisibility();
                view.setSystemUiVisibility(uiVisibility);
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        getDialog().getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                });
            }
        }

        return dialogView;
    }

    /**
     * With recalculate, allSelected becomes true exactly when the selection is as long as the
     * creator list, so 2 of 3 gives false. Without it, the flag is left as the caller set it and
     * only the mark is updated.
     */
    private void updateAllAnnotationsRow(boolean recalculate) {
        if(recalculate) {
            allSelected = selectedUsers.size() == allUsers.size();
        }
        allAnnotationsSelectedImage.setVisibility(allSelected ? View.VISIBLE:View.GONE);
    }


    @Override
    public void cancel() {
        super.cancel();
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void doOk() {
        if (callback != null) {
            // The callback receives this dialog's own selectedUsers list, the same object the rows
            // have been editing.
            callback.onDone(selectedUsers);
        }
        getDialog().dismiss();
    }

    /**
     * Binds each creator to a row. Selection state is not stored here but read from the dialog's
     * selectedUsers whenever a row binds.
     */
    private class AnnotatorsListAdapter extends RecyclerView.Adapter<AnnotatorsListViewHolder> {

        private final Context context;
        private final ArrayList<User> users;

        public AnnotatorsListAdapter(Context context, ArrayList<User> users) {
            this.context = context;
            this.users = users;
        }

        /**
         * Returns Object, so onClick casts the result back to User.
         */
        public Object getItem(int pos) {
            return users.get(pos);
        }

        @Override
        public AnnotatorsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(context).inflate(R.layout.file_preview_annotations_filter_dialog_row, parent, false);
            return new AnnotatorsListViewHolder(row, context);
        }

        @Override
        public void onBindViewHolder(AnnotatorsListViewHolder holder, int position) {
            User user = users.get(position);
            holder.setUser(user, position);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

    private class AnnotatorsListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView userNameTextView;
        ImageView avatarImg;
        ImageView selectedView;
        Resources resources;
        private final AvatarDownloaderOSN avatarDownloader;

        public AnnotatorsListViewHolder(View view, Context context) {
            super(view);

            userNameTextView = (TextView) view.findViewById(R.id.item_list_row_name);
            selectedView = (ImageView) view.findViewById(R.id.item_list_row_selected);
            avatarImg = (ImageView) view.findViewById(R.id.osn_image_avatar);
            avatarDownloader = AvatarDownloaderOSN.instanceOf(context);
            AvatarDownloaderOSN.instanceOf(context);
            resources = context.getResources();

            view.setOnClickListener(this);
        }


        public void setUser(User user, int index) {
            // The count is the size of the id list stored under the user's id. The "you" label
            // replaces the name only when the current user sits at position 0.
            int userAnnotationsCount=userAnnotationIds.get(user.getId()).size();
            String userName=user.getName();
            if(index==0 && SyncClientManager.getClient().getUserService().isCurrentUser(user)){
                userName=resources.getString(R.string.file_user_name_you);
            }
            userNameTextView.setText(getString(R.string.annotations_username_and_count, userName, userAnnotationsCount));
            avatarDownloader.download(AvatarImageFacade.getImageKey(user), avatarImg);

            // Membership in selectedUsers decides the mark, so rows rebound after "all" is checked
            // show as selected.
            boolean selected = selectedUsers.contains(user);
            selectedView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        /**
         * Called when a view has been clicked.
         *
         * @param v The view that was clicked.
         */
        @Override
        public void onClick(View v) {
            // The adapter position indexes the same allUsers list the adapter was built with.
            int position = getAdapterPosition();
            User clickedUser = (User) listAdapter.getItem(position);
            ImageView selectIcon = (ImageView) v.findViewById(R.id.item_list_row_selected);
            // Toggles membership and sets the icon directly instead of rebinding the row, then
            // recomputes the "all" row. For example, with 3 creators and 2 selected, adding the
            // third makes the sizes match and the "all" mark appears.
            if(selectedUsers.contains(clickedUser)) {
                selectedUsers.remove(clickedUser);
                selectIcon.setVisibility(View.GONE);
            } else {
                selectedUsers.add(clickedUser);
                selectIcon.setVisibility(View.VISIBLE);
            }
            updateAllAnnotationsRow(true);
        }
    }
}
