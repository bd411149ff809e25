/*
 * Loads a packaged asset by name through the AssetManager of the global application context and
 * returns its entire contents as a string, or null when it cannot be opened or read; read failures
 * are logged at SEVERE and the stream is closed on every path.
 */
package com.oracle.ccs.mobile.android.util;

import android.content.res.AssetManager;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AssetUtil
{
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

    private AssetUtil ()
    {

    }

    public static String getAssetAsString (String p_name)
    {
        AssetManager mgr = GlobalContext.getContext().getAssets();

        InputStream in = null;
        try
        {
            in = mgr.open(p_name);
            if (in == null)
            {
                return null;
            }

            StringWriter sw = new StringWriter();
            // Decoding is fixed to UTF-8 whatever the device's default charset is.
            StreamUtil.copy(new InputStreamReader(in, "UTF-8"), sw);
            return sw.toString();
        }
        catch (IOException ioe)
        {
            s_logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
        finally
        {
            if (in != null) {
                // A failure while closing is ignored so it cannot replace the result already
                // chosen.
                try { in.close(); } catch (IOException e) {}
            }
        }

        return null;
    }
}
