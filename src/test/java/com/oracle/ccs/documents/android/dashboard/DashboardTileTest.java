/*
 * Binds a single approvals tile through the dashboard adapter with no activity, then reads the
 * bound views to check how a count and an old count map to the shown text, the rise arrow and the
 * rise message.
 */
package com.oracle.ccs.documents.android.dashboard;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Rules of a count tile: above the limit it reads "99+", a count that failed reads "--", a rise is told. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DashboardTileTest {

    @Test
    public void countsAboveTheLimitFailedCountsAndRises() {
        // 99 still reads as digits, while 150 reads 99+.
        assertEquals("99", shown(99, 99, R.id.item_count));
        assertEquals("99+", shown(150, 150, R.id.item_count));
        // A count of -1 is a failed count and reads --, even with an old count of 3.
        assertEquals("--", shown(-1, 3, R.id.item_count));
        // A count of 5 after an old count of 2 shows the arrow and the since-last-visit message
        // with the difference, 3.
        View rise = row(5, 2);
        assertEquals(View.VISIBLE, rise.findViewById(R.id.item_up_arrow).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dashboard_since_last_visit_count, 3),
                ((TextView) rise.findViewById(R.id.item_count_message)).getText().toString());
        // A failed count hides the arrow as INVISIBLE, which keeps its space, even though the old
        // count is lower.
        assertEquals(View.INVISIBLE, row(-1, 2).findViewById(R.id.item_up_arrow).getVisibility());
    }

    private static String shown(int count, int oldCount, int id) {
        return ((TextView) row(count, oldCount).findViewById(id)).getText().toString();
    }

    private static View row(int count, int oldCount) {
        // A fresh tile and adapter for every call keep the cases independent of each other.
        DashboardItem tile = new DashboardItem(R.id.dashboard_approvals, R.string.dashboard_approvals,
                R.drawable.ic_ico_dashboard_approvals_drawable, AbstractDashboardItem.Type.APPROVALS);
        tile.setCount(count);
        tile.setOldCount(oldCount);
        DashboardListAdapter adapter = new DashboardListAdapter(RuntimeEnvironment.getApplication(), List.of(tile), -1);
        // Creates and binds the holder as a RecyclerView would, with a detached FrameLayout as the
        // parent.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }
}
