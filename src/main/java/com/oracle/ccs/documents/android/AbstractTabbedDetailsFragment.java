/*
 * Base fragment that pages through detail tabs with a ViewPager fed by a subclass-built pager
 * adapter, and binds that pager to a TabLayout. When the host is an AbstractBaseDetailsActivity,
 * the tab strip belongs to that activity. Otherwise it comes from the fragment's own layout and is
 * collapsed to zero height when there are fewer than two pages. A tab id passed in the arguments
 * chooses the starting page. Swipes keep the tab selection in step and post a tab-changed event on
 * scopedBus. In its own activity, the fragment shows a coach mark on the tabs when
 * CoachMarkManager reports that one is required.
 */
package com.oracle.ccs.documents.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.oracle.ccs.documents.android.coachmark.CoachMarkManager;
import com.oracle.ccs.documents.android.coachmark.CoachMarkSupportCallback;
import com.oracle.ccs.documents.android.coachmark.Target;
import com.oracle.ccs.documents.android.coachmark.ViewTarget;
import com.oracle.ccs.documents.android.item.TabbedLayoutTabChangedEvent;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTabbedDetailsFragment extends DocsBaseFragment implements CoachMarkSupportCallback {

    protected AbstractTabbedDetailsPagerAdapter pagerAdapter;
    protected boolean fragmentDisplayedInOwnActivity;
    protected TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * A value of -1 means no starting tab was requested; any other value is a tab id, not a page
     * index.
     */
    protected int initialTabId = -1;

    private CoachMarkManager coachMarkManager = null;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Assumes arguments were supplied; the key's absence falls back to -1.
        initialTabId = args.getInt("oracle.wcc.intent.extra.PROPERTIES_INITIAL_TAB_ID", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.tabbed_properties_layout, container, false);
        // This decides whether the tab strip is taken from the activity or from this fragment's
        // own layout.
        fragmentDisplayedInOwnActivity = getActivity() instanceof AbstractBaseDetailsActivity;

        pagerAdapter = createPagerAdapter();
        viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerPageChangeListener);

        if (fragmentDisplayedInOwnActivity) {
            tabLayout = ((AbstractBaseDetailsActivity) getActivity()).getTabLayout();

        } else {
            tabLayout = view.findViewById(R.id.details_tabs);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setVisibility(View.VISIBLE);

            // Only the embedded strip is collapsed; an activity-owned strip keeps its height.
            adjustTabVisibilityIfOnlyOneTab();
        }
        // These run in both branches, so the embedded strip is bound to the pager a second time.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);

        if (initialTabId > -1) {
            // goToTab maps the id to a page index; an id with no matching page leaves the pager on
            // its first page.
            goToTab(initialTabId);
        }

        String propertiesCoachMarkPreferenceKey = getPropertiesCoachMarkPreferenceKey();
        if (fragmentDisplayedInOwnActivity  && CoachMarkManager.isCoachMarksRequired(getActivity(), propertiesCoachMarkPreferenceKey)) {
            if (tabLayout != null){
                addCoachMarks(getCoachMarkTargets(tabLayout));
            }
        }

        return view;
    }

    /**
     * Adjusts the tab height when there are less than two tabs.
     */
    protected void adjustTabVisibilityIfOnlyOneTab() {
        ViewGroup.LayoutParams lp = tabLayout.getLayoutParams();
        // For example, with one page the height becomes 0, so the strip stays in the layout but
        // takes no space; with two or more pages it wraps its content.
        lp.height = pagerAdapter.getCount() < 2 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        tabLayout.setLayoutParams(lp);
    }

    protected final ViewPager.OnPageChangeListener pagerPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab selection in step with swipes and posts both the position and the
            // selected page's tab id.
            tabLayout.getTabAt(position).select();
            scopedBus.post(new TabbedLayoutTabChangedEvent(position, pagerAdapter.tabs.get(position)));
        }
    };

    protected abstract AbstractTabbedDetailsPagerAdapter createPagerAdapter();

    public FragmentPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    public void goToTab(int tabId) {
        // find page index by tab id
        int index = pagerAdapter.getTabIndexId(tabId);
        // getTabIndexId returns -1 for an id of -1 or an unknown id; otherwise the pager scrolls
        // smoothly to the matching page.
        if (index > -1) {
            viewPager.setCurrentItem(index, true);
        }
    }

    public void addCoachMarks(List<Target> targets) {
        // The first call creates a manager that adds its view to the window decor, builds the
        // container under the coach-mark preference key and displays it. Later calls only add
        // their targets to the existing layout.
        if (coachMarkManager == null) {

            final String preferenceKey = getPropertiesCoachMarkPreferenceKey();
            coachMarkManager = new CoachMarkManager(this, CoachMarkManager.AddViewLocationEnum.ADD_TO_DECOR);
            coachMarkManager.addCoachMarkContainerView(true, targets, preferenceKey);
            coachMarkManager.displayCoachMarks();

        } else {
            coachMarkManager.addTargetsToCoachMarkLayout(0, targets);
        }
    }

    @Override
    public void onCoachMarksDismissed() {}

    /**
     * Routes externally supplied targets through the same create-or-append logic.
     */
    public void onAddCoachMarks(List<Target> targets) {
        addCoachMarks(targets);
    }

    protected abstract String getPropertiesCoachMarkPreferenceKey();

    @Override
    public Activity getCoachMarkActivity() {
        return getActivity();
    }

    private List<Target> getCoachMarkTargets(TabLayout tabLayout) {

        boolean isLeftToRight = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;

        List<Target> targetList = new ArrayList<>();

        // In right-to-left layouts the mark is anchored at the bottom right, so it sits at the
        // side where the tabs begin.
        ViewTarget.CoachMarkLocationEnum coachMarkLocation = isLeftToRight ? ViewTarget.CoachMarkLocationEnum.BOTTOM_LEFT_OF_VIEW : ViewTarget.CoachMarkLocationEnum.BOTTOM_RIGHT_OF_VIEW;
        Target tabTarget = new ViewTarget(getString(R.string.coach_marks_item_properties_tabs), tabLayout, coachMarkLocation);
        targetList.add(tabTarget);

        return targetList;
    }
}
