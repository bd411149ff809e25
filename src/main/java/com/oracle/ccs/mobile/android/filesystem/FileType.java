package com.oracle.ccs.mobile.android.filesystem;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File categories derived from a file's extension.
 */
public enum FileType 
{
    // Office Files
    MICROSOFT_WORD,
    MICROSOFT_EXCEL,
    MICROSOFT_POWERPOINT,
    
    // Other Document Files
    ADOBE_PDF,
    
    // Image Files
    IMAGE_JPG,
    IMAGE_PNG,
    IMAGE_GIF,
    IMAGE_BMP,
    IMAGE_WEBP,
    IMAGE, // Generic to indicate an image that is not compressible  
    
    // Text and Web Files
    TEXT,
    WEB,
    
    // Archive Files
    ARCHIVE,
    
    UNKNOWN;

    /** Holds a mapping of all known file extensions to a media type. */
    private static final Map<String, FileType> s_fileTypes = new HashMap<String, FileType>(100);

    static
    {
        // HTML/JavaScript files
        s_fileTypes.put("HTML", WEB);
        s_fileTypes.put("HTM", WEB);
        s_fileTypes.put("XHTML", WEB);
        s_fileTypes.put("CSS", WEB);
        s_fileTypes.put("JS", WEB);
    
        // Text files
        s_fileTypes.put("TXT", TEXT);
        s_fileTypes.put("LOG", TEXT);
        s_fileTypes.put("INI", TEXT);
    
        // Microsoft Word Files
        s_fileTypes.put("DOC", MICROSOFT_WORD);
        s_fileTypes.put("DOCX", MICROSOFT_WORD);
        s_fileTypes.put("DOCM", MICROSOFT_WORD);
        s_fileTypes.put("DOT", MICROSOFT_WORD);
        s_fileTypes.put("DOTX", MICROSOFT_WORD);
    
        // Microsoft Excel Files
        s_fileTypes.put("XLS", MICROSOFT_EXCEL);
        s_fileTypes.put("XLSX", MICROSOFT_EXCEL);
        s_fileTypes.put("XLSM", MICROSOFT_EXCEL);
        s_fileTypes.put("XLM", MICROSOFT_EXCEL);
    
        // Microsoft PowerPoint Files
        s_fileTypes.put("PPT", MICROSOFT_POWERPOINT);
        s_fileTypes.put("PPTX", MICROSOFT_POWERPOINT);
        s_fileTypes.put("POT", MICROSOFT_POWERPOINT);
        s_fileTypes.put("POTX", MICROSOFT_POWERPOINT);
    
        // Adobe PDF
        s_fileTypes.put("PDF", ADOBE_PDF);
    
        // Common Compression Formats
        s_fileTypes.put("ZIP", ARCHIVE);
        s_fileTypes.put("ZIPX", ARCHIVE);
        s_fileTypes.put("RAR", ARCHIVE);
        s_fileTypes.put("ACE", ARCHIVE);
        s_fileTypes.put("TAR", ARCHIVE);
        s_fileTypes.put("7Z", ARCHIVE);
    
        // Photo/image files - the JPG variants should be condensed into the same media type.
        s_fileTypes.put("JPEG", IMAGE_JPG);
        s_fileTypes.put("JPG", IMAGE_JPG);
        s_fileTypes.put("JPE", IMAGE_JPG);
        s_fileTypes.put("JIF", IMAGE_JPG);
        s_fileTypes.put("JFIF", IMAGE_JPG);
        s_fileTypes.put("JFI", IMAGE_JPG);   
        s_fileTypes.put("PNG", IMAGE_PNG);
        s_fileTypes.put("BMP", IMAGE_BMP);
        s_fileTypes.put("GIF", IMAGE_GIF);
        s_fileTypes.put("WEBP", IMAGE_WEBP);
        
        // Uncompressible image types
        s_fileTypes.put("PSD", IMAGE);
        s_fileTypes.put("TIF", IMAGE);
        s_fileTypes.put("TIFF", IMAGE);
        s_fileTypes.put("QIF", IMAGE);
        s_fileTypes.put("QTI", IMAGE);
        s_fileTypes.put("QTIF", IMAGE);
        s_fileTypes.put("EXIF", IMAGE);
        s_fileTypes.put("IMG", IMAGE);
        s_fileTypes.put("RAW", IMAGE);
        s_fileTypes.put("PIC", IMAGE);
        s_fileTypes.put("PX", IMAGE);
        s_fileTypes.put("PSD", IMAGE);
        s_fileTypes.put("SVG", IMAGE);
        s_fileTypes.put("ICO", IMAGE);    
    }
    
    
    /**
     * Matching ignores case because the input is uppercased, e.g. "docx" gives MICROSOFT_WORD.
     * Extensions not in the map give UNKNOWN.
     */
    public static FileType getTypeForExtension(final String sExtension)
    {
        if (null == sExtension)
            return UNKNOWN;
        
        final String sExt = sExtension.toUpperCase(Locale.ROOT);
        final FileType fileType = s_fileTypes.get(sExt);
        return (null == fileType) ? UNKNOWN : fileType;
    }
    
    /**
     * A name without an extension is looked up whole, so a file named just "pdf" maps to
     * ADOBE_PDF.
     */
    public static FileType getTypeForFileName(final String sFileName)
    {
        if (null == sFileName)
            return UNKNOWN;
        
        final String sExt = FileType.parseFileExtension(sFileName);
        return FileType.getTypeForExtension(sExt);
    }
    
    /**
     * Gets the uppercase file extension, without the '.'.  If there is no extension
     * the file name is returned unchanged.
     * @param sFileName Filename (not full path).
     */
    public static String parseFileExtension(final String sFileName)
    {
        if (null == sFileName)
        {
            return "";
        }
        
        // Only the last dot counts, e.g. "backup.tar.gz" gives "GZ", which is unmapped and so
        // UNKNOWN.
        final int index = sFileName.lastIndexOf('.');
        
        // An index of -1 means there is no dot. An index of 0 is a leading dot, as in ".profile".
        // Both cases return the name unchanged and not uppercased.
        if (index <= 0) // No extension
            return sFileName;
        
        // A trailing dot, as in "name.", also returns the name unchanged.
        if (index+1 >= sFileName.length()) // Ensure we have more than a simple '.'
            return sFileName;
        
        // For example, "Report.Docx" gives "DOCX".
        return sFileName.substring(index+1).toUpperCase(Locale.ROOT);
    }
    
    public static boolean isOfficeOrPdf(final String sFileName)
    {
        final FileType fileType = FileType.getTypeForFileName(sFileName);        
        // There is no default case, so every other type, including UNKNOWN for a null name, falls
        // through to false.
        switch (fileType)
        {
            case ADOBE_PDF:
            case MICROSOFT_EXCEL:
            case MICROSOFT_POWERPOINT:
            case MICROSOFT_WORD:
                return true;
        }
        
        return false;
    }
    
    public static boolean isCompressible(final String sFileName)
    {
        final FileType fileType = FileType.getTypeForFileName(sFileName);        
        // Only BMP, GIF, WebP and the JPEG variants count. PNG, the generic IMAGE and all
        // non-image types return false.
        switch (fileType)
        {
            case IMAGE_BMP:
            case IMAGE_GIF:
            case IMAGE_WEBP:
            case IMAGE_JPG:
                return true;
        }
        
        return false;
    }
}
