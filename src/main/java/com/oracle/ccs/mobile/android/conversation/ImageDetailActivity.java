package com.oracle.ccs.mobile.android.conversation;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.ui.util.ImageCache;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Full screen activity that pages through a list of gallery images and lets
 * the user select or crop them.
 */
public final class ImageDetailActivity extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Index into the ID list for the page shown first; it defaults to 0 when the extra is absent.
     */
    public static final String EXTRA_PICTURE_POSITION = "picture_position";
    public static final String EXTRA_PICTURE_ID_LIST  = "picture_ids";
    /**
     * Media store image IDs in page order. A cropped image replaces its original here, and the
     * original moves to the end.
     */
    public ArrayList<Long>     m_pictureIds;
    /**
     * Checked image IDs. This list is shared with the fragments and is handed back to the caller
     * on back press.
     */
    public ArrayList<Long>     m_selectedIDs;

    protected ActionBar        m_actionBar            = null;

    private static final String IMAGE_CACHE_DIR       = "images";
    private static final float  QUARTER               = 0.25f;

    ImagePagerAdapter           m_adapter;
    Uri                         m_returnUri;

    private ViewPager           m_pager;
    private ImageFetcher        m_imageFetcher;

    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());


    // ======================================================================
    // Activity methods
    // ======================================================================

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);

        // Get the extras
        int initialPosition = getIntent().getIntExtra(EXTRA_PICTURE_POSITION, 0);
        m_pictureIds = (ArrayList<Long>)getIntent().getSerializableExtra(EXTRA_PICTURE_ID_LIST);
        m_selectedIDs = (ArrayList<Long>)getIntent().getSerializableExtra("osn.intent.selected_ids");
        if (m_selectedIDs == null) m_selectedIDs = new ArrayList<Long>();

        m_actionBar = getSupportActionBar();
        m_actionBar.setDisplayShowHomeEnabled(false);
        setTitle();

        // Fetch screen height and width, to use as our max size when loading images as this
        // activity runs full screen
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int height = displayMetrics.heightPixels;
        final int width = displayMetrics.widthPixels;

        // Use half of the longest side to resize the images. As the image scaling ensures
        // the image is larger than this, we should be left with a resolution that is
        // appropriate for both portrait and landscape.
        final int longest = (height > width ? height : width) / 2;

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        // 0.25 lets the memory cache use a quarter of the app's memory.
        cacheParams.setMemCacheSizePercent(QUARTER); // Set memory cache to 25% of app memory

        // The ImageFetcher takes care of loading images into our ImageView children asynchronously
        m_imageFetcher = new ImageFetcher(this, longest, getContentResolver());
        m_imageFetcher.addImageCache(getFragmentManager(), cacheParams);
        m_imageFetcher.setImageFadeIn(false);

        // Set up ViewPager and backing adapter
        m_adapter = new ImagePagerAdapter(getFragmentManager());
        m_pager = (ViewPager) findViewById(R.id.pager);
        m_pager.setAdapter(m_adapter);

        // Set the current item based on the extra passed in to this activity
        m_pager.setCurrentItem(initialPosition);
        // Keeps two pages on each side of the current one alive, so nearby images are already
        // loaded.
        m_pager.setOffscreenPageLimit(2);

        // Full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
	   // cancel button was clicked on the crop activity
	   if (resultCode == Activity.RESULT_CANCELED) {
		      super.onActivityResult(requestCode, resultCode, data);
		      return;
      }
      m_returnUri = (Uri) data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
      long oldId = data.getLongExtra("osn.intent.gallery.id", -1);
      // oldId is a long, so it boxes to Long and calls remove(Object). That removes by value, not
      // by index, and reports whether the ID was selected.
      boolean selected = m_selectedIDs.remove(oldId);

      // Read back the image id from the returned URI
      long newId = ContentUris.parseId(m_returnUri);
      // oldId must be in the list. Otherwise indexOf returns -1 and the set call below throws.
      int oldIndex = m_pictureIds.indexOf(oldId);

      // Put the cropped image at the index of the original image
      m_pictureIds.set(oldIndex, newId);
      
      // The original stays available as a page appended after all others.
      m_pictureIds.add(oldId);
      // Moves the selection to the cropped image only if the original was selected.
      if (selected) m_selectedIDs.add(newId);

      // Update the adapter to reflect list changes.
      m_adapter.notifyDataSetChanged();

      super.onActivityResult(requestCode, resultCode, data);
    }
    
    // Shows the number of selected images, or the gallery title when none are selected
    public void setTitle()
    {    	
    	// m_selectedIDs may be null when the caller passed no selection extra.
    	m_actionBar.setTitle((m_selectedIDs != null && !m_selectedIDs.isEmpty()) ? 
    			getString(R.string.osn_list_rows_selected,m_selectedIDs.size()) 
    			: getString(R.string.gallery_title));
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        s_logger.fine("ImageDetailActivity.onResume");
        // Lets image loading run again after onPause stopped it.
        m_imageFetcher.setExitTasksEarly(false);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        s_logger.fine("ImageDetailActivity.onPause");
        // Pending loads end early while the activity is not visible.
        m_imageFetcher.setExitTasksEarly(true);
        // Writes cached entries out so they survive if the process is killed.
        m_imageFetcher.flushCache();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        m_imageFetcher.closeCache();
    }

    @Override
    public void onBackPressed()
    {
        // Hand the current selection back to the caller
        Intent intent = new Intent();
        intent.putExtra("osn.intent.selected_ids", m_selectedIDs);
        // The selection is returned even if nothing changed.
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    public ImageFetcher getImageFetcher()
    {
        return m_imageFetcher;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id != R.id.osn_checkbox)
        {
            s_logger.log(Level.WARNING,"[UI] The image detail activity received a click event for {0} that it could not handle",id);
        }
        else
        {
            // The tag holds the image ID that the fragment set on the checkbox.
            long imageId = (Long) v.getTag();
            if (((CheckBox) v).isChecked())
            {
                m_selectedIDs.add(imageId);
            }
            else
            {
                // Explicit boxing makes the call remove by value and not treat the ID as an index.
                m_selectedIDs.remove(Long.valueOf(imageId));
            }
            setTitle();
        }
    }

    /**
     * The main adapter that backs the ViewPager. A subclass of
     * {@link FragmentStatePagerAdapter} as there could be a large number of items in
     * the ViewPager and we don't want to retain them all in memory at once but create/destroy
     * them on the fly. 
     */
    class ImagePagerAdapter extends FragmentStatePagerAdapter
    {
        public ImagePagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return m_pictureIds.size();
        }

        @Override
        public Fragment getItem(int position)
        {
            long id = m_pictureIds.get(position);
            // Builds the image's content URI from its ID, for example id 42 gives
            // EXTERNAL_CONTENT_URI with "/42" appended.
            Uri imageUri = ContentUris.withAppendedId( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            
            return ImageDetailFragment.newInstance(imageUri.toString(), id);
            
        }
    }
}
