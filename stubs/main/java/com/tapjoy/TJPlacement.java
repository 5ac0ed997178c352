/* Stand-in for the Tapjoy SDK (not served by any registry): no ad network, the calls only, in their order. */
package com.tapjoy;

import android.content.Context;

import standin.Transcript;

/**
 * A request is answered at once: it succeeds, then its content becomes ready. Showing it plays the whole sequence: content
 * shown, the video started and completed, then dismissed.
 */
public class TJPlacement {
	private final String name;
	private final TJPlacementListener listener;
	private boolean contentReady = false;

	public TJPlacement(Context context, String name, TJPlacementListener listener) {
		this.name = name;
		this.listener = listener;
	}

	public String getName() {
		return name;
	}

	public boolean isContentReady() {
		return contentReady;
	}

	public void requestContent() {
		Transcript.sdk("TJPlacement.requestContent", name);
		listener.onRequestSuccess(this);
		contentReady = true;
		listener.onContentReady(this);
	}

	public void showContent() {
		Transcript.sdk("TJPlacement.showContent", name);
		contentReady = false;
		listener.onContentShow(this);
		if (Tapjoy.videoListener != null) {
			Tapjoy.videoListener.onVideoStart();
			Tapjoy.videoListener.onVideoComplete();
		}
		listener.onContentDismiss(this);
	}

	@Override
	public String toString() {
		return "TJPlacement(" + name + ")";
	}
}
