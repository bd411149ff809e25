package com.oracle.ccs.mobile.android.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.filesystem.FileType;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImageViewDownloader;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Fills a thumbnail view with the file extension on a colored label, a border in the same color,
 * and an image fetched by the downloader.
 */
public class Thumbnail
{
	protected  TextView   m_title;
	protected  ImageView  m_image;
	protected  RelativeLayout m_layout;
    protected final ImageViewDownloader m_imageDownloader;

	/**
	 * The view must contain the three oracle_thumbnail ids. With no downloader given,
	 * getImageDownloader() is asked instead, which returns null here, so subclasses override it.
	 * When neither supplies one, buildThumbnail skips the image download.
	 */
	public Thumbnail(View view, ImageViewDownloader downloader) 
	{    
	    m_title  = (TextView  ) view.findViewById(R.id.oracle_thumbnail_text);
	    m_image  = (ImageView ) view.findViewById(R.id.oracle_thumbnail_image);	
	    m_layout = (RelativeLayout) view.findViewById(R.id.oracle_thumbnail_layout);
	    
	    // If a downloader is not passed in, ask for a default one
	    if (downloader == null)
	    {
	        m_imageDownloader = getImageDownloader();
	    }
	    else
	    {
	        m_imageDownloader = downloader;
	    }
	}
	
	public void buildThumbnail(String filenameOrType, ImageKey imageKey)
	{
		// Setting visibility of the views
	    m_title.setVisibility(View.VISIBLE);
	    m_image.setVisibility(View.VISIBLE);
	    m_layout.setVisibility(View.VISIBLE);
	    
	    // Getting the color depends on the file's extension
	    FileTypeColor fileTypeColor = FileTypeColor.getFileTypeColor(filenameOrType);
	    String fileExtension        = FileType.parseFileExtension(filenameOrType);
	    // One color per file type is used for both the label background and the border.
	    int color                   = fileTypeColor.getFileColor();
	    
	    // Creating the ColorDrawable object with the color    
	    ColorDrawable drawable = new ColorDrawable(color);	
	    
	    // Setting the background and text for the thumbnail_text
	    m_title.setBackgroundDrawable(drawable);
	    m_title.setText(fileExtension);
	    	    
	    // thumbnail_layout comes with default colors,
	    // here we are setting new colors
	    // from what we get from the FileTypeColor enum        
	    GradientDrawable thumbnailGradient  = (GradientDrawable)m_layout.getBackground();
        // The cast requires the layout background to be a GradientDrawable, otherwise it throws
        // ClassCastException. A missing background only skips the border.
        if(thumbnailGradient!=null)
        {
            thumbnailGradient = (GradientDrawable)thumbnailGradient.mutate();
            thumbnailGradient.setStroke(1, color);
        }
        // postInvalidate queues a redraw for the stroke change and may be called off the UI
        // thread.
        m_layout.postInvalidate();

        if (m_imageDownloader != null)
        {
            m_imageDownloader.download(imageKey, m_image);
        }
	}	

    protected ImageViewDownloader getImageDownloader(){
        return null;
    }
}
