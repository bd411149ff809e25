/*
 * Feeds a list with an item's links in two sections: public links first, then member links, each
 * under a header row, with a boilerplate row standing in for the public links when there are none.
 * Callers push state in through setItem, setPublicLinksFromLoadResults and setCantViewPublicLinks,
 * which update the boilerplate state or notify observers so the list queries the adapter again.
 * getCount, getItemViewType and getItem each derive row positions from the same two list sizes, so
 * they must agree on one layout. getView builds each row by its type, and a popup on each public
 * row starts share, edit or delete for the link at that position.
 */
package com.oracle.ccs.documents.android.item;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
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

import com.oracle.ccs.documents.android.api.SyncClientDataLoader;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.ui.BoilerplateView;
import com.oracle.ccs.documents.android.util.ListViewUtil;
import com.oracle.ccs.mobile.android.util.DateUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.client.CollectionUtils;
import oracle.webcenter.sync.client.PublicLinkService;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.Link;
import oracle.webcenter.sync.data.LinkRole;
import oracle.webcenter.sync.data.MemberLink;
import oracle.webcenter.sync.data.PublicLink;
import oracle.webcenter.sync.data.PublicLinkList;
import oracle.webcenter.sync.data.PublicLinkScope;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter for the links tab
 */
public final class LinksAdapter extends BaseAdapter implements BoilerplateView.BoilerplateViewData {

    /**
     * View type ids must run from 0 up to getViewTypeCount() - 1; the two member types are 0 and 1
     * so they still fit when the count drops to 2 after public links are hidden.
     */
    private static final int MEMBER_LINKS_HEADER = 0;
    private static final int MEMBER_LINKS_ROW = 1;
    private static final int PUBLIC_LINKS_HEADER = 2;
    private static final int PUBLIC_LINKS_ROW = 3;
    private static final int PUBLIC_LINKS_BOILERPLATE_ROW = 4;

    /**
     * Shared two-element result of getExpiredDateString for links with no expiration; index 0 is
     * the display text and index 1 the content description.
     */
    static String blank[] = new String[]{"", ""};
    private final Context context;
    private Item item;
    /**
     * Starts as an empty list so the row math works before setItem supplies the item's member
     * links.
     */
    private List<MemberLink> memberLinks = new ArrayList<>();
    /**
     * Stays null until the first successful load, so every reader checks for null as well as
     * empty.
     */
    private List<PublicLink> publicLinks;
    /**
     * Scopes and roles allowed by the current links configuration; public rows fall back to the
     * configured limit when a link's own value is not in these lists.
     */
    private List<PublicLinkScope> availableScopes;
    private List<LinkRole> availableRoles;
    private PublicLinkList.LinksConfiguration linksConfig;
    private int boilerplateImg;
    private String boilerplateText;
    private boolean userCanAddLinks = false;
    /**
     * True only after a successful load; it gates setBoilerplateTextForLoadedPublicLinks so that a
     * later setItem does not overwrite the loading or error text.
     */
    private boolean linksLoaded = false;
    /**
     * Only ever changes from true to false, and then the public section and its three view types
     * disappear.
     */
    private boolean canViewPublicLinks = true;

    public LinksAdapter(Context context) {
        this.context = context;
        // Passing null puts the adapter in its loading state: the loading text and link watermark
        // show in the boilerplate row until results arrive.
        this.setPublicLinksFromLoadResults(null);
    }

    public void setItem(Item item) {
        boolean isPublished;
        if (this.item == null) {
            isPublished = false;
        } else {
            // A change in the shared status between the old and new item counts as a reason to
            // redraw, because the public section may now read differently.
            isPublished = this.item.getItemStatus().isShared() != item.getItemStatus().isShared();
        }
        this.item = item;
        // Member links are replaced on every call, but observers are notified only for files or
        // when the shared status changed.
        this.memberLinks = item.getMembersLinks();
        if (item.isFile() || isPublished) {
            notifyDataSetChanged();
        }
        // Re-evaluated because the add-links rule depends on the item's capability and default
        // link role.
        setBoilerplateTextForLoadedPublicLinks();
    }


