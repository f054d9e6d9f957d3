// Stand-in for Amazon GameCircle: what a client hands back for a request, holding its answer.
package com.amazon.ags.api;

public final class AGResponseHandle<T extends RequestResponse> {
	private final T response;

	public AGResponseHandle(T response) {
		this.response = response;
	}

	public T getResponse() {
		return response;
	}
}
