/*
 * Maps file extensions and file names to a display category, and each category carries a color
 * resource and an icon resource. A static table is filled once while the enum loads, and it keys
 * upper-case extensions to constants. getTypeForFileName gets the extension from
 * parseFileExtension and hands it to getTypeForExtension, which upper-cases it and falls back to
 * UNKNOWN for null or unlisted input. The table is written only during class initialization and is
 * only read after that.
 */
package com.oracle.ccs.documents.android.util;

import com.oracle.webcenter.cloud.documents.android.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum FileType {
    TEXT (R.color.file_txt, R.drawable.ic_ico_file_text),
    DOC (R.color.file_doc, R.drawable.ic_ico_file_docx_32),
    SPREADSHEET(R.color.file_xls, R.drawable.ic_ico_file_xlsx_32),
    PRESENTATION(R.color.file_ppt, R.drawable.ic_ico_file_pptx_32),
    PDF(R.color.file_pdf, R.drawable.ic_ico_file_acrobat),
    IMAGE(R.color.file_img, R.drawable.ic_ico_file_image),
    VIDEO(R.color.file_mov, R.drawable.ic_ico_file_media),
    /**
     * MUSIC reuses the VIDEO color resource, so the two categories differ only by icon.
     */
    MUSIC(R.color.file_mov, R.drawable.ic_ico_file_music),
    WEB(R.color.file_html, R.drawable.ic_ico_file_code),
    ZIP(R.color.file_zip, R.drawable.ic_ico_file_zip),
    UNKNOWN(R.color.file_others, R.drawable.ic_ico_file_unknown);

    /**
     * Keys are always upper case, because every literal put is written that way and addExtensions
     * upper-cases its input, so lookups must upper-case too. Several ODF and Apple formats share
     * constants with office formats: both ODS and NUMBERS give SPREADSHEET.
     */
    private static final Map<String, FileType> fileTypes = new HashMap<String, FileType>(50);
    static {

        fileTypes.put("HTML", WEB);
        fileTypes.put("HTM", WEB);
        fileTypes.put("XHTML", WEB);

        fileTypes.put("DOC", DOC);
        fileTypes.put("DOCX", DOC);
        fileTypes.put("DOCM", DOC);
        fileTypes.put("DOT", DOC);
        fileTypes.put("DOTX", DOC);

        fileTypes.put("TXT", TEXT);
        fileTypes.put("TEXT", TEXT);
        fileTypes.put("RTF", TEXT);
        fileTypes.put("RTFD", TEXT);
        fileTypes.put("LIST", TEXT);
        fileTypes.put("LOG", TEXT);

        fileTypes.put("XLS", SPREADSHEET);
        fileTypes.put("XLSX", SPREADSHEET);
        fileTypes.put("XLSM", SPREADSHEET);
        fileTypes.put("XLM", SPREADSHEET);
        fileTypes.put("XLT", SPREADSHEET);
        fileTypes.put("XLTX", SPREADSHEET);

        fileTypes.put("PPT", PRESENTATION);
        fileTypes.put("PPTX", PRESENTATION);
        fileTypes.put("POT", PRESENTATION);
        fileTypes.put("POTX", PRESENTATION);

        fileTypes.put("ODT", TEXT);
        fileTypes.put("FODT", TEXT);
        fileTypes.put("OTT", TEXT);
        fileTypes.put("ODS", SPREADSHEET);
        fileTypes.put("FODS", SPREADSHEET);
        fileTypes.put("OTS", SPREADSHEET);
        fileTypes.put("ODP", PRESENTATION);
        fileTypes.put("FODP", PRESENTATION);
        fileTypes.put("OTP", PRESENTATION);

        fileTypes.put("ODG", IMAGE);
        fileTypes.put("FODG", IMAGE);

        fileTypes.put("PAGES", TEXT);
        fileTypes.put("NUMBERS", SPREADSHEET);
        fileTypes.put("KEY", PRESENTATION);
        fileTypes.put("KEYNOTE", PRESENTATION);

        fileTypes.put("PDF", PDF);

        fileTypes.put("PNG", IMAGE);
        fileTypes.put("JPG", IMAGE);
        fileTypes.put("JPE", IMAGE);
        fileTypes.put("JPEG", IMAGE);
        fileTypes.put("JIF", IMAGE);
        fileTypes.put("JFIF", IMAGE);
        fileTypes.put("JFI", IMAGE);
        fileTypes.put("GIF", IMAGE);
        fileTypes.put("PSD", IMAGE);
        fileTypes.put("BMP", IMAGE);
        fileTypes.put("TIF", IMAGE);
        fileTypes.put("TIFF", IMAGE);
        fileTypes.put("QIF", IMAGE);
        fileTypes.put("QTI", IMAGE);
        fileTypes.put("QTIF", IMAGE);
        fileTypes.put("EXIF", IMAGE);
        fileTypes.put("IMG", IMAGE);
        fileTypes.put("RAW", IMAGE);
        fileTypes.put("PIC", IMAGE);
        fileTypes.put("PX", IMAGE);
        fileTypes.put("SVG", IMAGE);
        fileTypes.put("WEBP", IMAGE);

        // addExtensions accepts lower-case lists and stores each entry upper-cased, so "mp4"
        // becomes the key "MP4".
        addExtensions(VIDEO, "3g2", "3gp", "asf", "asx", "avi", "flv", "m4v", "mov", "mp4", "mpg", "mpeg",
                "rm", "swf", "vob", "wmv", "divx", "webm");
        addExtensions(MUSIC, "mp3");
        addExtensions(MUSIC, "aac");
        addExtensions(MUSIC, "ogg");
        addExtensions(MUSIC, "wav");
        addExtensions(ZIP, "zip");
    }

    private final int icon;
    private final int color;

    /**
     * Parameters come color first and icon second, which is the order each constant passes its
     * resources.
     */
    private FileType(final int color, final int icon) {
        this.color = color;
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public int getColor() {
        return color;
    }

    private static void addExtensions(final FileType type, final String... extensions) {
        for (final String extension : extensions) {
            // Locale.US keeps upper-casing independent of the device locale, since under a Turkish
            // locale "i" would become a dotted capital and miss keys such as "GIF".
            fileTypes.put(extension.toUpperCase(Locale.US), type);
        }
    }

    public static FileType getTypeForExtension(final String extension) {
        if (extension == null)
            return UNKNOWN;
        final String upper = extension.toUpperCase(Locale.US);
        final FileType type = fileTypes.get(upper);
        return (type == null) ? UNKNOWN : type;
    }

    public static FileType getTypeForFileName(final String fileName) {
        if (fileName == null)
            return UNKNOWN;
        // For example, "Report.final.DOCX" gives "DOCX" and therefore DOC. A name without a dot is
        // looked up whole, so "README" gives UNKNOWN while a bare "pdf" gives PDF.
        return getTypeForExtension(parseFileExtension(fileName));
    }

    /**
     * Returns "" only for null; otherwise it returns the upper-cased text after the last dot, so
     * "a.b.txt" gives "TXT".
     */
    public static String parseFileExtension(final String fileName) {
        if (fileName == null)
            return "";
        final int idx = fileName.lastIndexOf('.');
        // When there is no dot, a leading dot (idx 0, as in ".pdf") or a trailing dot (as in
        // "notes."), the name comes back unchanged and not upper-cased.
        if (idx <= 0)
            return fileName;
        else if (idx + 1 >= fileName.length())
            return fileName;
        else
            return fileName.substring(idx + 1).toUpperCase(Locale.US);
    }
}
