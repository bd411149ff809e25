package com.oracle.ccs.mobile.android.conversation;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.oracle.ccs.mobile.android.bitmap.CropImageActivity;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.ui.util.ImageWorker;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This fragment will populate the children of the ViewPager from {@link ImageDetailActivity}.
 */
public class ImageDetailFragment extends Fragment implements View.OnClickListener
{
	private static final int FRAGMENT_MASK = 0xFFFF;
    private static final String EXTRA_IMAGE_URL = "image_url";
    private static final String EXTRA_IMAGE_ID = "image_id";
    private String m_imageUrl;
    private long m_imageId;
    private ImageView m_imageView;
    private CheckBox m_checkBox;
    private Button m_buttonCrop;
    private ImageFetcher m_imageFetcher;

    protected static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    // ======================================================================
    // ImageDetailFragment methods
    // ======================================================================

    /**
     * Factory method to generate a new instance of the fragment for an image.
     *
     * @param imageUrl The image url to load
     * @param imageId The media store id of the image
     * @return A new instance of ImageDetailFragment with the url and id as arguments
     */
    public static ImageDetailFragment newInstance(String imageUrl, long imageId)
    {
    	ImageDetailFragment fragment = new ImageDetailFragment();
        final Bundle args = new Bundle();
        args.putString(EXTRA_IMAGE_URL, imageUrl);
        args.putLong(EXTRA_IMAGE_ID, imageId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Empty constructor, required as per Fragment docs
     */
    public ImageDetailFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, the URL stays null and the ID stays 0.
        if(getArguments() == null)
        	return;
        m_imageUrl = getArguments().getString(EXTRA_IMAGE_URL);
        m_imageId = getArguments().getLong(EXTRA_IMAGE_ID,-1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate and locate the main ImageView
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        m_imageView = (ImageView) v.findViewById(R.id.imageView);
        m_checkBox = (CheckBox) v.findViewById(R.id.osn_checkbox);
        // The activity's click handler reads the image ID back from this tag.
        m_checkBox.setTag(m_imageId);
        m_buttonCrop = (Button) v.findViewById(R.id.image_crop);
        // onClick reads the ID from this tag to choose the image to crop.
        m_buttonCrop.setTag(m_imageId);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Use the parent activity to load the image asynchronously into the ImageView (so a single
        // cache can be used over all pages in the ViewPager
        if (ImageDetailActivity.class.isInstance(getActivity()))
        {
            m_imageFetcher = ((ImageDetailActivity) getActivity()).getImageFetcher();
            // Uses the activity's fetcher, so one cache serves every page.
            m_imageFetcher.loadImage(m_imageUrl, m_imageView);
        }
        
        // Checkbox state comes from the shared selection list, so it holds when the page is
        // recreated.
        final boolean selected = ((ImageDetailActivity)getActivity()).m_selectedIDs.contains(m_imageId);
        m_checkBox.setChecked(selected);
        if (View.OnClickListener.class.isInstance(getActivity())) 
        {
        	m_checkBox.setOnClickListener((View.OnClickListener)getActivity());
        }
        m_buttonCrop.setOnClickListener(this);
    }
    
	@Override
	public void onClick(final View v) 
	{
		switch (v.getId()) 
		{
		case R.id.image_crop:
    		startCropImage((Long)v.getTag());
    		break;
		default:
			s_logger.log(Level.WARNING,"[UI] The image detail fragment received a click event for {0} that it could not handle",v.getId());
			break;
		}
	}
	
	private void startCropImage(long id) 
    {
        final ImageDetailActivity activity = ((ImageDetailActivity)getActivity());
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("osn.intent.uri", ContentUris.withAppendedId( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        // 945 must match the case in onActivityResult below.
        startActivityForResult(intent, 945);
    }
      
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
      // cancel button was clicked on the crop activity
      if (resultCode == Activity.RESULT_CANCELED) 
      {
    	  super.onActivityResult(requestCode, resultCode, data);
    	  return;
      }
      switch (requestCode) {
      case 945: 
    	  ImageDetailActivity activity = ((ImageDetailActivity)getActivity());
         
          activity.m_returnUri = (Uri) data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
          long oldId = data.getLongExtra("osn.intent.gallery.id", -1);
          // oldId boxes to Long, so this removes by value and returns whether it was selected.
          boolean selected = activity.m_selectedIDs.remove(oldId);
          // oldId must be in the list. Otherwise indexOf returns -1 and set throws.
          int oldIndex = activity.m_pictureIds.indexOf(oldId);
          long newId = ContentUris.parseId(activity.m_returnUri);
          
          // Put the cropped image at the index of the original image
          activity.m_pictureIds.set(oldIndex, newId);
          
          // The original image stays as a page at the end of the list.
          activity.m_pictureIds.add(oldId);
          if (selected) activity.m_selectedIDs.add(newId);

          // Update the adapter to reflect list changes.
          activity.m_adapter.notifyDataSetChanged();
          
          // Show the cropped image in this page
          m_imageId = newId;
          // notifyDataSetChanged does not rebuild existing pages, because the default
          // getItemPosition keeps them. So this page switches its own tags and image to the new
          // ID.
          m_checkBox.setTag(newId);
          m_buttonCrop.setTag(m_imageId);
          m_imageUrl = ContentUris.withAppendedId( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, m_imageId).toString();
          // The crop activity paused this one, which set exit-early. This result arrives before
          // onResume clears it, so the load would stop without this reset.
          m_imageFetcher.setExitTasksEarly(false);
          m_imageFetcher.loadImage(m_imageUrl, m_imageView);
          s_logger.fine("onActivityResultFragment: after calling loadImage " + m_imageUrl);
          final boolean selected2 = activity.m_selectedIDs.contains(m_imageId);
          m_checkBox.setChecked(selected2);
          break;
      default:
          super.onActivityResult(requestCode, resultCode, data);
      break;
      }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (m_imageView != null)
        {
            // Cancel any pending image work
            ImageWorker.cancelWork(m_imageView);
            // Drops the view's reference to the bitmap.
            m_imageView.setImageDrawable(null);
        }
    }
    
}
