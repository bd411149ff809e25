/*
 * Supplies the rows of an instant-search list in which one flat list of XDTO entries mixes section
 * headers, footers, empty-state messages and result items. getItemViewType maps each entry's class
 * to one of four row types, newView inflates the matching layout and tags it with a view holder,
 * and getView fills that holder, inflating afresh when a recycled view carries the wrong holder.
 * The Filter does not narrow the list: it records the typed query, which setRowText then bolds
 * inside each result name, and asks the list to redraw.
 */
package com.oracle.ccs.mobile.android.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.oracle.ccs.documents.android.util.FileType;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.WelvatecUtils;
import com.oracle.ccs.mobile.android.CompatHelper;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.ui.adapters.BaseListAdapter;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.webcenter.sync.data.Item;

import org.apache.commons.io.FilenameUtils;

import welvatec.common.modules.autocomplete.infos.XAutoCompleteInfo;
import welvatec.common.modules.autocomplete.infos.XAutoCompleteUserInfo;
import welvatec.common.modules.search.infos.XSearchResultInfo;
import welvatec.core.info.XDTO;

class InstantSearchAdapter extends BaseListAdapter<XDTO> implements Filterable {
    private Filter m_filter;
    /**
     * The same list object given to the base constructor; it is only assigned there and afterwards
     * changed in place.
     */
    private List<XDTO> m_resultList;

    /**
     * These values must stay in 0 to getViewTypeCount() - 1, since the Android list view uses them
     * as indexes for recycling rows.
     */
    private static final int ROW_TYPE_HEADER = 0;
    private static final int ROW_TYPE_SEARCH_RESULT = 1;
    private static final int ROW_TYPE_FOOTER = 2;
    private static final int ROW_TYPE_EMPTY = 3;

    // query text to be highlighted
    private String mQueryText;

    InstantSearchAdapter(final Context context, final List<XDTO> resultList){
        super(context, R.layout.search_instant_list_row, resultList);
        m_resultList = resultList;
    }

    void setResultList(final List<XDTO> resultList) {
        // Copies the new entries into the existing list instead of swapping references; this
        // method does not notify the list view itself.
        m_resultList.clear();
        m_resultList.addAll(resultList);
    }

    @Override
    public XDTO getItem(final int position){
        // position must lie in 0 to getCount() - 1, otherwise List.get throws.
        return ((m_resultList != null ? m_resultList.get(position) : null));
    }

