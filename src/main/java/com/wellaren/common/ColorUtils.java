/*
 * Picks a black or white foreground that stands out against a given background colour.
 */
package com.wellaren.common;

import android.graphics.Color;

public final class ColorUtils {
	private ColorUtils() {
	}

	/**
	 * Returns Color.WHITE for a dark colour and Color.BLACK for a light one, by the colour's
	 * perceived brightness (0.299 R + 0.587 G + 0.114 B).
	 */
	public static int getContrastColor(int color) {
		double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
		// Example: pure red gives 0.299 × 255 ≈ 76, which is below 128, so the result is WHITE.
		return brightness < 128 ? Color.WHITE : Color.BLACK;
	}
}
