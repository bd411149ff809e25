/*
 * Lets the user edit a file's name and description before it is posted or uploaded, then returns
 * both to the calling activity. initializeIntentExtras reads the content URI, an optional filename
 * and description, and a linking flag. initializeViews binds the widgets and, outside linking
 * mode, attaches a name validator. onCreate fills these views, splitting the filename into an
 * editable base name and a fixed extension label, and builds a thumbnail with the file size. The
 * upload action validates the name if a validator exists, then returnToMultiEdit joins the base
 * name and extension and passes them back with the description through setResult.
 */
package com.oracle.ccs.mobile.android.conversation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oracle.ccs.documents.android.item.ItemNameValidator;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.document.util.FileSize;
import com.oracle.ccs.mobile.android.facade.ViewFacade;
import com.oracle.ccs.mobile.android.filesystem.FileType;
import com.oracle.ccs.mobile.android.ui.BitmapOptions;
import com.oracle.ccs.mobile.android.ui.FileTypeColor;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.util.UriType;
import com.oracle.webcenter.cloud.documents.android.R;

public class EditFileActivity extends BaseActivity
{
    /**
     * When true, the existing file is being attached to a conversation: the name cannot be edited,
     * the description is labelled as a new post, and no validator is attached.
     */
    private boolean mLinkExistingFileToConversation;

    private String m_filename;

    private Uri m_uri;

    private EditText m_descriptionText;

    private String m_description;

    // Thumbnail preview objects
    private ImageView m_thumbnailImageView;

    private Bitmap m_bitmap;

    private ItemNameValidator fileNameValidator;

    private final Point m_bitmapSize = new Point();

    private TextView m_fileSizeTextView;

    private TextView m_descriptionTitle;

    private TextView m_thumbnailTitleTextView;

    private RelativeLayout m_thumbnailLayout;

    private String m_fileName;

    // Rename dialog objects
    private TextView m_fileExtensionText;

    private EditText m_fileNameText;

    @Override
    protected void addActionBarActions(final Menu menu)
    {
        super.addActionBarActions(menu);
        addAction(menu, ActionButton.EDIT_UPLOAD, 2);
    }

    @Override
    protected boolean isActionVisible(final ActionButton action)
    {
        // The upload action is always visible on this screen; any other action is left to the base
        // class.
        return action.getId() == ActionButton.EDIT_UPLOAD.getId() ||
               super.isActionVisible(action);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item, final ActionButton action)
    {
        final int actionId = action.getId();
        if (actionId == ActionButton.EDIT_UPLOAD.getId())
        {
            // The validator is null in linking mode, so the name is only checked when it is
            // editable. A failed check keeps the user on the screen.
            if (fileNameValidator != null && !fileNameValidator.validate(true))
            {
                return false;
            }

            returnToMultiEdit();
            return true;
        }

        return super.onOptionsItemSelected(item, action);
    }

    private void returnToMultiEdit()
    {
        final Intent intent = new Intent();
        intent.setData(m_uri);
        // The base name is trimmed, but the extension label is appended unchanged. For example, "
        // report " plus ".pdf" gives "report.pdf".
        m_filename = m_fileNameText.getText().toString().trim() + m_fileExtensionText.getText().toString();
        m_description = m_descriptionText.getText().toString();
        intent.putExtra("osn.intent.conversation.new.post.new_file.filename", m_filename);
        intent.putExtra("osn.intent.chat.edit.text.plain", m_description);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Uses the fields and views filled by initializeIntentExtras and initializeViews, so both
        // must run before this line. A missing description shows as empty text.
        m_descriptionText.setText(m_description == null ? "" : m_description);

        m_fileExtensionText.setText(getExtension());
        m_fileNameText.setText(getFileNameWithoutExtension());

        //Thumbnail Attributes
        initializeThumbnail();
        createDocumentThumbnail(m_fileName, m_bitmap);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        hideSoftKeyboard(m_fileNameText);
    }

    /**
     * Uses the last dot only when it is not the first character. For example, "report.final.pdf"
     * gives index 12 and ".pdf", while ".bashrc" gives index 0 and "".
     */
    private String getExtension()
    {
        if (m_filename != null)
        {
            int index = m_filename.lastIndexOf('.');
            if (index > 0)
            {
                return m_filename.substring(index);
            }
        }

        return "";
    }

    /**
     * Pairs with getExtension so that base name plus extension rebuilds the filename. For example,
     * "report.final.pdf" gives "report.final". A name without a usable dot is returned whole, and
     * null stays null.
     */
    private String getFileNameWithoutExtension()
    {
        if (m_filename != null)
        {
            int index = m_filename.lastIndexOf('.');
            if (index > 0)
            {
                return m_filename.substring(0, index);
            }
        }

        return m_filename;
    }

