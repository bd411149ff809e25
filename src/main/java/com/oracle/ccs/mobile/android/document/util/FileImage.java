/*
 * Maps a file name to a drawable icon by resolving its FileType from the name and switching on
 * that type.
 */
package com.oracle.ccs.mobile.android.document.util;

import com.oracle.ccs.mobile.android.filesystem.FileType;
import com.oracle.webcenter.cloud.documents.android.R;

public final class FileImage
{
	private FileImage() {}
	
	public static int getImageResource(String filename)
	{
		final FileType type = FileType.getTypeForFileName(filename);
		switch (type)
		{
			case ADOBE_PDF:
				return R.drawable.ic_ico_file_acrobat;
			// Every image subtype shares the one generic image icon.
			case IMAGE:
			case IMAGE_JPG:
			case IMAGE_PNG:
			case IMAGE_BMP:
			case IMAGE_GIF:
			case IMAGE_WEBP:
				return R.drawable.ic_ico_file_image;
			case MICROSOFT_WORD:
				return R.drawable.ic_ico_file_docx_32;
			case MICROSOFT_EXCEL:
				return R.drawable.ic_ico_file_xlsx_32;
			case MICROSOFT_POWERPOINT:
				return R.drawable.ic_ico_file_pptx_32;
            case WEB:
                return R.drawable.ic_ico_file_code;
			// Any type without its own case falls back to the unknown-file icon.
			default:
				return R.drawable.ic_ico_file_unknown;
		}
	}
}