    public void setCantViewPublicLinks() {
        if (canViewPublicLinks) {
            canViewPublicLinks = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Handles three cases: null means still loading, a failed result shows its error text and
     * image, and a success stores the links and configuration and derives the allowed scopes and
     * roles.
     */
    public void setPublicLinksFromLoadResults(SyncClientDataLoader.Result<PublicLinkList> result) {
        if (result != null && result.isSuccess()) {

            if (result != null && result.isSuccess()) {
                // The item name is appended using item.getName(), so setItem must have been called
                // before a successful result with links arrives.
                addNameToEachLinkAndSave(result.data.getLinks());
                this.linksConfig = result.data.getLinksConfig();
                availableScopes = PublicLinksScopeAdapter.getAvailableScopes(linksConfig.getScopeRestriction());
                availableRoles = PublicLinksPermissionsAdapter.getAvailableRoles(linksConfig.getMaxLinkRole());
            }
            linksLoaded = true;
            setBoilerplateTextForLoadedPublicLinks();
        } else {
            // On failure or while loading, publicLinks is left as it was, while the add-links flag
            // is cleared.
            linksLoaded = false;
            if (result != null) {
                boilerplateText = result.error.errorMsgText;
                boilerplateImg = result.error.getBoilerplateImage();
            } else {
                boilerplateText = context.getString(R.string.public_link_boilerplate_loading);
                boilerplateImg = R.drawable.watermark_link;
            }
            this.userCanAddLinks = false;
        }

        // Called in every case so the list recounts rows and the boilerplate row picks up the new
        // text or image.
        notifyDataSetChanged();
    }

    private void setBoilerplateTextForLoadedPublicLinks() {
        // linksConfig is set in the same success branch that sets linksLoaded, so it is non-null
        // whenever this block runs.
        if (linksLoaded) {
            boilerplateImg = R.drawable.watermark_link;
            boolean userCanAddLinks;
            // a user with the LINK_SHARE_WRITE capability can add public links when the item has a default
            // link role and the links configuration has a maximum link role
            if (item != null && item.getCapability(CapabilityEnum.LINK_SHARE_WRITE) &&
                    (item.getDefaultLinkRole() != null && linksConfig.getMaxLinkRole() != null)) {
                userCanAddLinks = true;
            } else {
                userCanAddLinks = false;
            }
            this.userCanAddLinks = userCanAddLinks;

            // Picks the description shown in the boilerplate row: an invitation to share when
            // links can be added, otherwise text about existing links only.
            int boilerplateTextResId = userCanAddLinks ? R.string.public_link_boilerplate_share_desc
                    : R.string.public_link_boilerplate_share_existing_only_desc;
            boilerplateText = context.getString(boilerplateTextResId);

        }
    }


    /**
     * Appends the item name to the URL of each public link and saves the links.
     *
     * @param links public links for the list item.
     */
    private void addNameToEachLinkAndSave(List<PublicLink> links) {
        // An empty or null list skips the service call, but it is still stored, so publicLinks can
        // become null here.
        if (CollectionUtils.isNotEmpty(links)) {
            final PublicLinkService publicLinkService = SyncClientManager.getClient().getPublicLinkService();
            for (final PublicLink link : links) {
                publicLinkService.appendItemNameToUrl(link, item.getName());
            }
        }
        this.publicLinks = links;
    }

    @Override
    public int getViewTypeCount() {
        // Five types with the public section (both headers, both row kinds and the boilerplate),
        // otherwise only the member header and member rows.
        return canViewPublicLinks ? 5 : 2;
    }

    @Override
    public int getItemViewType(final int position) {
        if (canViewPublicLinks) {

            // The layout with public links visible, e.g. 2 public and 3 member links: 0 public
            // header, 1-2 public rows, 3 member header, 4-6 member rows.
            final int memberLinkCount = memberLinks.isEmpty() ? 0 : memberLinks.size();
            final int publicLinksCount = (publicLinks != null && !publicLinks.isEmpty()) ? publicLinks.size() : 0;
            // rows taken by public links, or by the boilerplate row when there are none
            final int publicLinksRowCount = publicLinksCount > 0 ? publicLinksCount : 1;

            // With member links present the public header always shows, even with no public links,
            // so the boilerplate row then sits at position 1 under it.
            if (memberLinkCount > 0) {
                if (position == 0) {
                    return PUBLIC_LINKS_HEADER;
                }

                if (position == 1 && publicLinksCount <= 0) {
                    return PUBLIC_LINKS_BOILERPLATE_ROW;
                }

                // With no public links, publicLinksCount is 0, so this test fails for every
                // position past 1 and control reaches the member header check.
                if (position <= publicLinksCount) {
                    return PUBLIC_LINKS_ROW;
                }

                // The member header follows the public header plus publicLinksRowCount rows; with
                // no public links that is position 2.
                if (position == publicLinksRowCount + 1) {
                    return MEMBER_LINKS_HEADER;
                }

                return MEMBER_LINKS_ROW;
            } else {
                // Without member links and without public links the list is a single boilerplate
                // row with no header.
                if (position == 0 && publicLinksCount <= 0) {
                    return PUBLIC_LINKS_BOILERPLATE_ROW;
                }

                if (position == 0 && publicLinksCount > 0) {
                    return PUBLIC_LINKS_HEADER;
                }

                // Public rows start at position 1 under the header, matching the position - 1
                // lookup in getItem.
                return PUBLIC_LINKS_ROW;
            }
        } else  // can't view public links
            if (position == 0) {
                return MEMBER_LINKS_HEADER;
            } else {
                return MEMBER_LINKS_ROW;
            }
    }

    /**
     * Returns true for member links rows and public links rows.  All others return false
     */
    @Override
    public boolean isEnabled(final int position) {
        // Only link rows can be selected; headers and the boilerplate row cannot.
        return getItemViewType(position) == PUBLIC_LINKS_ROW || getItemViewType(position) == MEMBER_LINKS_ROW;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    private int getSize() {
        final int memberLinksSectionSize = getMemberLinksSectionSize();
        // Must match the positions produced by getItemViewType; e.g. 3 member and 2 public links
        // give 4 + 3 = 7 rows.
        return canViewPublicLinks ? memberLinksSectionSize
                + getPublicLinksSectionSize(memberLinksSectionSize) : memberLinksSectionSize;
    }

    /**
     * Returns the count of rows
     */
    @Override
    public int getCount() {
        return getSize();
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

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
     * Returns the count of public links
     */
    public int getPublicLinkCount() {
        // Counts only links from the last successful load; null and empty both give 0.
        return CollectionUtils.isEmpty(publicLinks) ? 0 : publicLinks.size();
    }

    /**
     * Returns the number of rows in the member links section, including its header
     */
    private int getMemberLinksSectionSize() {
        // Zero when there are no member links, so no member header is shown either.
        return CollectionUtils.isEmpty(memberLinks) ? 0 : memberLinks.size() + 1;
    }

    /**
     * Returns the number of rows in the public links section
     */
    private int getPublicLinksSectionSize(final int memberLinksSectionSize) {
        int size = 1;//account for Public Link boilerplate text

        if (publicLinks != null && !publicLinks.isEmpty()) {
            size = 1 + this.publicLinks.size();
        } else //no public links
            if (memberLinksSectionSize >= 1) { //does user have member links
            size = 2;//account for explicit header row
        }

        return size;

    }

    @Override
    public Link getItem(final int position) {
        Link link;
        // Header and boilerplate rows have no link, so they return null through the default
        // branch.
        switch (getItemViewType(position)) {
            case MEMBER_LINKS_ROW:
                if (canViewPublicLinks) {

                    final int cnt = (publicLinks != null && !publicLinks
                            .isEmpty()) ? publicLinks.size() : 0;
                    final int offset = cnt > 0 ? cnt : 1;
                    // Skips the public header, the public rows (or the boilerplate row) and the
                    // member header; e.g. 2 public links and position 4 give 4 - 2 - 2 = 0, the
                    // first member link.
                    final int memberLinkOffset = position - offset - 2;
                    link = memberLinks.get(memberLinkOffset);
                } else {
                    link = memberLinks.get(position - 1);
                }
                break;
            case PUBLIC_LINKS_ROW:
                if (publicLinks == null || publicLinks.isEmpty()) {
                    link = null;
                } else {
                    // Public row positions start at 1 because position 0 is the public header.
                    link = publicLinks.get(position - 1);
                }
                break;
            default:
                link = null;
        }
        return link;
    }

    /**
     * DataSetObserver registered with the base adapter.
     */
    @Override
    public void registerDataSetObserver(final DataSetObserver dataSetObserver) {
        // Observers registered here are the ones notifyDataSetChanged reaches.
        super.registerDataSetObserver(dataSetObserver);
    }

    /**
     * DataSetObserver unregistered from the base adapter.
     */
    @Override
    public void unregisterDataSetObserver(final DataSetObserver dataSetObserver) {
        super.unregisterDataSetObserver(dataSetObserver);
    }

    /**
     * RecyclerView observers are ignored; only the ListView-style observers above get change
     * notifications.
     */
    @Override
    public void registerDataSetObserver(final androidx.recyclerview.widget.RecyclerView.AdapterDataObserver observer) {
        //no-op
    }

    @Override
    public void unregisterDataSetObserver(final androidx.recyclerview.widget.RecyclerView.AdapterDataObserver observer) {
        //no-op
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view;
        // Dispatches on the same type that getItemViewType reports, so each row receives a
        // recycled view inflated for its own layout.
        switch (getItemViewType(position)) {
            case MEMBER_LINKS_HEADER:
                view = getHeaderView(convertView, parent, false); //show as members links header
                break;
            case MEMBER_LINKS_ROW:
                view = getMemberLinkView(position, convertView, parent);
                break;
            case PUBLIC_LINKS_HEADER:
                view = getHeaderView(convertView, parent, true); //show as public links header
                break;
            case PUBLIC_LINKS_ROW:
                view = getPublicLinkView(position, convertView, parent);
                break;
            case PUBLIC_LINKS_BOILERPLATE_ROW:
                view = getPublicLinkBoilerplateView(convertView, parent);
                break;
            default:
                view = null;
        }
        return view;
    }

    /**
     * Returns the header view for the list
     *
     * @param publicHeaderText if true the header should say "public", otherwise it should say "member"
     */
    private View getHeaderView(View convertView, final ViewGroup parent, boolean publicHeaderText) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.docs_list_section_header, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.section_header_text);
        // When a recycled view lacks the title view, a fresh header is inflated so the cast and
        // setText always have a target.
        if (title == null) //convert views are not the same,so replace
        {
            convertView = inflater.inflate(R.layout.docs_list_section_header, parent, false);
            title = (TextView) convertView.findViewById(R.id.section_header_text);
        }
        title.setText(publicHeaderText ? R.string.links_header_public : R.string.links_header_members);
        return convertView;
    }

    /**
     * Returns text and content description for a link's expiry, or the shared blank pair when the
     * link has no expiration time.
     */
    public static String[] getExpiredDateString(Context context, final PublicLink link) {
        if (link.getExpirationTime() == null) {
            //if we don't know the expiration display nothing
            return blank;
        }
        // The last resource is chosen by expiry state, so an expired link reads with past wording
        // and a live link with future wording.
        String[] result = DateUtil.getTimeAgoStringWithContentDesc(context.getResources(), link.getExpirationTime().getTimeInMillis(),
                R.string.expired_friendly_date_less_than_one_min_ago,
                R.string.expired_friendly_date_x_minutes_ago_short,
                R.string.expires_friendly_date_today_at_x_time,
                R.string.expired_friendly_date_yesterday_at_x_time,
                false,
                R.string.expired_friendly_date_x_days_ago,
                link.isExpired() ? R.string.expired_friendly_date_xdays_at_ytime : R.string.expires_friendly_date_xdays_at_ytime
        );

        return result;
    }

    /**
     * Returns a link view for the public links section
     *
     * @param position    position of the link in the list
     * @param convertView view passed back to the adapter
     * @param parent      parent view
     * @return view containing the linked values
     */
    private View getPublicLinkView(final int position, View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.docs_item_details_links_tab_public_row, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.public_link_row_name);
        if (name == null) //convert views are not the same,so replace
        {
            convertView = inflater.inflate(R.layout.docs_item_details_links_tab_public_row, parent, false);
            name = (TextView) convertView.findViewById(R.id.public_link_row_name);
        }
        final PublicLink link = (PublicLink) getItem(position);
        if (StringUtils.stripToNull(link.getName()) != null)
            name.setText(link.getName());
        else
            name.setText("");

        //permissions
        final TextView permissions = (TextView) convertView.findViewById(R.id.public_link_row_role);
        // A role outside the configured allowed roles is shown as the configuration's maximum link
        // role instead.
        final LinkRole role = (availableRoles.contains(link.getRole()) ? link.getRole() : linksConfig.getMaxLinkRole());
        final int linkRoleNameId = PublicLinksPermissionsAdapter.getRoleName(role);
        if (linkRoleNameId > 0) {
            permissions.setText(linkRoleNameId);
        }

        //scope
        if (SyncClientManager.supportsFeature(Feature.LINKS_R5)) {
            final TextView scope = (TextView) convertView.findViewById(R.id.public_link_row_scope);
            scope.setVisibility(View.VISIBLE);
            PublicLinkScope lkScope = availableScopes.contains(link.getScope()) ? link.getScope() : linksConfig.getScopeRestriction();
            scope.setText(PublicLinksScopeAdapter.getScope(lkScope));
        }

        final ImageView accessCodeIcon = (ImageView) convertView.findViewById(R.id.public_link_row_access_code);
        final TextView expiration = (TextView) convertView.findViewById(R.id.public_link_row_expiry);
        // The lock icon shows only for password-protected links, and the expiry line only when an
        // expiration time exists.
        accessCodeIcon.setVisibility(link.isPasswordProtected() ? View.VISIBLE : View.GONE);
        if (link.getExpirationTime() != null) {
            String[] dateDesc = getExpiredDateString(context, link);
            expiration.setText(dateDesc[0]);
            expiration.setContentDescription(dateDesc[1]);
            expiration.setVisibility(View.VISIBLE);
        } else {
            expiration.setVisibility(View.GONE);
        }
        // Both branches set a color, so a recycled row never keeps the gray of an expired link.
        if (link.isExpired()) {
            name.setTextColor(Color.GRAY);
            permissions.setTextColor(Color.GRAY);
        } else {
            name.setTextColor(Color.BLACK);
            permissions.setTextColor(Color.BLACK);
        }

        //set options menu
        final ImageView optionsMenuImg = (ImageView) convertView.findViewById(R.id.osn_row_action_more);

        // The overflow menu is offered when the user can update or delete links; otherwise the
        // button and its divider are hidden.
        if (item != null && (item.getCapability(CapabilityEnum.LINK_SHARE_UPDATE)
                || item.getCapability(CapabilityEnum.LINK_SHARE_DELETE))) {
            optionsMenuImg.setOnClickListener(new PublicLinkActionMenuListener(position, link.isExpired()));
            optionsMenuImg.setNextFocusRightId(R.id.action_create_public_link);
        } else {
            optionsMenuImg.setVisibility(View.GONE);
            View divider = convertView.findViewById(R.id.osn_row_action_more_divider);
            divider.setVisibility(View.GONE);
        }
        // Expired links cannot be selected as rows, though their overflow menu can still open.
        if (isEnabled(position) && !link.isExpired()) {
            //send touch events of this view to the list view to select the row
            convertView.setOnClickListener(ListViewUtil.forwardToAdapterViewClickListener);
        } else {
            // Cleared explicitly because a recycled view may still carry the forwarding listener
            // from a live link.
            convertView.setOnClickListener(null); //clear any click handlers
        }
        return convertView;
    }

    /*
     * 	View for row in the member links section
     */
    private View getMemberLinkView(final int position, View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.docs_item_details_links_tab_member_row, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.member_link_row_name);
        if (name == null) //convert views are not the same,so replace
        {
            convertView = inflater.inflate(R.layout.docs_item_details_links_tab_member_row, parent, false);
            name = (TextView) convertView.findViewById(R.id.member_link_row_name);
        }
        final MemberLink link = (MemberLink) getItem(position);
        name.setText(getMemberLinkName(link));
        TextView desc = (TextView) convertView.findViewById(R.id.member_link_row_desc);
        desc.setText(getMemberLinkDesc(link));
        // Member rows are always enabled, so every member row forwards its clicks to the list.
        if (isEnabled(position)) {
            //send touch events of this view to the list view to select the row
            convertView.setOnClickListener(ListViewUtil.forwardToAdapterViewClickListener);
        }
        return convertView;
    }

