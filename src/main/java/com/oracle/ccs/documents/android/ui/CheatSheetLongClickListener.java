package com.oracle.ccs.documents.android.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import org.apache.commons.lang3.StringUtils;

/**
 * Simple long click listener implementation for items with content descriptions.
 * Implemented as a singleton, since it has no state. Provides us with an easy way 
 * to implement tooltips on views that don't do it automatically. 
 */
public final class CheatSheetLongClickListener implements View.OnLongClickListener {

    /**
     * The class holds no state, so one shared instance serves all views.
     */
    public static final CheatSheetLongClickListener INSTANCE = new CheatSheetLongClickListener();

    /**
     * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
     */
    public boolean onLongClick(View v) {
        
        CharSequence contentDescription = v.getContentDescription();
        if (contentDescription == null || StringUtils.isEmpty(contentDescription.toString())) {
            // Returning false lets other long-click handling proceed when there is nothing to
            // show.
            return false;
        }

        // We display the toast in the same region, adjusted for the current screen.
        Context context = v.getContext();
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        Rect screenRect = new Rect();
        display.getRectSize(screenRect);

        int[] screenLocation = new int[2];
        v.getLocationInWindow(screenLocation);

        Rect rect = new Rect(0, 0, v.getWidth(), v.getHeight());
        rect.offsetTo(screenLocation[0], screenLocation[1]);

        int gravity = 0;

        int xOffset = 0;
        // The toast is anchored to the nearer horizontal side. On a 1080 px wide screen, a view
        // centred at x=200 gets START with offset 200. A view centred at 900 gets END with offset
        // 180.
        if (rect.centerX() < screenRect.centerX()) {
            gravity |= Gravity.START;
            xOffset = rect.centerX();
        } else {
            gravity |= Gravity.END;
            xOffset = screenRect.right - rect.centerX();
        }

        int yOffset = 0;
        // A view in the top half gets the toast below it (offset = view bottom). Otherwise the
        // toast goes above it (offset = screen bottom − view top).
        if (rect.centerY() < screenRect.centerY()) {
            gravity |= Gravity.TOP;
            yOffset = rect.bottom;
        } else {
            gravity |= Gravity.BOTTOM;
            yOffset = screenRect.bottom - rect.top;
        }

        Toast toast = Toast.makeText(context, contentDescription, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();

        return true;
    }
}
