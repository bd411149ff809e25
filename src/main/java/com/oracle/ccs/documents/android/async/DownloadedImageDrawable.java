/*
 * Wraps a placeholder drawable and, once onImageDownloaded supplies a bitmap, cross-fades from the
 * placeholder to that image over 500 ms. While the fade runs, both layers are drawn with
 * complementary alpha, and animationRunnable reschedules itself about every 16 ms. Afterwards only
 * the image is drawn. Size, padding and opacity queries go to whichever drawable is current.
 * Alpha, dither, filter and bounds are remembered so the image created later starts with the same
 * settings. It acts as the Drawable.Callback for its layers, forwarding requests only from the
 * current one.
 */
package com.oracle.ccs.documents.android.async;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public final class DownloadedImageDrawable extends Drawable implements Drawable.Callback {
	private static final int FADE_DURATION = 500;

	private final Resources resources;
	private final Drawable placeholder;
	private BitmapDrawable image;
	private int alpha = 255;
	private boolean dither = true;
	private ColorFilter colorFilter = null;
	private final Runnable animationRunnable = new Runnable() {
		private void animate() {
			DownloadedImageDrawable.this.animate(true);
			invalidateSelf();
		}

		public void run() {
			animate();
		}
	};
	/**
	 * Uptime in milliseconds when the fade began; -1 means no fade is running.
	 */
	private long animateStart = -1;

	public DownloadedImageDrawable(final Resources resources, final Drawable placeholder) {
		this.resources = resources;
		this.placeholder = placeholder;
		placeholder.setCallback(this);
	}

	public DownloadedImageDrawable(final Resources resources, final Bitmap bitmap) {
		this(resources, new BitmapDrawable(resources, bitmap));
	}

	@Override
	public void draw(final Canvas c) {
		// During the fade, the image is drawn over the placeholder, and the partial alphas from
		// animate() blend the two.
		if (animating()) {
			placeholder.draw(c);
			image.draw(c);
		} else {
			final Drawable d = getCurrent();
			d.draw(c);
		}
	}

	public void onImageDownloaded(final Bitmap bitmap) {
		placeholder.setVisible(false, false);
		// The new image copies this drawable's visibility, alpha, dither, filter, state, level and
		// bounds, so it appears exactly where the placeholder was drawn.
		final BitmapDrawable d = new BitmapDrawable(resources, bitmap);
		d.setVisible(isVisible(), true);
		d.setAlpha(alpha);
		d.setDither(dither);
		d.setColorFilter(colorFilter);
		d.setState(getState());
		d.setLevel(getLevel());
		d.setBounds(getBounds());
		d.setCallback(this);
		image = d;

		animateStart = SystemClock.uptimeMillis();
		animate(true);
		invalidateSelf();
	}

	private boolean animating() {
		return animateStart != -1;
	}

	private void animate(final boolean rescheduleAnimationFrame) {
		if (!animating())
			return;

		final long now = SystemClock.uptimeMillis();
		final long animationEndTime = animateStart + FADE_DURATION;
		if (animateStart <= now && now <= animationEndTime) {
			// calculate how far through the animation we are
			final int framesRemaining = (int) (animationEndTime - now) * 255 / FADE_DURATION;

			placeholder.setAlpha(alpha * framesRemaining / 255);
			image.setAlpha(alpha * (255 - framesRemaining) / 255);
		}

		// At or after the end time, the fade is cleared and the image gets the full alpha; until
		// then a frame is rescheduled 16 ms ahead.
		final boolean animating = now < animationEndTime;
		if (animating && rescheduleAnimationFrame) {
			scheduleSelf(animationRunnable, now + 16);
		} else if (!animating) {
			animateStart = -1;
			image.setAlpha(alpha);
		}
	}

	@Override
	public Drawable getCurrent() {
		if (image == null)
			return placeholder;

		return image;
	}

	@Override
	public void setAlpha(final int alpha) {
		if (this.alpha != alpha) {
			this.alpha = alpha;
			if (!animating()) {
				getCurrent().setAlpha(alpha);
			} else {
				// During a fade, the new alpha is applied through the fade proportions without
				// queueing another frame, since one is already scheduled.
				animate(false);
			}
		}
	}

	@Override
	public void setColorFilter(final ColorFilter cf) {
		if (this.colorFilter != cf) {
			this.colorFilter = cf;
			getCurrent().setColorFilter(cf);
		}
	}

	@Override
	public void setDither(final boolean dither) {
		if (this.dither != dither) {
			this.dither = dither;
			getCurrent().setDither(dither);
		}
	}

	@Override
	public void setFilterBitmap(final boolean filter) {
		getCurrent().setFilterBitmap(filter);
	}

	@Override
	public boolean setVisible(final boolean visible, final boolean restart) {
		final boolean changed = super.setVisible(visible, restart);
		if (placeholder != null) {
			placeholder.setVisible(visible, restart);
		}
		if (image != null) {
			image.setVisible(visible, restart);
		}
		return changed;
	}

	@Override
	public int getOpacity() {
		return getCurrent().getOpacity();
	}

	@Override
	public int getIntrinsicWidth() {
		return getCurrent().getIntrinsicWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return getCurrent().getIntrinsicHeight();
	}

	@Override
	public int getMinimumWidth() {
		return getCurrent().getMinimumWidth();
	}

	@Override
	public int getMinimumHeight() {
		return getCurrent().getMinimumHeight();
	}

	@Override
	public Region getTransparentRegion() {
		return getCurrent().getTransparentRegion();
	}

	@Override
	public boolean getPadding(final Rect padding) {
		return getCurrent().getPadding(padding);
	}

	@Override
	protected void onBoundsChange(final Rect bounds) {
		if (placeholder != null) {
			placeholder.setBounds(bounds);
		}
		if (image != null) {
			image.setBounds(bounds);
		}
	}

	public void invalidateDrawable(final Drawable who) {
		// Once the image exists it is current even while the fade runs, so invalidation requests
		// from the placeholder are ignored from then on.
		if (who == getCurrent()) {
			invalidateSelf();
		}
	}

	public void scheduleDrawable(final Drawable who, final Runnable what, final long when) {
		if (who == getCurrent()) {
			scheduleSelf(what, when);
		}
	}

	public void unscheduleDrawable(final Drawable who, final Runnable what) {
		if (who == getCurrent()) {
			unscheduleSelf(what);
		}
	}
}
