/*
 * Keeps one process-wide, insertion-ordered set of weak references to activities, so that clear()
 * can finish each activity still alive and then empty the set. Every method synchronizes on the
 * class. add and remove each build a new wrapper, so a removal only matches if
 * ComparableWeakReference treats wrappers of the same activity as equal.
 */
package com.oracle.ccs.mobile.android;

import android.app.Activity;

import com.oracle.ccs.mobile.ComparableWeakReference;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ActivitySet
{
    private static final Set<ComparableWeakReference<Activity>> s_stack = new LinkedHashSet<ComparableWeakReference<Activity>>(30);
    
    private ActivitySet()
    {
    }
    
    public static synchronized void add(final Activity activity)
    {
        s_stack.add(new ComparableWeakReference<Activity>(activity));
    }
    
    public static synchronized void remove(final Activity activity)
    {
        s_stack.remove(new ComparableWeakReference<Activity>(activity));
    }
    
    public static synchronized void clear()
    {
        for (final ComparableWeakReference<Activity> activityRef : s_stack)
        {
            final Activity activity = activityRef.get();
            
            // A reference whose activity was already collected returns null and is skipped.
            if (activity != null)
            {
                activity.finish();
            }
        }
        
        s_stack.clear();
    }
}
