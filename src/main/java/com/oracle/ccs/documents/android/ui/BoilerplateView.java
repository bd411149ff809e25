/*
 * Shows a placeholder panel with an optional image, HTML-formatted text and an optional button,
 * all filled from a BoilerplateViewData source. setData and onAttachedToWindow both go through
 * initialize, which refreshes the child views and registers this view's two observers on the data
 * once. onDetachedFromWindow and a switch to different data unregister them again, and the
 * observerRegistered flag keeps register and unregister calls paired. Each change notification
 * from the data calls update and then requestLayout. When the view becomes visible and
 * accessibility is on, the current text is also sent as a spoken announcement.
 */
package com.oracle.ccs.documents.android.ui;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.oracle.webcenter.cloud.documents.android.R;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * A bit of explanatory text to be shown when some different content can't be. It can be images,
 * text and a button.
 */
public final class BoilerplateView extends LinearLayout {
    
    /**
     * Plain holder for an image resource and text. It never supplies button text, so a view bound
     * to it keeps its button hidden.
     */
    public static class SimpleBoilerplateViewData implements BoilerplateViewData {
    
        /**
         * Keeps the DataSetObserver listeners that are told about each setBoilerplateContent call.
         */
        private final DataSetObservable dataSetObservable = new DataSetObservable();
        private int boilerplateImage = 0;
        private String boilerplateText = null;
        
        /**
         * Sets the boilerplate content.
         * @param boilerplateImage The content image.
         * @param boilerplateText The text.
         */
        public void setBoilerplateContent(int boilerplateImage, String boilerplateText) {
            this.boilerplateImage = boilerplateImage;
            this.boilerplateText = boilerplateText;
            // Notifying after both fields are set means observers read the new image and text
            // together.
            dataSetObservable.notifyChanged();
        }
        @Override
        public int getBoilerplateImage() {
            return boilerplateImage;
        }
        @Override
        public String getBoilerplateText() {
            return boilerplateText;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            dataSetObservable.registerObserver(observer);
        }
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            dataSetObservable.unregisterObserver(observer);
        }
        
        @Override
        public String getBoilerplateButtonText() {
            return null;
        }

