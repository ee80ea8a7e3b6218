package com.lorsaria.nets;

/**
 * The server's reply: code (1000 success) and error, which holds the payload or the message.
 * NetCallBack copies error into msg when it is a String, otherwise into data.
 */
public class ReqResult<T> {
	public static final String TAG = ReqResult.class.getSimpleName();

	public int code;

	public String msg;

	public T data;

	/**
	 * Same type T as data, since this field carries either the payload or the message.
	 */
	public T error;

	public T getError() {
		return error;
	}
}
