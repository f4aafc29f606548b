/*
 * Sends caught exceptions to logcat at error level under one fixed tag, and logs a null message as
 * the text null.
 */
package com.wellaren.common;

import android.util.Log;

public final class ErrorLogger {
	private ErrorLogger() {
	}

	/** Writes the error and its stack trace to the Android log. */
	public static void log(Throwable ex) {
		Log.e("wellaren", String.valueOf(ex.getMessage()), ex);
	}
}
