package com.oracle.ccs.documents.android.coachmark;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.mobile.android.application.preferences.InternalPreference;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is used to simplfy adding coach mark views to the application.  It will help to manage the 
 * creation and display of the coach mark views.  It will help to create and display multiple CoachMarkContainerViews
 * allowing selected views to be displayed before others.
 */
public final class CoachMarkManager implements CoachMarkContainerView.ContainerClosedCallback
{
    //preferences
	private static final String[] ALL_COACH_MARK_PREFERENCES = {InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_OVERVIEW_TUTORIAL.getId(),
	InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_CONVERSATION_TUTORIAL.getId(),
	InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_BROWSE_MAIN_TUTORIAL.getId(),
    InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_BROWSE_CONTENTS_TUTORIAL.getId(),
    InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_FILE_PROPERTIES_TUTORIAL.getId(),
    InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_FOLDER_PROPERTIES_TUTORIAL.getId(),
    InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_FILE_PREVIEW_TUTORIAL.getId(),
    InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_VIDEO_PREVIEW_TUTORIAL.getId(),
    InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_DOCS_AUDIO_PREVIEW_TUTORIAL.getId(),
	InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_CONV_BROWSE_MAIN_TUTORIAL.getId(),
	InternalPreference.OSN_INTERNAL_PREFERENCE_SHOW_CONV_BROWSE_CONTENTS_TUTORIAL.getId()};

	/**
	 * Picks where each container is attached: ADD_TO_DECOR uses the window's decor view,
	 * ADD_TO_VIEW uses the activity's android.R.id.content view.
	 */
	public enum AddViewLocationEnum
	{
		ADD_TO_DECOR,
		ADD_TO_VIEW,
	}

	/**
	 * Shared by every manager in the process. isDisabled also returns true whenever accessibility
	 * is enabled, whatever this flag holds.
	 */
	private static boolean disabled = false;
	
    private CoachMarkSupportCallback coachMarkCallback;

    private AddViewLocationEnum addViewLocationEnum = AddViewLocationEnum.ADD_TO_VIEW;
    private List<CoachMarkContainerDetails> coachMarkContainers = new ArrayList<CoachMarkContainerDetails>();
    /**
     * Starts at 0 to match displayCoachMarks, which always shows container 0 first. It is moved
     * forward only in onCoachMarkContainerClosed.
     */
    private int index = 0; //index of container we are currently displaying
    
    public CoachMarkManager(CoachMarkSupportCallback coachMarkCallback, AddViewLocationEnum addViewLocationEnum)
    {
        this.coachMarkCallback = coachMarkCallback;
        this.addViewLocationEnum = addViewLocationEnum;
    }
    
    //preferenceKey - when this is null the coach mark will always show, when not null we use this key in the shared preferences to suppress it from showing again
    public void addCoachMarkContainerView(boolean showOverlay, List<Target> targets, String preferenceKey)
    {
    	addCoachMarkContainerView(showOverlay, targets, preferenceKey, true);
    }

    //preferenceKey - when this is null the coach mark will always show, when not null we use this key in the shared preferences to suppress it from showing again
    public void addCoachMarkContainerView(boolean showOverlay, List<Target> targets, String preferenceKey, boolean dismissable)
    {
        // The manager registers itself as the close callback, so closing this container shows the
        // next one in the list.
        CoachMarkContainerView coachMarkContainerView = new CoachMarkContainerView(coachMarkCallback.getCoachMarkActivity(), showOverlay, targets, this, dismissable);
        coachMarkContainers.add(new CoachMarkContainerDetails(coachMarkContainerView, preferenceKey));
    }

    public void addTargetsToCoachMarkLayout(int index, List<Target> targets)
    {
        // An out-of-range index is ignored without error. For example, with 2 containers only 0
        // and 1 are accepted.
        if(index < 0 || index > coachMarkContainers.size() - 1) return;

        coachMarkContainers.get(index).view.createAndAddAdditionalCoachMarkViews(targets, true);
    }

    public void displayCoachMarks()
    {
        // Only the first container is attached here. The rest are shown one at a time as each one
        // closes. An empty list shows nothing, and onCoachMarksDismissed is not called.
        if(coachMarkContainers != null && coachMarkContainers.size() > 0)
        {
            addCoachMarkLayoutToMainView(coachMarkContainers.get(0).view);
        }
    }

