// Stand-in for the Facebook SDK: the user cancelled the login, permission screen or dialog.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
