package com.oracle.ccs.mobile.android.ui.image;

import android.widget.TextView;

import com.oracle.ccs.mobile.android.log.LogCategory;

import java.lang.ref.WeakReference;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Used in {@link ImageGetterTask} to notify the respective
 * {@link ImageGetterTaskListener} after finishing download task.
 *
 * @see ImageGetterTaskListener
 */
public final class ImageGetterTaskData
{
	// Logger instance used in this class
	protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    /** Pattern as <img> ; case insensitive; . not include newlines ; */
    private static final String imgRegex =
        "<img[^>]+width[:=]\\s*['\"]?(\\d*)[^>]*>";

	// The current target view width size
    private int width;
    
    // Spawn position in whole ListView
    private int spawnPosition;

    // Image source string to form a URL
    private String sourceUrl;

    // Source HTML content with <img> tag
    private String htmlContent;

    // Weak reference to ensure that an operation for TextView will not prevent
    // a TextView to be properly released.
    private WeakReference<TextView> textViewContentRef;

    /**
     * Private constructor, used along with
     * {@link #create(int, String, String, TextView, int)}.
     */
    private ImageGetterTaskData() {}

    /**
     * The main idea of this method is trying to find an image width data that is
     * associated with {@link #sourceUrl}. If there is no associated {@link ImageGetterTaskData#getWidth()}
     * you should expect a default width to be fetched and used for download operations.
     *
     * @param spawnPosition - Current target view row position in whole ListView.
     * @param sourceUrl - Source media URI to form a URL.
     * @param htmlContent - Source HTML content with <img> tag.
     * @param textView - {@link TextView} that makes a download request.
     * @param defaultWidth - Default width if the view width is not available.
     * @return {@link ImageGetterTaskData} data object.
     */
    public static ImageGetterTaskData create(int spawnPosition, String sourceUrl, String htmlContent, TextView textView, int defaultWidth)
    {
        // We need to form a data object for download task and load under
        // respective async task response
        final ImageGetterTaskData data = new ImageGetterTaskData();
        data.spawnPosition = spawnPosition;
        data.sourceUrl = sourceUrl;
        data.htmlContent = htmlContent;
        data.textViewContentRef = new WeakReference<TextView>(textView);

        // Give some room for margins
        int w = textView.getWidth() - 10;
        // An unmeasured view reports width 0, giving -10 here, so the default is used; a 500 px
        // view gives 490.
        data.width = w > 0 ? w : defaultWidth;

        // Using pattern to generate width in order to keep download and imageGetterCached sizes the same
        // Start searching from first occurrence...
        final String width;
        // Group 1 holds the digits after "width" and ':' or '=' plus an optional quote, e.g. "30"
        // from <img src="a.png" width="30">; it may be an empty string.
        final Matcher matcher = Pattern.compile(imgRegex, Pattern.CASE_INSENSITIVE).matcher(htmlContent);
        String widthTemp = null;
        while (matcher.find())
        {
            // If the matched tag contains URL
            String shrunkImgTag = matcher.group();
            // The first tag whose matched text contains the source string decides the width.
            if (shrunkImgTag.contains(sourceUrl))
            {
                // Found in imgRegex pattern
                widthTemp = matcher.group(1);
                // Only the first matching tag is used, even if later tags repeat the source.
                break;
            }
        }

        width = widthTemp;

        // Only override the width if one was declared for this image
        if (width != null)
        {
            // try-catch around Integer.parseInt to prevent crash
            try
            {
                // An empty group 1 throws here, leaving the view-derived width in place.
                data.width = Integer.parseInt(width);
            }
            catch (NumberFormatException nfe)
            {
                s_logger.severe("ImageGetterTaskData : Couldn't find width for " + sourceUrl);
            }
        }
        return data;
    }

    /**
     * Obtains position of current {@link TextView} in whole stack of items.
     * Useful to prevent tasks notification for reused view.
     *
     * @return Current target view row position in whole ListView.
     */
    public int getSpawnPosition()
    {
        return spawnPosition;
    }

    /**
     * Obtains route to image content.
     *
     * @return Source media URI to form a URL.
     */
    public String getSourceUrl()
    {
        return sourceUrl;
    }

    /**
     * Obtain HTML content.
     *
     * @return content presented in raw HTML format.
     */
    public String getHtmlContent()
    {
        return htmlContent;
    }

    /**
     * Obtains a calculated compatible target {@link TextView} view width.
     *
     * @return Current target view width size.
     */
    public int getWidth()
    {
        return width;
    }

    /**
     * Obtains a {@link TextView} that may be loaded while async download.
     *
     * @return {@link TextView} that makes a download request,
     * or {@code null} if released.
     */
    public TextView getTextView()
    {
        // Null once the view has been collected; callers must then skip any UI update.
        return textViewContentRef != null ? textViewContentRef.get() : null;
    }
}
