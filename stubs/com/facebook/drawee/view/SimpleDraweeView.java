// Stand-in for the image library's image view: it shows bundled resources and keeps a web
// address without downloading it (the image pipeline is not rebuilt).
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.c.b_2;

public class SimpleDraweeView extends ImageView {
	private b_2 controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public b_2 getController() {
		return controller;
	}

	public void setController(b_2 controller) {
		this.controller = controller;
		Uri uri = controller == null ? null : controller.uri();
		if (uri != null && "res".equals(uri.getScheme())) {
			// Sets the resource at once, whereas the library loads it through its pipeline.
			setImageResource(Integer.parseInt(uri.getLastPathSegment()));
		} else {
			setImageDrawable(null);
		}
	}
}