    /**
     * Any type other than DOWNLOAD, including VIEW_ONLINE, is labelled as a view link;
     * getMemberLinkDesc follows the same rule for descriptions.
     */
    private int getMemberLinkName(final MemberLink link) {
        switch (link.getType()) {
            case DOWNLOAD:
                return R.string.member_link_type_download;
            case VIEW_ONLINE:
            default:
                return R.string.member_link_type_view;
        }
    }

    private int getMemberLinkDesc(final MemberLink link) {
        switch (link.getType()) {
            case DOWNLOAD:
                return R.string.member_link_type_download_desc;
            case VIEW_ONLINE:
            default:
                return R.string.member_link_type_view_desc;
        }
    }

    /**
     * This is the boilerplate view that should be shown in the public links section when the user doesn't have any public links
     *
     * @param convertView passed by the adapter
     * @param parent      parent view passed by the adapter
     * @return boilerplate view for the empty view in the public links section
     */
    private View getPublicLinkBoilerplateView(View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.docs_item_details_links_tab_boilerplate, parent, false);
        }
        // The boilerplate widget reads its image and text from this adapter through the
        // BoilerplateViewData methods above.
        final BoilerplateView boilerplate = (BoilerplateView) convertView.findViewById(android.R.id.empty);

        // Rebinds only when the widget is attached to a different data source.
        if (boilerplate.getData() != this) {
            boilerplate.setData(this);
        }
        return convertView;
    }

    /**
     * Listens for the onClick event for the ImageView which represents this menu.
     */
    private final class PublicLinkActionMenuListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
        /**
         * The row position captured when the row was bound; the link is looked up again at click
         * time, so it is whatever link sits at that position then.
         */
        private final int selectedRowPositionId;
        private final boolean expiredLink;

        public PublicLinkActionMenuListener(final int selectedRowPositionId, boolean expiredLink) {
            this.selectedRowPositionId = selectedRowPositionId;
            this.expiredLink = expiredLink;
        }

        @Override
        public void onClick(final View anchorView) {
            // The menu is built afresh on each click, so its visible entries reflect the current
            // capabilities of the adapter's item.
            final PopupMenu menu = new PopupMenu(context, anchorView);
            menu.setOnMenuItemClickListener(this);
            final MenuInflater menuInflater = menu.getMenuInflater();
            final Menu menuView = menu.getMenu();
            menuInflater.inflate(R.menu.docs_public_links_context_menu, menu.getMenu());
            // Sharing is hidden for expired links, while edit and delete follow the item's
            // LINK_SHARE_UPDATE and LINK_SHARE_DELETE capabilities.
            menuView.findItem(R.id.action_public_link_share_link).setVisible(!expiredLink);
            menuView.findItem(R.id.action_public_link_edit).setVisible(item
                    .getCapability(CapabilityEnum.LINK_SHARE_UPDATE));
            menuView.findItem(R.id.action_public_link_delete).setVisible(item
                    .getCapability(CapabilityEnum.LINK_SHARE_DELETE));
            menu.show();
        }

        @Override
        public boolean onMenuItemClick(final MenuItem item) {
            // The parameter named item shadows the adapter's field, which is why the cases below
            // use LinksAdapter.this.item.
            final PublicLink link = (PublicLink) getItem(selectedRowPositionId);
            switch (item.getItemId()) {
                case R.id.action_public_link_share_link:
                    // Each action returns true to mark the menu click as handled; an unknown id
                    // returns false.
                    ItemActions.sendLink(context, LinksAdapter.this.item, link.getURL());
                    return true;
                case R.id.action_public_link_edit:
                    ShareLinkActivity.edit(context, LinksAdapter.this.item, link, linksConfig);
                    return true;
                case R.id.action_public_link_delete:
                    DeletePublicLinkTask.deletePublicLink(context, LinksAdapter.this.item, link);
                    return true;
                default:
                    return false;
            }
        }
    }
}
