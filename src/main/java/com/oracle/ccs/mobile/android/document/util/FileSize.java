/*
 * Formats a byte count as a localized string in bytes, KB or MB, using binary units of 1024.
 */
package com.oracle.ccs.mobile.android.document.util;

import android.content.Context;

import com.oracle.webcenter.cloud.documents.android.R;

public final class FileSize
{
	private FileSize() {}

	public static String getFileSize(Context context, long size)
	{
		if (size < SIZE_KB)
		{
			return context.getString(R.string.shared_library_file_chooser_file_size_bytes, size);
		}
		
		if (size < SIZE_MB)
		{
			// Integer division truncates, so 1536 bytes gives 1 KB and 1048575 gives 1023 KB.
			return context.getString(R.string.shared_library_file_chooser_file_size_kb, size/SIZE_KB);
		}
		
		// Everything from 1048576 up is shown in MB, e.g. 5000000 bytes gives 4.
		return context.getString(R.string.shared_library_file_chooser_file_size_mb, size/SIZE_MB);
	}

	private static final int SIZE_KB = 1024;
	private static final int SIZE_MB = SIZE_KB * SIZE_KB;
}
