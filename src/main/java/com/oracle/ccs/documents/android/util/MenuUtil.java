package com.oracle.ccs.documents.android.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Map;
import java.util.WeakHashMap;

import com.oracle.webcenter.cloud.documents.android.R;

public final class MenuUtil {
    private static final Map<MenuItem, Drawable> sIconsBeforeDisable = new WeakHashMap<MenuItem, Drawable>();
    /**
     * Helper to avoid unnecessary setVisible calls; returns true if visibility has been set
     */
    public static boolean setVisible(final Menu menu, final int id, final boolean visible) {
        final MenuItem item = menu.findItem(id);
        if (item != null && item.isVisible() != visible) {
            item.setVisible(visible);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the enabled state actually changes; an unknown id returns false.
     * Disabling also swaps the item's icon for a gray-tinted row_action_workflow drawable;
     * enabling again puts back the icon the item had before.
     */
    public static boolean setEnabled(final Context context, final Menu menu, final int id, final boolean enabled) {
        final MenuItem item = menu.findItem(id);
        if (item != null && item.isEnabled() != enabled) {
            item.setEnabled(enabled);
            if (!enabled) {
                final Drawable disableWorkflowDrawable = context.getResources().getDrawable(R.drawable.row_action_workflow);
                // mutate() keeps the gray tint from reaching other users of the same drawable.
                disableWorkflowDrawable.mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                sIconsBeforeDisable.put(item, item.getIcon());
                item.setIcon(disableWorkflowDrawable);
            } else if (sIconsBeforeDisable.containsKey(item)) {
                item.setIcon(sIconsBeforeDisable.remove(item));
            }
            return true;
        }
        return false;
    }
}
