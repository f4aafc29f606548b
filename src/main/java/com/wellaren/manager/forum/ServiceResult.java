/*
 * Filled by Gson, so an absent success field stays false.
 */
package com.wellaren.manager.forum;

/** The forum server's answer: success, its message and the data. */
public class ServiceResult<T> {
	public boolean success;
	public String message;
	public T data;
}
