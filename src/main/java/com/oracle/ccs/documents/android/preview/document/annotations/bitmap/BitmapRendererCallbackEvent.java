/*
 * Carries callbacks from the bitmap renderer to AnnotationsRendererDelegateBitmap, which ignores
 * events whose file key differs from its own. eventType picks which fields matter. Each factory
 * method fills only its own fields and leaves the rest null or 0. The constructor is private, so
 * instances come only from the four factories.
 */
package com.oracle.ccs.documents.android.preview.document.annotations.bitmap;

import android.widget.ImageView;

import com.oracle.ccs.documents.android.preview.document.bitmap.DownloadingFileKey;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfo;

import welvatec.common.modules.chat.infos.XChatInfo;

public class BitmapRendererCallbackEvent
{
	public EventType eventType;

	public enum EventType {
		ANNOTATION_TAPPED,
		NEW_ANNOTATION_DRAWN,
		DISPLAY_ANNOTATION_DETAILS,
		REFRESH_NAVIGATION_BUTTONS_STATE
	}

	/**
	 * Compared with equals by the delegate, so it must match the key the delegate was built with.
	 */
	public DownloadingFileKey downloadingFileKey;

	//ANNOTATION_TAPPED event only
	public Annotation annotation;

	//NEW_ANNOTATION_DRAWN event (imageView also used by DISPLAY_ANNOTATION_DETAILS)
	public ImageView imageView;
	/**
	 * Passed unchanged to showNewAnnotationPostUI by the delegate.
	 */
	public int pageNumber;
	public AnnotationInfo annotationInfo;

	//DISPLAY_ANNOTATION_DETAILS event only
	public XChatInfo chatInfo;
	/**
	 * Used by the delegate to place the popup: a PushPinAnnotationView is pointed at its bottom
	 * centre, other views at the centre of their rectangle.
	 */
	public AnnotationView annotationView;

	public static BitmapRendererCallbackEvent createAnnotationTappedEvent(DownloadingFileKey downloadingFileKey, Annotation annotation)
	{
		BitmapRendererCallbackEvent event = new BitmapRendererCallbackEvent(downloadingFileKey, EventType.ANNOTATION_TAPPED);
		event.annotation = annotation;
		return event;
	}

	public static BitmapRendererCallbackEvent createNewAnnotationDrawnEvent(DownloadingFileKey downloadingFileKey, ImageView imageView, int pageNumber, AnnotationInfo annotationInfo)
	{
		BitmapRendererCallbackEvent event = new BitmapRendererCallbackEvent(downloadingFileKey, EventType.NEW_ANNOTATION_DRAWN);
		event.imageView = imageView;
		event.pageNumber = pageNumber;
		event.annotationInfo = annotationInfo;
		return event;
	}

	public static BitmapRendererCallbackEvent createDisplayAnnotationDetailsEvent(DownloadingFileKey downloadingFileKey, ImageView imageView, XChatInfo chatInfo, AnnotationView annotationView)
	{
		BitmapRendererCallbackEvent event = new BitmapRendererCallbackEvent(downloadingFileKey, EventType.DISPLAY_ANNOTATION_DETAILS);
		event.imageView = imageView;
		event.chatInfo = chatInfo;
		event.annotationView = annotationView;
		return event;
	}

	public static BitmapRendererCallbackEvent createRefreshNavigationButtonsStateEvent(DownloadingFileKey downloadingFileKey)
	{
		return new BitmapRendererCallbackEvent(downloadingFileKey, EventType.REFRESH_NAVIGATION_BUTTONS_STATE);
	}

	private BitmapRendererCallbackEvent(DownloadingFileKey downloadingFileKey, EventType eventType)
	{
		this.eventType = eventType;
		this.downloadingFileKey = downloadingFileKey;
	}
}
