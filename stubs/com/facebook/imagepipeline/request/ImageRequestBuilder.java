// Stand-in for the image library's request builder (the image pipeline is not rebuilt): a request is its Uri.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public final class ImageRequestBuilder {
	private final Uri uri;

	private ImageRequestBuilder(Uri uri) {
		this.uri = uri;
	}

	public static ImageRequestBuilder a(Uri uri) {
		return new ImageRequestBuilder(uri);
	}

	public Uri a() {
		return uri;
	}
}