    @Override
    public int getCount(){
        return (m_resultList != null ? m_resultList.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        final XDTO cItem = getItem(position);
        if (cItem instanceof HeaderInfo) {
            return ROW_TYPE_HEADER;
        }

        if (cItem instanceof FooterInfo) {
            return ROW_TYPE_FOOTER;
        }

        if (cItem instanceof EmptyInfo) {
            return ROW_TYPE_EMPTY;
        }

        // Every entry that is not one of the three info classes, such as XSearchResultInfo or
        // XAutoCompleteInfo, is drawn as a result row.
        return ROW_TYPE_SEARCH_RESULT;
    }

    @Override
    public View newView(final Context context, final int position, final ViewGroup viewGroup) {
        final int iRowType = getItemViewType(position);
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        View cView;
        ViewHolder vh;
        switch (iRowType) {
            case ROW_TYPE_EMPTY:
                cView = layoutInflater.inflate(R.layout.search_list_row_empty, null);
                vh = new SearchEmptyViewHolder(cView);
                break;
            case ROW_TYPE_FOOTER:
                cView = layoutInflater.inflate(R.layout.search_list_row_footer, null);
                vh = new SearchFooterViewHolder(cView);
                break;
            case ROW_TYPE_HEADER:
                cView = layoutInflater.inflate(R.layout.search_list_row_header, null);
                vh = new SearchHeaderViewHolder(cView);
                break;
            case ROW_TYPE_SEARCH_RESULT:
            default:
                cView = layoutInflater.inflate(R.layout.search_instant_list_row, null);
                vh = new SearchResultViewHolder(cView);
        }

        // getView reads this tag back both to reuse the row and to check which row type it was
        // built for.
        cView.setTag(vh);
        return cView;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup viewGroup) {
        View cView = super.getView(position, convertView, viewGroup);
        final XDTO cItem = getItem(position);
        final int iRowType = getItemViewType(position);
        // The holder class is compared with the row type in each case below; when they differ,
        // newView inflates a fresh view, e.g. a header view offered for a result row.
        final ViewHolder vh = (ViewHolder) cView.getTag();

        switch (iRowType) {
            case ROW_TYPE_EMPTY:
                if (!(vh instanceof SearchEmptyViewHolder)) {
                    cView = newView(getContext(), position, viewGroup);
                }
                final SearchEmptyViewHolder evh = (SearchEmptyViewHolder) cView.getTag();
                // Empty and footer texts are parsed as HTML, so they may carry markup; header text
                // is set as plain text.
                evh.RowText.setText(CompatHelper.fromHtml(((EmptyInfo) cItem).getText()));
                break;
            case ROW_TYPE_FOOTER:
                if (!(vh instanceof SearchFooterViewHolder)) {
                    cView = newView(getContext(), position, viewGroup);
                }
                final SearchFooterViewHolder fvh = (SearchFooterViewHolder) cView.getTag();
                fvh.RowText.setText(CompatHelper.fromHtml(((FooterInfo) cItem).getFooter()));
                break;
            case ROW_TYPE_HEADER:
                if (!(vh instanceof SearchHeaderViewHolder)) {
                    cView = newView(getContext(), position, viewGroup);
                }
                final SearchHeaderViewHolder hvh = (SearchHeaderViewHolder) cView.getTag();
                final HeaderInfo cHeader = (HeaderInfo) cItem;
                hvh.RowText.setText(cHeader.getHeader());
                // GONE rather than INVISIBLE, so a header without more results reserves no space
                // for the link.
                hvh.MoreText.setVisibility(cHeader.hasMore() ? View.VISIBLE : View.GONE);
                break;
            case ROW_TYPE_SEARCH_RESULT:
                if (!(vh instanceof SearchResultViewHolder)) {
                    cView = newView(getContext(), position, viewGroup);
                }

                // Entries of any other class fall through both branches and leave the row's views
                // as they were.
                if(cItem instanceof XSearchResultInfo) {
                    final SearchResultViewHolder rvh = (SearchResultViewHolder) cView.getTag();
                    final XSearchResultInfo cSearchResult = (XSearchResultInfo) cItem;
                    // Only document results carry an Item; any other ObjectInfo leaves item null,
                    // and the row is blanked below.
                    final Item item = (cSearchResult.ObjectInfo instanceof XDocumentSearchResultInfo) ?
                            ((XDocumentSearchResultInfo) cSearchResult.ObjectInfo).Item : null;

                    if (item != null) {
                        // Middle truncation keeps both the start of a long file name and its
                        // extension visible.
                        rvh.RowText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                        setRowText(rvh.RowText, item.getName());

                        if (item.isFile()) {
                            // For "report.pdf" this gives "pdf", which picks the icon via FileType
                            // and is also shown as text on the thumbnail.
                            final String ext = FilenameUtils.getExtension(item.getName());
                            final FileType type = FileType.getTypeForExtension(ext);
                            final Drawable iconDrawable = ContextCompat.getDrawable(getContext(), type.getIcon());
                            rvh.RowImage.setImageDrawable(iconDrawable);
                            rvh.RowImageText.setText(ext);
                            rvh.RowImageText.setVisibility(View.VISIBLE);
                        } else {
                            // Folders get a fixed icon and hide the extension label that a
                            // recycled file row may still show.
                            rvh.RowImage.setImageResource(R.drawable.ic_folder_small);
                            rvh.RowImageText.setVisibility(View.GONE);
                        }
                    } else {
                        // Clears every field so a recycled row shows nothing from its previous
                        // item.
                        rvh.RowText.setText("");
                        rvh.RowImage.setImageDrawable(null);
                        rvh.RowImageText.setVisibility(View.GONE);
                    }

                } else if(cItem instanceof XAutoCompleteInfo) {
                    final SearchResultViewHolder rvh = (SearchResultViewHolder) cView.getTag();
                    final XAutoCompleteInfo cInfo = (XAutoCompleteInfo) cItem;
                    // End truncation is used for auto-complete names, unlike the middle truncation
                    // used for file names.
                    rvh.RowText.setEllipsize(TextUtils.TruncateAt.END);

                    setRowText(rvh.RowText, cInfo.Name);
                    // Auto-complete rows have no extension label, so it is hidden in case the row
                    // was last used for a file.
                    rvh.RowImageText.setVisibility(View.GONE);
                    setImageResource(cInfo, rvh.RowImage);
                }
        }

        return cView;
    }

    private void setRowText(final TextView view, final String text) {
        // Wraps every case-insensitive match of the query in bold tags. Pattern.quote makes regex
        // characters in the query literal, and the matched text keeps its original casing; all
        // text is HTML-escaped before being parsed. E.g. "Budget Report"
        // with query "rep" gives "Budget <b>Rep</b>ort". mQueryText must be set by
        // performFiltering before rows are drawn.
        final Matcher m = Pattern.compile(Pattern.quote(mQueryText), Pattern.CASE_INSENSITIVE).matcher(text);
        final StringBuilder sb = new StringBuilder();
        int last = 0;
        // Each match appends the text since the previous match, then the bolded match: query "a"
        // in "Data" builds D<b>a</b>t<b>a</b>, and the empty tail is appended last.
        while (m.find()) {
            sb.append(TextUtils.htmlEncode(text.substring(last, m.start())))
                    .append("<b>").append(TextUtils.htmlEncode(m.group())).append("</b>");
            last = m.end();
        }
        sb.append(TextUtils.htmlEncode(text.substring(last)));
        final String out = sb.toString();
        view.setText(CompatHelper.fromHtml(out));
    }

    public static void setImageResource(final XAutoCompleteInfo user, final ImageView view) {
        // Picks a placeholder drawable from the entity's object type; for a user, the stub check
        // comes first, so a user that is both stub and external gets the stub image.
        final ObjectType type = ObjectType.findTypeById(user.ObjectType);
        int iResourceId = 0;
        switch (type) {
            case GROUP:
                iResourceId = WelvatecUtils.isIDCSGroup(user) ? ImagePlaceholder.GROUP_IDCS_LIST.getResourceId() : ImagePlaceholder.GROUP_CEC_LIST.getResourceId();
                break;

            case USER:
                iResourceId = ImagePlaceholder.USER_LIST.getResourceId();
                if (user instanceof XAutoCompleteUserInfo) {
                    final XAutoCompleteUserInfo cUser = (XAutoCompleteUserInfo)user;
                    if (cUser.isStubUser()) {
                        iResourceId = ImagePlaceholder.USER_PROFILE_STUB_24.getResourceId();
                    } else if (cUser.IsExternalUser) {
                        iResourceId = ImagePlaceholder.USER_PROFILE_EXTERNAL_24.getResourceId();
                    }
                }
                break;

            case CONVERSATION:
                iResourceId = R.drawable.ic_ico_forum;
                break;

            case CHAT:
                iResourceId = R.drawable.ic_ico_message;
                break;

            default:
                iResourceId = R.drawable.list_item_generic_placeholder;
                break;
        }

        // A zero ID leaves the view's current image in place.
        if (iResourceId > 0) {
            view.setImageResource(iResourceId);
        }
    }

    /**
     * Common base type so getView can cast any row tag to one type, then test the concrete holder
     * with instanceof.
     */
    private class ViewHolder {
    }

    private class SearchResultViewHolder extends ViewHolder {
        ImageView RowImage;
        TextView RowImageText;
        TextView RowText;

        SearchResultViewHolder(View v) {
            RowImage = (ImageView) v.findViewById(R.id.oracle_thumbnail_image);
            RowImageText = (TextView) v.findViewById(R.id.oracle_thumbnail_text);
            RowText = (TextView) v.findViewById(R.id.row_text);

            int imageSize = getContext().getResources().getDimensionPixelSize(R.dimen.document_thumbnail_small);
            // The cast requires the thumbnail's parent in the result row layout to be a
            // FrameLayout; the image is then forced to a square of the small thumbnail size.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) RowImage.getLayoutParams();
            params.width = imageSize;
            params.height = imageSize;
            RowImage.setLayoutParams(params);
        }
    }

    private class SearchHeaderViewHolder extends ViewHolder {
        TextView MoreText;
        TextView RowText;

        SearchHeaderViewHolder(View v) {
            MoreText = (TextView) v.findViewById(R.id.section_more);
            RowText = (TextView) v.findViewById(R.id.section_header);
        }
    }

    private class SearchFooterViewHolder extends ViewHolder {
        TextView RowText;

        SearchFooterViewHolder(View v) {
            RowText = (TextView) v.findViewById(R.id.section_footer);
        }
    }

    private class SearchEmptyViewHolder extends ViewHolder {
        TextView RowText;

        SearchEmptyViewHolder(View v) {
            RowText = (TextView) v.findViewById(R.id.section_empty);
        }
    }

    @Override
    public Filter getFilter() {
        // Built once and reused, so every call returns the same Filter instance.
        if (m_filter != null) {
            return m_filter;
        }

        m_filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Android runs this on the filter's worker thread; it only stores the query and
                // hands back the current list unchanged, whatever setResultList last supplied.
                mQueryText = constraint.toString();
                final FilterResults fr = new FilterResults();
                fr.values = m_resultList;
                fr.count = m_resultList == null ? 0 : m_resultList.size();
                return fr;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A missing or empty result invalidates the list; otherwise it is redrawn,
                // re-highlighting names against the new query.
                if (results == null || results.count <= 0) {
                    notifyDataSetInvalidated();
                    return;
                }

                notifyDataSetChanged();
            }
        };

        return m_filter;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of ROW_TYPE constants, four here.
        return 4;
    }
}
