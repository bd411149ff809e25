/*
 * Base preview fragment that plugs an optional annotations delegate and floating full-screen
 * buttons into the fragment lifecycle. onAttach gets the host activity and parent controller.
 * onCreate reads the arguments and then calls the subclass hooks getDataFromExtras and
 * setIsAnnotationsEnabledForObject, and onViewCreated wires the floating buttons.
 * createAndSetupAnnotationsObjects, given a root view, creates the delegate only when
 * annotationsEnabledForFile is set. After that, menu preparation, menu clicks, configuration
 * changes, destruction and the back key are passed to the delegate when it exists. Full-screen
 * state lives in isInFullScreen and is applied through immersive system UI flags on the activity's
 * decor view.
 */
package com.oracle.ccs.documents.android.preview;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationsRendererDelegate;
import com.oracle.ccs.documents.android.util.MenuUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;

/**
 * This class handles annotations side bar functionality.  
 *
 */
public abstract class AbstractPreviewFragmentAnnotations extends Fragment implements FilePreviewFragmentInterface
{
    private static final Logger LOGGER = LogUtil.getLogger( AbstractPreviewFragmentAnnotations.class );
    
    /**
     * Argument keys read in onCreate: one makes the delegate start in annotations mode, the other
     * makes onViewCreated set up and show the enter-full-screen button.
     */
    protected static final  String  EXTRA_IS_IN_ANNOTATIONS_MODE      = "EXTRA_IS_IN_ANNOTATIONS_MODE";
    protected static final  String  EXTRA_DISPLAYING_BOTTOM_TOOLBAR   = "EXTRA_DISPLAYING_BOTTOM_TOOLBAR";

    /**
     * Read once in onCreate from the system accessibility service and not refreshed afterwards.
     */
    protected boolean         accessibilityEnabled;
    private boolean           goIntoAnnotationsModeOnInit;
    /**
     * handlePreparingOptionsMenus passes menus to the delegate only once this is true.
     */
    protected boolean         previewLoaded                        = false;

    protected RequestContext                   requestContext;
    /**
     * Null when the parent fragment is not a FilePreviewFragmentContainer; the menu and visibility
     * checks treat null as not visible.
     */
    protected FilePreviewFragmentControllerInterface filePreviewFragmentController;
    protected FilePreviewActivityInterface     previewActivityInterface;
    protected LinearLayout                     previewBannersContainer;

    // chat details that may not be set in the intent
    private long    lChatId;
    /**
     * lChatId and conversationId together decide chat mode in the back-key handler, and all three
     * chat fields are passed to the delegate's initAnnotationViews.
     */
    private String  conversationId;
    private boolean isAnnotationChat;
    /**
     * When false, the enter-full-screen button is never looked up, so every use of
     * enterFullScreenFloatingBtn is guarded by this flag.
     */
    private boolean displayingBottomToolbar;
    private boolean isInFullScreen;

    /**
     * Set in onViewCreated only when supportsFullScreenMode returns true; onConfigurationChanged
     * checks that same method before touching these fields.
     */
    private ImageButton exitFullScreenFloatingBtn;
    private ImageButton enterFullScreenFloatingBtn;
    /**
     * Created with a bottom-right starting position and told about configuration changes only
     * while its own button is visible.
     */
    private OnDragTouchListener exitFullScreenBtnDragTouchListener;
    private OnDragTouchListener enterFullScreenBtnDragTouchListener;

    /** Annotations */
    protected boolean                   annotationsEnabledForFile;
    /**
     * Stays null when annotations are disabled or the subclass factory returns null, and callers
     * check for null before use. The back handler reaches it only after isInAnnotationsMode, which
     * returns false for null.
     */
    protected AnnotationsRendererDelegate annotationsRendererDelegate               = null;

