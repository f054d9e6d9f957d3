// Stand-in for the Amazon in-app purchasing SDK: where a purchase-updates request starts.
package com.amazon.inapp.purchasing;

public class Offset {
	public static final Offset BEGINNING = new Offset("BEGINNING");

	private final String position;

	private Offset(String position) {
		this.position = position;
	}

	@Override
	public String toString() {
		return position;
	}
}
