package com.landeto.modelobjects;

/**
 * Class Object for strong type Java usage
 */

public class UserPreferenceObject {

	/**
	 * A flag indicating whether or not we should be displaying notifications
	 */
	private int showNotifications;

	/**
	 * The log mode
	 */
	private int logMode;
}
