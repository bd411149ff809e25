/*
 * Backs an auto-complete list for adding members to a conversation: the filter takes the typed
 * text, queries the member service, and shows the matching people and groups with their avatars.
 * performFiltering runs search on the filter's worker thread and stores the hits in m_tempList.
 * publishResults then moves them into m_resultList, but only if the text has not changed since.
 * search makes a first findMembersProxy pass and makes a second, external pass only when the first
 * yields fewer than SEARCH_RESULT_LIMIT entries. It drops IDs in m_existingMemberIDs and members
 * hidden by settings, and reports failures or empty results through a delayed toast.
 */
package com.oracle.ccs.mobile.android.people;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.oracle.ccs.documents.android.users.MembershipSettings;
import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.MemberType;
import com.oracle.ccs.mobile.WelvatecUtils;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.application.cache.ApplicationPreferencesCache;
import com.oracle.ccs.mobile.android.application.preferences.ApplicationPreference;
import com.oracle.ccs.mobile.android.application.preferences.AdvancedFragment;
import com.oracle.ccs.mobile.android.image.GroupScaledImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.image.ImageType;
import com.oracle.ccs.mobile.android.image.UserScaledImageDownloader;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.lang3.StringUtils;

import welvatec.common.modules.member.XMemberModule;
import welvatec.common.modules.member.infos.XFindMembersRequestInfo;
import welvatec.common.modules.member.infos.XMemberSearchInfo;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIPackage;

/**
 * Adapter for the adding members to conversation auto-complete list
 * 
 *
 */
public class ConversationMemberSearchAddAdapter extends BaseAdapter implements Filterable {

    /**
     * Prefix put in front of every message written by log.
     */
    private static final String TAG = "[members]";

    /** Member search logging is switched on in the advanced settings. */
    public static boolean isVerboseLog() {
        return ApplicationPreferencesCache.instanceOf().getBoolean(ApplicationPreference.ADVANCED_PREFERENCE_DEBUG_VERBOSE_MEMBERS);
    }

    /**
     * Reads the verbose preference on every call, so switching the setting takes effect without
     * recreating the adapter.
     */
    public static void log(String message) {
        if (isVerboseLog()) {
            MembershipSettings.s_logger.info(TAG + message);
        }
    }


    /**
     * Number of results asked of the server in each pass; a first pass that keeps at least this
     * many rows ends the search early.
     */
    protected static final int SEARCH_RESULT_LIMIT = 8;
    /**
     * Only sets the initial capacity of the two batched lists below.
     */
    protected static final int BATCHED_REQUEST_SIZE = 2;

    protected final Context context;

    /**
     * May be null; every show or hide path checks for that before touching it.
     */
    protected ProgressBar m_progressBar = null;


    /**
     * A runnable to executing the Find Members Error toast message
     */
    protected class AddMemberErrorRunnable implements Runnable
    {
        /**
         * String resource id of a format string that takes the query text as its single argument.
         */
        public int m_id;

        public String m_queryText;


