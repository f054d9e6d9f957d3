// Stand-in for the Facebook SDK: an error a Graph request got. The category follows the Graph
// error code: 10 and 200-299 are permission errors, a negative code is a failure before the
// service was reached (offline), any other code is another error of the service.
package com.facebook;

public class FacebookRequestError {
	public enum Category {
		PERMISSION, CLIENT, OTHER
	}

	private final int errorCode;
	private final int subErrorCode;
	private final String errorMessage;

	public FacebookRequestError(int errorCode, int subErrorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.subErrorCode = subErrorCode;
		this.errorMessage = errorMessage;
	}

	public Category getCategory() {
		if (errorCode == 10 || (errorCode >= 200 && errorCode < 300)) {
			return Category.PERMISSION;
		}
		return errorCode < 0 ? Category.CLIENT : Category.OTHER;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public int getSubErrorCode() {
		return subErrorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
