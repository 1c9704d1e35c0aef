package com.landeto.modelobjects;

/**
 * Class Object for strong type Java usage
 */
public class UserObject {

	/**
	 * The user ID
	 */
	private final int userId;

	/**
	 * The login name
	 */
	private final String loginName;

	/**
	 * The user's email address
	 */
	private final String email;

	/**
	 * The current ZIA cloud the user is assigned to
	 */
	private final String ziaCloudName;

	/**
	 * Mobile Admin Host Name
	 */
	private final String maHostName;

	/**
	 * The Device ID
	 */
	private final String deviceId;

	/**
	 * The Device OneIdServiceId
	 */
	private final String oneIdServiceId;


	/**
	 * Constructor
	 * @param userId
	 * @param loginName
	 * @param email
	 * @param ziaCloudName
	 * @param maHostName
	 * @param deviceId
	 * @param oneIdServiceId
	 */
	public UserObject(int userId, String loginName, String email, String ziaCloudName, String maHostName, String deviceId, String oneIdServiceId) {
		// All fields are final. The cloud name and mobile host name may be null or empty here; the
		// getters below apply the defaults when they are read.
		this.userId = userId;
		this.loginName = loginName;
		this.email = email;
		this.ziaCloudName = ziaCloudName;
		this.maHostName = maHostName;
		this.deviceId = deviceId;
		this.oneIdServiceId = oneIdServiceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getEmail() {
		return email;
	}

	public String getLoginName() {
		return loginName;
	}
	/**
	 * Builds "mobile.<cloud>.net" from the given name, for example "example" gives
	 * "mobile.example.net". A null or empty name gives "" rather than "mobile..net".
	 */
	public String buildMobileHostName (String ziaCloudName) {
		if (ziaCloudName == null) {
			ziaCloudName = "";
		}
		String maHostName = "mobile." + ziaCloudName + ".net";

		/**
		 * If we don't know the cloud name/hostname, then keep it blank
		 */
		if (!ziaCloudName.isEmpty()) {
			return maHostName;
		} else {
			return ziaCloudName;
		}
	}
	/**
	 * A stored host name wins. Otherwise it is derived from getZiaCloudName, which is never empty,
	 * so this never returns null or empty. With no cloud name set it returns "mobile.landeto.net".
	 */
	public String getMaHostName() {
		if (this.maHostName == null || this.maHostName.isEmpty()) {
			return buildMobileHostName(getZiaCloudName());
		} else {
			return this.maHostName;
		}
	}

	public String getOneIdServiceId() {
		return oneIdServiceId;
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * The ZIA cloud name. It is never null or empty; a default cloud name is returned instead
	 * @return the ZIA cloud name
	 */
	public String getZiaCloudName() {
		// Null and empty are treated alike and both fall back to "landeto".
		if (this.ziaCloudName == null || this.ziaCloudName.isEmpty()) {
			return "landeto";
		} else {
			return this.ziaCloudName;
		}
	}
}
