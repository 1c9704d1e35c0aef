package com.landeto.modelobjects;

/**
 * Immutable holder for one posture profile per risk level.
 */
public class ZIAPostureObject {

	/**
	 * The high risk posture profile
	 */
	private final String high;

	/**
	 * The moderate risk posture profile
	 */
	private final String medium;

	/**
	 * The low risk posture profile
	 */
	private final String low;

	/**
	 * The order is high, medium, low. All three are Strings, so swapped arguments still compile
	 * and move profiles between levels.
	 */
	public ZIAPostureObject(String high, String medium, String low) {
		this.high = high;
		this.medium = medium;
		this.low = low;
	}

	public String getHigh() {
		return high;
	}
	public String getLow() {
		return low;
	}
	public String getMedium() {
		return medium;
	}

	/**
	 * Profile names are printed in full, unlike the masked fields in the other model classes. A
	 * null profile prints as "null".
	 */
	@Override
	public String toString() {
		return "high : " + ((high == null) ? "null": high) +
			", medium : " + ((medium == null) ? "null" : medium) +
			", low : " + ((low == null) ? "null" : low);
	}
}