        /**
         * RecyclerView observers are accepted here but not stored, so only DataSetObserver
         * listeners hear about changes from this class.
         */
        @Override
        public void registerDataSetObserver(
                androidx.recyclerview.widget.RecyclerView.AdapterDataObserver observer) {
        }
        @Override
        public void unregisterDataSetObserver(
                androidx.recyclerview.widget.RecyclerView.AdapterDataObserver observer) {
        }
    }
    
    /**
     * Button visibility is decided in update, so a listener set after the last update takes effect
     * at the next one.
     */
    private boolean buttonHasClickListener = false;
    /**
     * True while both observers are registered on the current data. This keeps register and
     * unregister calls paired across setData, attach and detach.
     */
    private boolean observerRegistered = false;

    /**
     * Data source for the view. It offers both observer kinds so that list-style and
     * RecyclerView-style data can drive the same view.
     */
    public interface BoilerplateViewData {

        public int getBoilerplateImage();

        public String getBoilerplateText();
        public String getBoilerplateButtonText();

        void registerDataSetObserver(DataSetObserver observer);
        void registerDataSetObserver(
                 androidx.recyclerview.widget.RecyclerView.AdapterDataObserver observer);

        void unregisterDataSetObserver(DataSetObserver observer);
        void unregisterDataSetObserver(
                 androidx.recyclerview.widget.RecyclerView.AdapterDataObserver observer);
    }
    
    /**
     * Refreshes the child views when RecyclerView-style data changes. requestLayout is needed
     * because new text or a different image can change the view's size.
     */
    private final androidx.recyclerview.widget.RecyclerView.AdapterDataObserver boilerplateViewDataSetObserverRV =
            new   androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {

                @Override
                public void onChanged() {
                    update();
                    requestLayout();
                }
            };
            
    private final DataSetObserver boilerplateViewDataSetObserverLV = new DataSetObserver() {
       
        @Override
        public void onChanged() {
            update();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private BoilerplateViewData data;
    private ImageView imageView;
    private TextView textView;
    
    private Button button;

    public BoilerplateView(Context context) {
        this(context, null);
    }

    public BoilerplateView(Context context, AttributeSet attrs) {
        // The style attribute lets a theme provide this view's default look.
        super(context, attrs, R.attr.boilerplateStyle);
        // Attaching to this layout adds the inflated image, text and button as direct children, so
        // the findViewById lookups below can find them.
        LayoutInflater.from(context).inflate(R.layout.docs_boilerplate_view, this, true);
        imageView = (ImageView) findViewById(R.id.boilerplate_image);
        textView = (TextView) findViewById(R.id.boilerplate_text);
        button = (Button) findViewById(R.id.boilerplate_button);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        // Looks the children up again after XML inflation, so the fields match the children that
        // exist at this point.
        imageView = (ImageView) findViewById(R.id.boilerplate_image);
        textView = (TextView) findViewById(R.id.boilerplate_text);
        button = (Button) findViewById(R.id.boilerplate_button);
    }

    public BoilerplateViewData getData() {
        return data;
    }

    public void setData(BoilerplateViewData data) {
        // Observers are taken off the old data only when it is replaced by a different object.
        // Setting the same data again keeps the existing registration and just refreshes the
        // views.
        if (observerRegistered && this.data != data) {
            this.data.unregisterDataSetObserver(boilerplateViewDataSetObserverLV);
            this.data.unregisterDataSetObserver(boilerplateViewDataSetObserverRV);
            observerRegistered = false;
        }
        this.data = data;
        initialize();
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
      button.setOnClickListener(listener);
      buttonHasClickListener = listener != null;
    }
    
    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers the observers again after a detach and picks up any change made while the view
        // was off screen.
        initialize();
    }

    private void initialize() {
        if (data != null) {
            update();
        }
        
        // Registration happens after the first update, so the views already show the data before
        // any notification arrives.
        if (data != null && !observerRegistered) {
          data.registerDataSetObserver(boilerplateViewDataSetObserverLV);
          data.registerDataSetObserver(boilerplateViewDataSetObserverRV);
          observerRegistered = true;
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops the data from holding and calling a view that is no longer
        // on screen.
        if (observerRegistered) {
            data.unregisterDataSetObserver(boilerplateViewDataSetObserverLV);
            data.unregisterDataSetObserver(boilerplateViewDataSetObserverRV);
            observerRegistered = false;
        }
    }

    /**
     * These getters pass straight through to the data, so they require setData to have been called
     * with a non-null value.
     */
    public int getBoilerplateImage() {
        return data.getBoilerplateImage();
    }

    public String getBoilerplateText() {
        return data.getBoilerplateText();
    }
    
    public String getBoilerplateButtonText() {
        return data.getBoilerplateButtonText();
    }

    /**
     * Updates the content views to the current data. This can be called by
     * clients of the class that depend on its visibility as long as they also
     * update when data changes.
     */
    public void update() {
        
        // Set image and text
        int boilerplateImage = getBoilerplateImage();
        // An image id of -1 hides the image. Any other value, 0 included, is passed to
        // setImageResource.
        if (boilerplateImage != -1) {

            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(boilerplateImage);
            
        } else {

            imageView.setVisibility(View.GONE);
            
        }
        
        String boilerplateText = getBoilerplateText();
        // The text is parsed as HTML. A null text clears the view.
        textView.setText(boilerplateText != null ? Html.fromHtml(boilerplateText) : null);
        
        // Button
        String boilerplateButtonText = getBoilerplateButtonText();
        // The button is shown only when both a click listener and non-empty button text are
        // present. For example, text "Retry" with no listener keeps it GONE.
        if (!buttonHasClickListener || StringUtils.isEmpty(boilerplateButtonText)) {

          button.setVisibility(View.GONE);
          
        } else {

          button.setVisibility(View.VISIBLE);
          button.setText(boilerplateButtonText);
        }
    }
    
    @Override
    public void setVisibility(int visibility) {
        
        int previousVisibility = getVisibility();
        super.setVisibility(visibility);
        
        // Announces only on a change to VISIBLE. Repeated calls with VISIBLE, or changes to any
        // other state, stay silent.
        if (previousVisibility != visibility && visibility == View.VISIBLE) {
            AccessibilityManager accessibilityManager = (AccessibilityManager) getContext().getSystemService(
                    Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager.isEnabled() && data != null) {
                String boilerplateText = getBoilerplateText();
                if (boilerplateText != null) {
                    
                    AccessibilityEvent event = AccessibilityEvent.obtain();
                    event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                    event.setClassName(getClass().getName());
                    event.setPackageName(getContext().getPackageName());
                    List<CharSequence> eventText = event.getText();
                    // The announced text is the same HTML-parsed text that the TextView shows, so
                    // the screen reader reads the plain text rather than the tags.
                    eventText.add(Html.fromHtml(boilerplateText));
                    accessibilityManager.sendAccessibilityEvent(event);
                }
            }
        }
    }
}
