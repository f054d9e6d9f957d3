// Stand-in for the Facebook SDK: an error reported by the SDK (a failed login, a failed dialog).
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
