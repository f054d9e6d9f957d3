// Stand-in for the Amazon in-app purchasing SDK: the answer to initiateGetUserIdRequest.
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {
	private final String requestId;
	private final String userId;

	GetUserIdResponse(String requestId, String userId) {
		this.requestId = requestId;
		this.userId = userId;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getUserId() {
		return userId;
	}
}