    /**
     * A key that is blank or only whitespace counts as null, so its container is never marked as
     * seen and keeps showing.
     */
    @Override
    public void onCoachMarkContainerClosed()
    {
    	//set preference to disabled
        String preferenceKey = StringUtils.stripToNull(coachMarkContainers.get(index).preferenceKey) ;
    	if (StringUtils.stripToNull(preferenceKey) != null)
    	{
    		setCoachMarkRequired(coachMarkCallback.getCoachMarkActivity(), preferenceKey, false);
    	}
    	
    	// The pre-increment leaves index pointing at the container now on screen. After the last
    	// container closes, the callback is told instead.
    	if (index < (coachMarkContainers.size() - 1))
    	{
    		addCoachMarkLayoutToMainView(coachMarkContainers.get(++index).view);
    	}
    	else
    	{
    		coachMarkCallback.onCoachMarksDismissed();
    	}
    }

    private void addCoachMarkLayoutToMainView(CoachMarkContainerView coachMarkContainerView)
    {
        //Add the container either to the window's decor view or to the activity's content view
        if(addViewLocationEnum == AddViewLocationEnum.ADD_TO_DECOR)
        {
            ViewGroup decor = (ViewGroup) coachMarkCallback.getCoachMarkActivity().getWindow().getDecorView();
            decor.addView(coachMarkContainerView);
        }
        else
        {
            ViewGroup decor = (ViewGroup) coachMarkCallback.getCoachMarkActivity().findViewById(android.R.id.content);
            decor.addView(coachMarkContainerView);
        }
    }
    
    public static void setDisabled(boolean disabled)
    {
    	CoachMarkManager.disabled = disabled;
    }
    
    /**
     * Coach marks stay off while accessibility is enabled on the device.
     */
    public static boolean isDisabled()
    {
    	return disabled ||
    	((AccessibilityManager) 
  		       ContentApplication.appCtx().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled();
    }

    //Check whether coach marks need to be displayed for the given preference key
    public static boolean isCoachMarksRequired(Context context, String preferenceKey)
    {
    	// A null key returns false here. A container added with a null key, by contrast, always
    	// shows.
    	if (preferenceKey == null)
    	{
    		return false;
    	}

    	if (isDisabled())
    	{
    		return false;
    	}

    	return CoachMarkManager.areCoachMarksRequired(context, new String[]{preferenceKey});
    }
    
    //check whether all the given coach marks still need to be shown
    private static boolean areCoachMarksRequired(Context context, String[] preferencesKeys)
    {
    	if (context == null)
    	{
    		return false;
    	}

    	final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        boolean returnValue = true;
        for(String preferenceKey : preferencesKeys)
        {
        	returnValue &= sharedPreferences.getBoolean(preferenceKey, true);
        }
    	return returnValue;
    }

    //Set whether coach marks for the passed in key(preferenceKey) are still required
    private static void setCoachMarkRequired(Context context, String preferenceKey, boolean isSet)
    {
    	if (preferenceKey == null)
    	{
    		return;
    	}

    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	// apply() writes to disk in the background, but the in-memory value changes at once, so
    	// later reads already see false.
    	sharedPreferences.edit().putBoolean(preferenceKey, isSet).apply();
    }

    /**
     * Returns true only when every tutorial key is still true or unset, meaning none of them has
     * been closed yet.
     */
    public static boolean areAllCoachMarksDisplayed(Context context)
    {
    	return CoachMarkManager.areCoachMarksRequired(context, ALL_COACH_MARK_PREFERENCES);
    }

    /**
     * Sets every known tutorial key back to true so all of them show again, using a single editor
     * commit.
     */
    public static void resetAllPreferences(Context context)
    {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor editor = sharedPreferences.edit();
        for(String prefKey : ALL_COACH_MARK_PREFERENCES)
        {
        	editor.putBoolean(prefKey, true);
        }
        editor.apply();
    }

    /**
     * Pairs a container with its optional key for suppressing it later.
     */
    private class CoachMarkContainerDetails
    {
        CoachMarkContainerView view;
        String preferenceKey; //When this is null the coach mark will always show, when not null we use this key in the shared preferences to suppress it from showing again

        CoachMarkContainerDetails(CoachMarkContainerView view, String preferenceKey)
        {
            this.view = view;
            this.preferenceKey = preferenceKey;
        }
    }

}
