package com.oracle.ccs.documents.android.item;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.text.BidiFormatter;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.application.DocsIntentGenerator;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Folder;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the path of an item as a breadcrumb description
 *
 */
public final class PathWidget extends AppCompatButton
        implements PopupMenu.OnMenuItemClickListener {

    private final PopupMenu popupMenu;
    private List<Folder> path;
    private RequestContext requestContext;

    public PathWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        popupMenu = new PopupMenu(context, this);
        popupMenu.setOnMenuItemClickListener(this);
    }

    public PathWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PathWidget(Context context) {
        this(context, null);
    }

    /**
     * Set the path array that should be used
     *
     * @param path    - Breadcrumb trail, always starts at root
     */
    public void setPath(List<Folder> path, RequestContext requestContext) {
        // Stores the caller's list. getPath returns this same reference, and menu ids index into
        // it.
        this.path = path;
        this.requestContext = requestContext;
        final Menu folders = popupMenu.getMenu();
        // clear the existing menu first
        folders.clear();

        // A null or empty path clears the menu, blanks the text and hides the widget.
        if (path != null && !path.isEmpty()) {
            final int length = path.size();
            StringBuilder pathBuilder = new StringBuilder(50);
            StringBuilder descBuilder = new StringBuilder(50);

            for (int i = 0; i < length; i++) {
                // get the name
                String name = path.get(i).getName();

                // The first entry is the root and may carry an alias id as its name.
                if (i == 0) {
                    // this is a home, so make sure the correct name is used
                    name = getRootName(name);
                }

                // the name the user will see
                pathBuilder.append(BidiFormatter.getInstance().unicodeWrap(name));
                // Every crumb, the last included, is followed by the separator, for example "A > B
                // > ".
                pathBuilder.append(" > ");

                // add to navigation menu
                folders.add(Menu.NONE, i, 0, name);

                // accessibility description
                descBuilder.append(name);
                descBuilder.append(", ");
            }

            this.setText(pathBuilder.toString());
            // stripEnd treats ", " as a set of characters. "A, B, " becomes "A, B", and trailing
            // commas or spaces in the last name are removed too.
            this.setContentDescription(StringUtils.stripEnd(descBuilder.toString(), ", "));

            // make visible
            this.setVisibility(View.VISIBLE);
        } else {
            // remove the text and content description
            this.setText("");
            this.setContentDescription("");

            // no path, so hide control
            this.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a reference to the current path for this instance of the control.
     *
     * @return A reference to the path being shown.
     */
    public List<Folder> getPath() {
        return path;
    }

    private String getRootName(String rootId) {
        // use the correct name for the file/folder home - it may be aliases
        if (StringUtils.equals(rootId, "@cloudHome")) {
            // files home
            return getResources().getString(R.string.all_files);
        } else {
            return rootId;
        }
    }

    @Override
    public boolean performClick() {
        // The base call keeps click listeners and accessibility events. The menu is then always
        // shown, and true is always returned.
        super.performClick();
        popupMenu.show();
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // get the id of the menu item that approximates to the crumb position in the path array
        final int crumbId = item.getItemId();
        // get the folder info
        final Folder folder = path.get(crumbId);

        Intent intent;

        // Home opens the documents home screen and does not use requestContext.
        if (StringUtils.equals(folder.getId(), "@cloudHome")) {
            // build the files home intent
            ContentApplication.appCtx().getIntentGenerator();
            intent = DocsIntentGenerator.buildDocumentsHomeIntent(ContentApplication.appCtx());
        } else {
            // Other folders open their children with the requestContext from the last setPath
            // call.
            intent = ContentApplication.appCtx().getIntentGenerator()
                            .buildFolderChildrenIntent(getContext(), folder.getResourceId(), requestContext);
        }

        // send intent - this results in the relevant activity being made the current view
        this.getContext().startActivity(intent);

        return true;
    }
}
