// Stand-in for the AMap location service's error: code 0 means the fix is good.
package com.amap.api.location;

public class AMapLocationException extends Exception {

	private final int errorCode;

	AMapLocationException(int errorCode) {
		super("location error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