        @Override
        public void run()
        {
            Toast.makeText(context, context.getString(m_id, m_queryText), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * The delay in milliseconds that an Error Message will display
     */
    protected static final int TOAST_DELAY_MS = 800;

    private final UserScaledImageDownloader m_imageDownloader;

    private final GroupScaledImageDownloader m_groupCECImageDownloader;

    private final GroupScaledImageDownloader m_groupIDCSImageDownloader;

    protected final MembershipSettings membershipSettings;

    /**
     * Rows shown by the list; publishResults is the only place that clears or refills it after
     * construction.
     */
    private List<SearchMember> m_resultList;

    /**
     * Written by performFiltering on the filter thread and read back by publishResults on the UI
     * thread.
     */
    private List<SearchMember> m_tempList;

    protected final List<BatchedRequestType> m_requestTypes = new ArrayList<BatchedRequestType>(BATCHED_REQUEST_SIZE);

    /**
     * Holds the caller's own list when one is given, so addExclusion and removeExclusion change
     * that list too.
     */
    protected List<Long> m_existingMemberIDs;

    protected List<XAPIPackage> m_batchedRequests = new ArrayList<XAPIPackage>(BATCHED_REQUEST_SIZE);

    /**
     * Bound to the looper of the thread that builds the adapter, so queued toasts run there even
     * when errorToast is called from the filter thread.
     */
    protected Handler handler = new Handler();

    /**
     * One shared instance, so a toast still pending can be cancelled and replaced by errorToast.
     */
    protected final AddMemberErrorRunnable m_executeSearchErrorRunnable = new AddMemberErrorRunnable();

    
    /**
     * Create a new instance of this adapter.
     * @param context the context from the activity.
     */
    public ConversationMemberSearchAddAdapter(Context context, List<Long> _existingMemberIDs, ProgressBar progressBar, MembershipSettings membershipSettings) {
        super();
        this.context = context;
        this.m_progressBar = progressBar;
        // Starts with the indicator hidden until a filter pass begins.
        showLoadingIndicator(false);
        m_resultList = new ArrayList<SearchMember>();

        // A null argument becomes an empty list, so the contains, add and remove calls on it need
        // no null checks.
        if (_existingMemberIDs != null) 
        {
        	m_existingMemberIDs = _existingMemberIDs;        	
        }
        else 
        {
        	m_existingMemberIDs = new ArrayList<Long>();
        }

        m_imageDownloader = UserScaledImageDownloader.instanceOf(ImagePlaceholder.USER_LIST);
        m_groupCECImageDownloader = GroupScaledImageDownloader.instanceOf(ImagePlaceholder.GROUP_CEC_LIST);
        m_groupIDCSImageDownloader = GroupScaledImageDownloader.instanceOf(ImagePlaceholder.GROUP_IDCS_LIST);
        this.membershipSettings = membershipSettings;
    }

    
    public ProgressBar getProgressBar()
    {
        return m_progressBar;
    }

    
    /**
     * Queues the change on the progress bar's view so it can be called from the filter's worker
     * thread; views must only be changed on the UI thread.
     */
    private void postLoadingIndicator(final boolean show) {
        if (m_progressBar != null) {
            m_progressBar.post(new Runnable() {
                @Override
                public void run() {
                    showLoadingIndicator(show);
                }
            });
        }
    }

    void showLoadingIndicator(boolean show) {
        if (m_progressBar != null) {
            m_progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns null only when the list is missing; an out-of-range position still throws from the
     * list.
     */
    @Override
    public SearchMember getItem(int position) {
        SearchMember result = null;
        if (m_resultList != null) {
            result = m_resultList.get(position);
        }
        return result;
    }

    
    protected void addExclusion(SearchMember _member)
    {
    	m_existingMemberIDs.add(_member.Id);    	
    }

    /**
     * Boxing with Long.valueOf selects remove(Object); a plain long would widen to nothing and
     * call remove(int index) instead.
     */
    protected void removeExclusion(SearchMember _member)
    {
    	m_existingMemberIDs.remove(Long.valueOf(_member.Id));    	
    }
    
    /**
     * Appends the search hits to the current result list and returns that same list, so the
     * caller's assignment keeps m_resultList pointing at it.
     */
    protected List<SearchMember> processExclusions(List<SearchMember> _searchList)
    {
        m_resultList.addAll(_searchList);
        return m_resultList;
    }
    
    
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across result changes.
        return position;
    }

    
    /**
     * Reuses convertView when given, otherwise inflates a suggestion row, then fills name, e-mail
     * and avatar for the member at that position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.user_suggestion_row, parent, false);

        }
        final SearchMember selMember = getItem(position);

        //Set the name of the suggestion
        TextView nameTextView = (TextView)rowView.findViewById(R.id.user_name);
        nameTextView.setText(selMember.Name);

        //Set the email of the suggestion
        TextView emailTextView = (TextView)rowView.findViewById(R.id.user_email);
        emailTextView.setText(selMember.Email);

        ImageView avatar = (ImageView) rowView.findViewById(R.id.user_avatar);

        boolean isUser = selMember.Type == MemberType.USER;

        ImageType type = isUser ? ImageType.USER : ImageType.GROUP;
        ImageKey key = new ImageKey(selMember.Id, selMember.ScaledImageId, selMember.ProfileImageId, type);

        // Stub and external users get a fixed drawable; only other users have their avatar
        // downloaded.
        if (isUser) {
            if(selMember.StubUser) {
                avatar.setImageResource(R.drawable.ic_user_stub_56);
            } else if (selMember.ExternalUser) {
                avatar.setImageResource(R.drawable.ic_user_external_56);
            } else {
                m_imageDownloader.download(key, avatar);
            }
        } else {
            // Groups use the downloader whose placeholder matches their kind, IDCS or not.
            if (WelvatecUtils.isIDCSGroup(selMember)) {
                m_groupIDCSImageDownloader.download(key, avatar);
            } else {
                m_groupCECImageDownloader.download(key, avatar);
            }
        }

        return rowView;
    }

    
    @Override
    public int getCount() {
        return m_resultList != null ? m_resultList.size() : 0;
    }


    /**
     * Filter driving the auto-complete: performFiltering fetches on a worker thread,
     * publishResults applies on the UI thread, and convertResultToString gives the text put into
     * the field on selection.
     */
    protected Filter m_filter = new Filter() {

        // Stripped text of the most recent performFiltering call; publishResults compares against
        // it to drop stale answers.
        private String latestConstraint = "";

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            MembershipSettings.log("performFiltering=" + constraint);
            // Recorded before the slow search so a newer keystroke overwrites it while this search
            // is still running.
            latestConstraint = StringUtil.stripToEmpty(constraint);
            FilterResults result = new FilterResults();
            int size = 0;
            // A null constraint skips the search entirely and reports a count of zero.
            if (constraint != null) {
                postLoadingIndicator(true);
                // Blocking network call, fine here because this method runs off the UI thread.
                m_tempList = search(constraint.toString());
                result.values = m_tempList;
                if (m_tempList != null) {
                    size = m_tempList.size();
                }
                result.count = size;
            } else {
                postLoadingIndicator(false);
            }
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            String currentSearchTerm = StringUtil.stripToEmpty(constraint);

            MembershipSettings.log("publishResults!=" + currentSearchTerm + ":" + m_resultList.size());
            MembershipSettings.log("latestSearchTerm=" + latestConstraint);

            // Example: typing "jo" then "joh" sets latestConstraint to "joh"; when the "jo"
            // results arrive they do not match and are thrown away.
            if (!currentSearchTerm.equals(latestConstraint)) {
                MembershipSettings.log("search term changed!  don't process the result list yet!");
                return;
            }

            // Clears the old rows before adding new ones; a zero count leaves the list empty and
            // invalidates it, so the dropdown shows nothing.
            showLoadingIndicator(false);
            synchronized (m_resultList) {
                m_resultList.clear();
                if (results != null && results.count > 0) {

                    if (m_tempList != null)
                    {
                        m_resultList = processExclusions(m_tempList);
                    }
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Picks the e-mail when it has any non-blank text and the name otherwise; an e-mail of
            // "  " strips to null, so the name is used.
            SearchMember selMember = (SearchMember)resultValue;
            String email = StringUtils.stripToNull(selMember.Email);
            return email == null ? selMember.Name : email;
        }

    };

    
    @Override
    public Filter getFilter() {
        return m_filter;
    }


    /**
     * Returns the rows to show for the text, an empty list when nothing matched, or null on a
     * blank query or a failed first pass.
     */
    protected List<SearchMember> search(String constraint) {

        // Blank text gives null, which performFiltering reports as zero results.
        if (StringUtil.isBlank(constraint)) {
            return null;
        }

        MembershipSettings.log(">>>>>search for registered users:" + constraint);

        int limit = SEARCH_RESULT_LIMIT;
        List<XMemberSearchInfo> result;
        try {
            // First pass with SearchStringComplete false.
            result = findMembersProxy(constraint, limit, false);
        }
        catch (Exception e) {
            MembershipSettings.log("Exception!=" + e.getMessage());
            MembershipSettings.s_logger.log(Level.SEVERE, e.getMessage(), e);
            // A failed first pass shows the search-error toast and returns null, so no rows are
            // shown.
            errorToast(constraint, R.string.error_conversation_add_members_search);
            return null;
        }

        MembershipSettings.log("registered users response=" + result.size());

        List<SearchMember> list = new ArrayList<SearchMember>(result.size());
        for (final XMemberSearchInfo member : result) {

            // Members whose ID is already in the exclusion list are skipped; a member with no ID
            // is never treated as already added.
            final boolean alreadyAdded = member.ID != null && m_existingMemberIDs != null ? m_existingMemberIDs.contains(member.ID.toLong()) : false;
            if (alreadyAdded) {
                continue;
            }

            SearchMember internalMember = new SearchMember(member);

            // Groups are dropped while group search is switched off in the advanced settings.
            if (internalMember.isGroup() && !AdvancedFragment.isGroupsSearchEnabled()) {
                continue;
            }

            // External users pass only when the settings allow them; everyone else passes
            // regardless.
            boolean isIncludeExternalUser = membershipSettings.isExternalUsersEnabled() || !internalMember.ExternalUser;

            MembershipSettings.log("user match:" + internalMember.Name + ":" + internalMember.Email);
            if (!internalMember.Deleted && isIncludeExternalUser) {
                list.add(internalMember);
            }
        }

        MembershipSettings.log("total results=" + list.size());

        // Example: with a limit of 8, a first pass keeping 8 rows returns at once; keeping 5 goes
        // on to the external pass.
        if (list.size() >= limit) {
            return list;
        }

        MembershipSettings.log(">>>>>search for external users:" + constraint);



        List<XMemberSearchInfo> tmpers = null;
        try {
            // Second pass with SearchStringComplete true; a failure here keeps the first-pass rows
            // and shows no toast.
            tmpers = findMembersProxy(constraint, limit, true);
        }
        catch (Exception e) {
            MembershipSettings.log("Exception!=" + e.getCause());
            MembershipSettings.log("Exception!=" + e.getClass().getName());
            MembershipSettings.s_logger.log(Level.SEVERE, e.getMessage(), e);
            //no exception handling (partial results)
            return list;
        }

        MembershipSettings.log("** External users response **" + tmpers.size());
        for(XMemberSearchInfo minfo : tmpers) {
            SearchMember ms = new SearchMember(minfo);
            final boolean alreadyAdded = minfo.ID != null && m_existingMemberIDs != null ? m_existingMemberIDs.contains(minfo.ID.toLong()) : false;
            // From this pass only external users are kept, and only when they are not deleted, not
            // excluded and external users are enabled.
            if(ms.ExternalUser && !ms.Deleted && !alreadyAdded && membershipSettings.isExternalUsersEnabled()) {
                MembershipSettings.log("External user added:" + ms.Name);
                MembershipSettings.log("...email" + ms.Email);
                list.add(ms);
            }

        }

        // The no-match toast appears only when nothing was found, inviting users is off and the
        // text is not a valid e-mail address.
        if (list.size() == 0 && StringUtils.isNotEmpty(constraint)) {
            if (!membershipSettings.isInviteUsersEnabled()) {
                if (!StringUtil.isValidEmail(constraint)) {
                    errorToast(constraint, R.string.error_conversation_add_members_search_no_match);
                }
            }
        }

        return list;
    }


    protected void errorToast(String queryText, int resourceId)
    {
        // Cancels any pending toast before rewriting the shared runnable's fields, so errors
        // within 800 ms of each other show just the last one.
        handler.removeCallbacks(m_executeSearchErrorRunnable);
        m_executeSearchErrorRunnable.m_queryText = queryText;
        m_executeSearchErrorRunnable.m_id = resourceId;

        handler.postDelayed(m_executeSearchErrorRunnable, TOAST_DELAY_MS);
    }

    /**
     * Synchronous call to the member service; the external flag is sent as SearchStringComplete
     * and numResults caps the reply.
     */
    public static List<XMemberSearchInfo> findMembersProxy(String criteria, int numResults, boolean external) {
        XAPI api = Welvatec.getAPI();

        MembershipSettings.log("findMembers! -:" + criteria);

        XFindMembersRequestInfo informationSearchMembers = new XFindMembersRequestInfo();
        informationSearchMembers.SearchString = criteria;
        informationSearchMembers.NumResults = numResults;
        informationSearchMembers.SearchStringComplete = external;
        return api.call(XMemberModule.Server.class).findMembers(informationSearchMembers);
    }
}