    @Override
    public void onConfigurationChanged (Configuration newConfig)
    {
        super.onConfigurationChanged (newConfig);

        if (annotationsRendererDelegate != null)
        {
            annotationsRendererDelegate.onConfigurationChanged();
        }
        
        if (supportsFullScreenMode())
        {
            if (exitFullScreenFloatingBtn.getVisibility() == View.VISIBLE)
            {
                exitFullScreenBtnDragTouchListener.onConfigurationChanges();
            }
        
            if (displayingBottomToolbar)
            {
                if (enterFullScreenFloatingBtn.getVisibility() == View.VISIBLE)
                {
                    enterFullScreenBtnDragTouchListener.onConfigurationChanges();
                }
            }
        }
    }



    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (annotationsRendererDelegate != null)
        {
            annotationsRendererDelegate.onDestroy();
        }
    }



    protected abstract   void     setIsAnnotationsEnabledForObject();



    protected abstract   void     getDataFromExtras (Bundle extras);



    public abstract boolean haveDataObjectFromServer ();


    @Override
    public void handleAddingToOptionsMenus (Menu menu, Menu bottomActionBarMenu, MenuInflater inflater)
    {
    }



	@Override
	public void handlePreparingOptionsMenus (Menu... menus)
	{
		// Menus are left untouched unless a controller exists, the fragment is visible and the
		// subclass reports server data.
		if ((filePreviewFragmentController != null)  &&  filePreviewFragmentController.isFragmentVisible()  &&  haveDataObjectFromServer())
		{
		    // View Conversation is hidden while properties are shown in the preview or full screen
		    // is active; for example, properties off and not in full screen gives true.
		    boolean viewConvMenuVisibility = !filePreviewFragmentController.isDisplayPropertiesInPreview()  &&  !isInFullScreen();
		    
		    for (Menu oneMenu : menus)
		    {
		        MenuUtil.setVisible (oneMenu, R.id.athena_id_action_enter_full_screen,        true);
		        MenuUtil.setVisible (oneMenu, R.id.osn_actionbar_id_view_conversation,        viewConvMenuVisibility  );
		    }
		    
		    // call annotations on prepare last since it just enables/disables and this may disable one of the menu selections above (e.g. View Conversation)
		    
	        if (previewLoaded  &&  (annotationsRendererDelegate != null))
	        {
	            annotationsRendererDelegate.onPrepareOptionsMenu (menus);
	        }
		}
	}


    
	@Override
    public boolean handleOptionsMenusOnClick (MenuItem item)
    {
        if ((filePreviewFragmentController != null) && filePreviewFragmentController.isFragmentVisible())
	    {
	        // The enter-full-screen item is handled here before the delegate, so the delegate
	        // never sees that id. Any other item goes to the delegate, and the result is false
	        // when there is no delegate or the fragment is not visible.
	        if (item.getItemId() == R.id.athena_id_action_enter_full_screen)
	        {
	            enterFullScreen();

	            return true;
	        }
	        else if (annotationsRendererDelegate != null)
	        {
	            return annotationsRendererDelegate.onActionBarActionSelected (item);
	        }
	    }
	    
	    return false;
    }



    @Override
    public boolean isInAnnotationsMode()
    {
        return (annotationsRendererDelegate != null)  &&  annotationsRendererDelegate.isInAnnotationsMode();
    }
    
    
    
    /**
     * Subclass needs to override and return the annotations class that is applicable for this renderer.
     * If null is returned then the subclass preview screen does not provide support for annotations.
     */
    protected AnnotationsRendererDelegate createAnnotationsRendererDelegate()
    {
        return  (null);
    }


    /** @return if annotations are enabled for this file. */
    public boolean isAnnotationsEnabledForFile()
    {
        return  (annotationsEnabledForFile);
    }
    
    
    
    /** @return true if this file type supports annotations on the specific object provided. */
    public abstract boolean previewerSupportsAnnotationsOnFile (File file);
    
    
    
    /** @return true if this file type supports annotations on the specific object provided. */
    public abstract boolean previewerSupportsAnnotationsOnFile (CaasItem cloudObject);


    
	@Override
	public void onAttach (Activity activity)
	{
		super.onAttach (activity);
		
		LOGGER.log( Level.FINE, "FRAGMENT AbstractPreviewFragmentMultipageDocument : onAttach" );
		
		// If the activity does not implement the interface this stays null, and enterFullScreen
		// and exitFullScreen call it without checking.
		if (activity instanceof FilePreviewActivityInterface)
		{
			previewActivityInterface = (FilePreviewActivityInterface)activity;
		}
		
		// The check is on FilePreviewFragmentContainer but the cast is to
		// FilePreviewFragmentControllerInterface, so the parent must be both.
		if (getParentFragment() instanceof FilePreviewFragmentContainer)
		{
		    filePreviewFragmentController = (FilePreviewFragmentControllerInterface)getParentFragment();
		}
	}
	
	
	
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        
        LOGGER.log( Level.FINEST, "AbstractPreviewFragmentMultipageDocument : onCreate" );
        
        // Initialize request context from extras
        
        Bundle args = getArguments();
        // The arguments bundle must be set before onCreate, because a null bundle fails here.
        // Missing chat keys come back as 0, null and false.
        requestContext = (RequestContext)args.getSerializable ("oracle.wcc.intent.extra.REQUEST_CONTEXT");

        // Chat related fields, which may not be set in the intent (0, null, false respectively if not there)
        
        lChatId            = args.getLong    ("osn.intent.chat.id");
        conversationId     = args.getString  ("osn.intent.conversation.id");
        isAnnotationChat   = args.getBoolean ("osn.intent.chat.annotation");

        // Annotations

        goIntoAnnotationsModeOnInit = args.getBoolean( EXTRA_IS_IN_ANNOTATIONS_MODE );
        
        // Decides whether onViewCreated creates and shows the enter-full-screen button.
        displayingBottomToolbar = args.getBoolean( EXTRA_DISPLAYING_BOTTOM_TOOLBAR );

        accessibilityEnabled    = ((AccessibilityManager) getActivity().getSystemService( Context.ACCESSIBILITY_SERVICE )).isEnabled();
        
        // The subclass hooks run after the base fields are filled, so both can read requestContext
        // and the chat values. The enable flag is computed after the extras are read.
        getDataFromExtras (args);
        
        setIsAnnotationsEnabledForObject();
    }



    /**
     * Create and setup annotations objects.
     */
    protected void createAndSetupAnnotationsObjects (View rootView)
    {
        // When the flag is false no delegate is created and all forwarding to it is skipped;
        // goIntoAnnotationsModeOnInit lets the delegate start in annotations mode.
        if (annotationsEnabledForFile)
        {
            annotationsRendererDelegate = createAnnotationsRendererDelegate();

            if (annotationsRendererDelegate != null)
            {
                annotationsRendererDelegate.initAnnotationViews( rootView, lChatId, conversationId, isAnnotationChat, goIntoAnnotationsModeOnInit );
            }
        }
    }
    
    
    
    @Override
    public void onViewCreated (View rootView, Bundle savedInstanceState)
    {
        super.onViewCreated (rootView, savedInstanceState);

        // Looked up in the activity's layout rather than this fragment's root view, so it is null
        // if the activity has no such view.
        previewBannersContainer = (LinearLayout)getActivity().findViewById (R.id.preview_banners_container);

        if (supportsFullScreenMode())
        {
            // handle full screen in case subclass uses full screen mode 
        
            exitFullScreenFloatingBtn              = rootView.findViewById( R.id.athena_id_action_exit_full_screen );
            exitFullScreenBtnDragTouchListener = new OnDragTouchListener (exitFullScreenFloatingBtn, true, true, OnDragTouchListener.ViewPosition.BOTTOM_RIGHT_CORNER);
    
            exitFullScreenFloatingBtn.setOnTouchListener( exitFullScreenBtnDragTouchListener );
            exitFullScreenFloatingBtn.setOnClickListener( new View.OnClickListener () 
            {
                @Override
                public void onClick (View v) 
                {
                    exitFullScreen();
                }
            });
    
            
            // handle enter full screen button in case we are not in full screen mode when first loaded and need to show the enter full screen button
    
            if (displayingBottomToolbar)
            {
                enterFullScreenFloatingBtn              = rootView.findViewById( R.id.athena_id_action_enter_full_screen );
                enterFullScreenBtnDragTouchListener = new OnDragTouchListener (enterFullScreenFloatingBtn, true, true, OnDragTouchListener.ViewPosition.BOTTOM_RIGHT_CORNER);
    
                enterFullScreenFloatingBtn.setOnTouchListener( enterFullScreenBtnDragTouchListener );
                enterFullScreenFloatingBtn.setOnClickListener( new View.OnClickListener () 
                {
                    @Override
                    public void onClick (View v) 
                    {
                        enterFullScreen();
                    }
                });
    
                // Shown right away because the preview starts outside full screen; enterFullScreen
                // hides it and exitFullScreen shows it again.
                enterFullScreenFloatingBtn.setVisibility( View.VISIBLE );
            }
        }

    }
    
    
    
    /**
     * Subclasses return false to skip the floating-button setup; onConfigurationChanged checks
     * this same method.
     */
    protected boolean supportsFullScreenMode()
    {
        return true;
    }


    
    @Override
    public void onResume()
    {
        super.onResume();

        // The view must be focusable and focused so that the key listener receives the back key.
        getView().setFocusableInTouchMode (true);
        getView().requestFocus();
        getView().setOnKeyListener 
        (
            new View.OnKeyListener() 
            {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event ) 
                {
                    boolean handled = false;
                    
                    // Only the up event of the back key is consumed; every other key event returns
                    // false.
                    if ((event.getAction() == KeyEvent.ACTION_UP)  &&  (keyCode == KeyEvent.KEYCODE_BACK))
                    {
                        // Chat mode needs both a nonzero chat id and a conversation id; for
                        // example, lChatId 0 with a conversation id still counts as not in chat
                        // mode.
                        boolean chatMode = (lChatId != 0) && (conversationId != null);
                        
                        // Outside chat mode, back in annotations mode leaves full screen first and
                        // then annotations mode, and the screen stays open. In every other case
                        // back goes to the activity.
                        if (!chatMode  &&  isInAnnotationsMode())
                        {
                            if (isInFullScreen())
                            {
                                exitFullScreen();
                            }
                            
                            annotationsRendererDelegate.exitAnnotationsMode();
                            
                            handled = true;
                        }
                        else
                        {
                            getActivity().onBackPressed();
                            
                            handled = true;
                        }
                    }
                    
                    return  (handled);
                }
            }
        );
    }



    public void hideBottomToolbar()
    {
        // Requires a non-null controller, unlike the guarded menu paths.
        filePreviewFragmentController.hideBottomToolbar();
    }
    
    
    
    public void showBottomToolbar()
    {
        filePreviewFragmentController.showBottomToolbar();
    }
    
    
    
    /**
     * Quick check to see if this preview fragment is currently visible.
     */
    public boolean isFragmentVisible()
    {
        // False when there is no parent controller.
        return  ((filePreviewFragmentController != null)  &&  filePreviewFragmentController.isFragmentVisible());
    }
    
    
    
    public boolean isInFullScreen() 
    {
        return isInFullScreen;
    }
    
    
    
    public void enterFullScreen() 
    {
        AbstractPreviewFragmentAnnotations.setImmersiveFullScreenFlags( getActivity() );
        
        previewActivityInterface.hideHUD();

        // The floating exit button is shown only outside annotations mode.
        if ((annotationsRendererDelegate == null)  ||  !annotationsRendererDelegate.isInAnnotationsMode())
        {
            exitFullScreenFloatingBtn.setVisibility( View.VISIBLE );
        }
        
        if (displayingBottomToolbar)
        {
            enterFullScreenFloatingBtn.setVisibility( View.GONE );
        }
        
        // The flag is set before the delegate is told, so isInFullScreen already returns true
        // during fullScreenEntered.
        isInFullScreen = true;
        
        if (annotationsRendererDelegate != null)
        {
            annotationsRendererDelegate.fullScreenEntered();
        }
    }
    
    
    
    /**
     * Restores the system bars and the HUD. Unlike enterFullScreen, it does not notify the
     * delegate.
     */
    public void exitFullScreen() 
    {
        AbstractPreviewFragmentAnnotations.unsetImmersiveFullScreenFlags( getActivity() );
        
        previewActivityInterface.showHUD();

        exitFullScreenFloatingBtn.setVisibility( View.GONE );
        
        if (displayingBottomToolbar)
        {
            enterFullScreenFloatingBtn.setVisibility( View.VISIBLE );
        }

        isInFullScreen = false;
    }


    
    /**
     * Static so callers can apply the flags to any activity without a fragment instance.
     */
    public static void setImmersiveFullScreenFlags (Activity activity)
    {
        View decorView = activity.getWindow().getDecorView();
        
        setImmersiveFullScreenFlags (decorView);
    }
    
    
    
    public static void setImmersiveFullScreenFlags (View decorView)
    {
        // Hides the navigation and status bars; the sticky immersive flag lets a swipe show the
        // bars for a moment before they hide again.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility (uiOptions);
    }    
    
    
    
    public static void unsetImmersiveFullScreenFlags (Activity activity)
    {
        View decorView = activity.getWindow().getDecorView();
        
        unsetImmersiveFullScreenFlags (decorView);
    }
    
    
    
    public static void unsetImmersiveFullScreenFlags (View decorView)
    {
        // setSystemUiVisibility replaces the whole flag set, so passing only IMMERSIVE_STICKY
        // clears the hide-navigation and fullscreen flags and the bars come back.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        
        decorView.setSystemUiVisibility (uiOptions);
    }
}
