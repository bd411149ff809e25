package com.oracle.ccs.mobile.android.ui.drawertoggle;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * RenderScript blur helper. The source bitmap is copied first and never written.
 */
public class Blur
{
    /**
     * @param context the context used to create the RenderScript instance
     * @param source the bitmap to blur
     * @param radius the radius the blur should use
     * @return a blurred copy of the source bitmap
     */
    public static Bitmap fastblur(Context context, Bitmap source, int radius)
    {
        //Set up the RenderScript Context
        Bitmap output = source.copy(source.getConfig(), true);
        RenderScript renderScript = RenderScript.create(context);

        //Create 2 Allocations. One for input and one for blurred output
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, source, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation tmpOut = Allocation.createTyped(renderScript, tmpIn.getType());
        // U8_4 is four 8-bit channels per pixel, the layout of ARGB_8888 bitmaps.
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));

        //Set the Radius
        theIntrinsic.setRadius(radius);

        //Set input for the blur script, launch the script, and copy the output to the bitmap.
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // The blurred pixels go into the mutable copy made above, which is returned.
        tmpOut.copyTo(output);

        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        renderScript.destroy();

        return output;
    }
}
