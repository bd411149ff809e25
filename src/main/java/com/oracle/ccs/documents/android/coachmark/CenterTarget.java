/*
 * Describes a coach mark centred on the screen: its text, where an optional image sits relative to
 * the text, and vertical settings. CoachMarkCenterView reads these values to place the text and
 * image around the canvas centre. Constructors without an image id use NO_IMAGE and resource id
 * -1, which that view treats as no bitmap to decode.
 */
package com.oracle.ccs.documents.android.coachmark;

public class CenterTarget extends Target
{
    public enum TextToImagePositioningEnum { TOP, BOTTOM, LEFT, RIGHT, NO_IMAGE};

    protected final TextToImagePositioningEnum textToImagePositioning;
    protected final int imageResourceId;
    /**
     * Divisor for the canvas height on displays under 730 pixels tall; -1 disables it, leaving the
     * anchor at half the canvas height.
     */
    protected final float verticalAdjustment;
    /**
     * Pixels to shift NO_IMAGE text, applied only when above 0.
     */
    protected final int margin;
    /**
     * True moves the text down by margin, false moves it up.
     */
    protected final boolean marginTop;

    public CenterTarget (final String coachMarkText,
                         final TextToImagePositioningEnum textToImagePositioning,
                         final int imageResourceId)
    {
        super(coachMarkText);
        this.textToImagePositioning = textToImagePositioning;
        this.imageResourceId = imageResourceId;
        // -1 switches the vertical adjustment off, so the view always centres at half the canvas
        // height.
        verticalAdjustment = -1L;
        margin = 0;
        marginTop = true;
    }

    public CenterTarget (final String coachMarkText,
                         final TextToImagePositioningEnum textToImagePositioning,
                         final int imageResourceId,
                         final float verticalAdjustment)
    {
        super(coachMarkText);
        this.textToImagePositioning = textToImagePositioning;
        this.imageResourceId = imageResourceId;
        this.verticalAdjustment = verticalAdjustment;
        margin = 0;
        marginTop = true;
    }

    public CenterTarget (final String coachMarkText, float verticalAdjustment)
    {
        super(coachMarkText);
        this.textToImagePositioning = TextToImagePositioningEnum.NO_IMAGE;
        this.imageResourceId = -1;
        this.verticalAdjustment = verticalAdjustment;
        margin = 0;
        marginTop = true;
    }

    /**
     * Text-only mark offset from the centre by a margin instead of a vertical adjustment.
     */
    public CenterTarget (final String coachMarkText, final int margin, final boolean marginTop)
    {
        super(coachMarkText);
        this.textToImagePositioning = TextToImagePositioningEnum.NO_IMAGE;
        this.imageResourceId = -1;
        this.verticalAdjustment = 0L;
        this.margin = margin;
        this.marginTop = marginTop;
    }

    public int getImageResourceId()
    {
        return this.imageResourceId;
    }

    public TextToImagePositioningEnum getTextToImagePositioning()
    {
        return this.textToImagePositioning;
    }

    public float getVerticalAdjustment() {
        return verticalAdjustment;
    }
}