    private void initializeThumbnail()
    {
        //Thumbnail Attributes
        final BitmapFactory.Options options = BitmapOptions.decode(R.drawable.gallery_placeholder);
        // The thumbnail bounds come from the placeholder drawable's decoded dimensions, not from
        // the file's own thumbnail.
        m_bitmapSize.x = options.outWidth;
        m_bitmapSize.y = options.outHeight;

        final UriType properties = UriType.getUriType(m_uri);
        // The display name, size and thumbnail are read from the URI again here, separately from
        // the filename that may have come from the extras.
        m_fileName = properties.getDisplayName();

        final long fileSize = properties.getSize();
        m_bitmap = properties.getThumbnail();
        final String sz = FileSize.getFileSize(getContext(), fileSize);
        m_fileSizeTextView.setText(sz);
    }

    private void createDocumentThumbnail(final String fileName, final Bitmap bitmap)
    {
        // The coloured badge and its extension text come from the URI's display name, so renaming
        // in the editor does not change the thumbnail.
        final FileTypeColor imageResource = FileTypeColor.getFileTypeColor(fileName);
        final String fileExtension = FileType.parseFileExtension(fileName);

        final int fileColor = imageResource.getFileColor();
        final ColorDrawable colorDrawable = new ColorDrawable(fileColor);
        ViewFacade.setBackground(m_thumbnailTitleTextView, colorDrawable);

        m_thumbnailTitleTextView.setText(fileExtension);
        m_thumbnailLayout.postInvalidate();

        m_thumbnailImageView.setImageBitmap(bitmap);
        final BitmapFactory.Options options = BitmapOptions.decode(R.drawable.gallery_placeholder);
        int thumbnailHeight = options.outHeight;
        int thumbnailWidth = options.outWidth;

        // The image view is sized to the placeholder drawable's dimensions, so every thumbnail
        // shows at the same size whatever the bitmap's size.
        m_thumbnailImageView.getLayoutParams().height = thumbnailHeight;
        m_thumbnailImageView.getLayoutParams().width = thumbnailWidth;
    }

    @Override
    protected void initializeIntentExtras(final Bundle extras)
    {
        final Intent intent = this.getIntent();
        if (intent != null)
        {
            m_uri = intent.getData();
        }
        m_filename = extras.getString("osn.intent.conversation.new.post.new_file.filename");
        // Without a filename extra, the URI's display name is used, so the name fields start
        // filled in.
        if (m_filename == null)
        {
            final UriType uriType = UriType.getUriType(m_uri);
            m_filename = uriType.getDisplayName();
        }
        m_description = extras.getString("osn.intent.chat.edit.text.plain");
        // A missing linking extra reads as false, which makes the file name editable and
        // validated.
        mLinkExistingFileToConversation = extras.getBoolean("osn.intent.INTENT_LINKING_EXISTING_FILE_TO_CONVERSATION");
    }

    @Override
    protected void initializeViews()
    {
        m_thumbnailTitleTextView = (TextView) findViewById(R.id.oracle_thumbnail_text);
        m_thumbnailLayout = (RelativeLayout) findViewById(R.id.osn_document_thumbnail);
        m_thumbnailImageView = (ImageView) findViewById(R.id.oracle_thumbnail_image);

        m_fileSizeTextView=(TextView) findViewById(R.id.osn_text_size);
        m_descriptionTitle = (TextView) findViewById(R.id.upload_rename_file_dialog_description_label);
        m_descriptionText = (EditText) findViewById(R.id.upload_rename_file_dialog_description);
        m_fileExtensionText = (TextView) findViewById(R.id.upload_rename_file_dialog_file_extension);
        m_fileNameText = (EditText) findViewById(R.id.upload_rename_file_dialog_baseFileName);

        // Runs after initializeIntentExtras has set the linking flag, which this branch depends
        // on.
        if (mLinkExistingFileToConversation)
        {
            m_fileNameText.setEnabled(false);
            m_descriptionTitle.setText(getString(R.string.new_post_title));
            m_descriptionText.setHint(getString(R.string.new_post_for_file_hint));
        }
        else
        {
            fileNameValidator = ItemNameValidator.attach(m_fileNameText, false);
        }
    }

    @Override
    protected int getActionBarTitleResourceId()
    {
        return R.string.multi_upload_edit_file;
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.edit_upload;
    }

    @Override
    protected boolean isNavigationMenuSupported()
    {
        return false;
    }
}
