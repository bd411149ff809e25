/*
 * Maps a file name to a fixed display color by way of its FileType. Each color value is held in
 * one shared FileTypeColor instance per category. getFileTypeColor classifies the name with
 * FileType.getTypeForFileName and picks the matching instance in a switch, so repeated calls for
 * the same category return the same object. UNKNOWN, and any enum value the switch does not list,
 * falls back to the misc color.
 */
package com.oracle.ccs.mobile.android.ui;

import com.oracle.ccs.mobile.android.filesystem.FileType;

public class FileTypeColor
{
  /**
   * Fallback color used for UNKNOWN and for every type not matched below.
   */
  private static final int MISC_RGB = -6772812;

  private static final int HTML_RGB = -8760687;
  private static final int MS_WORD_RGB = -16420146;
  private static final int MS_EXCEL_RGB = -8406454;
  private static final int MS_POWERPOINT_RGB = -1607126;
  private static final int ADOBE_PDF_RGB = -3392709;
  private static final int IMAGE_JPG_RGB = -9605779;
  private static final int IMAGE_PNG_RGB = -6118750;
  private static final int IMAGE_RGB = -11382190;
  private static final int ARCHIVE_RGB = -8871742;
  private static final int TEXT_RGB = -12231542;

  private static final FileTypeColor HTML_COLOR = new FileTypeColor(HTML_RGB);

  private static final FileTypeColor MS_WORD_COLOR = new FileTypeColor(MS_WORD_RGB);

  private static final FileTypeColor MS_EXCEL_COLOR = new FileTypeColor(MS_EXCEL_RGB);

  private static final FileTypeColor MS_POWERPOINT_COLOR = new FileTypeColor(MS_POWERPOINT_RGB);

  private static final FileTypeColor ADOBE_PDF_COLOR = new FileTypeColor(ADOBE_PDF_RGB);

  private static final FileTypeColor IMAGE_JPG_COLOR = new FileTypeColor(IMAGE_JPG_RGB);

  private static final FileTypeColor IMAGE_PNG_COLOR = new FileTypeColor(IMAGE_PNG_RGB);

  private static final FileTypeColor IMAGE_COLOR = new FileTypeColor(IMAGE_RGB);

  private static final FileTypeColor ARCHIVE_COLOR = new FileTypeColor(ARCHIVE_RGB);

  private static final FileTypeColor TEXT_COLOR = new FileTypeColor(TEXT_RGB);

  private static final FileTypeColor MISC_COLOR = new FileTypeColor(MISC_RGB);

  private final int m_color;

  public FileTypeColor(final int color)
  {
    m_color = color;
  }

  /**
   * Returns the raw color int exactly as it was passed to the constructor.
   */
  public int getFileColor()
  {
    return m_color;
  }

  public static FileTypeColor getFileTypeColor(final String filename)
  {
    FileTypeColor color = MISC_COLOR;
    // A null file name is replaced by an empty string so the classifier never receives null; the
    // type that results is decided by FileType.
    final FileType type = FileType.getTypeForFileName(null == filename ? "" : filename);
    switch (type) {
    case ADOBE_PDF:
      color = ADOBE_PDF_COLOR;
      break;

    case IMAGE_JPG:
      color = IMAGE_JPG_COLOR;
      break;

    case IMAGE_PNG:
      color = IMAGE_PNG_COLOR;
      break;

    // BMP, GIF, WEBP and generic images share one color, while JPG and PNG each have their own.
    case IMAGE_BMP:
    case IMAGE_GIF:
    case IMAGE_WEBP:
    case IMAGE:
      color = IMAGE_COLOR;
      break;

    case MICROSOFT_EXCEL:
      color = MS_EXCEL_COLOR;
      break;

    case MICROSOFT_POWERPOINT:
      color = MS_POWERPOINT_COLOR;
      break;

    case MICROSOFT_WORD:
      color = MS_WORD_COLOR;
      break;

    case UNKNOWN:
      color = MISC_COLOR;
      break;

    case TEXT:
      color = TEXT_COLOR;
      break;

    case WEB:
      color = HTML_COLOR;
      break;

    case ARCHIVE:
      color = ARCHIVE_COLOR;
      break;

    // Covers FileType values not listed above and gives them the same result as UNKNOWN.
    default:
      color = MISC_COLOR;
      break;
    }
    return color;
  }
}
