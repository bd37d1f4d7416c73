package com.veldanex.im.messagevo;

/**
 * A customer's profile as the server answers it (type 02002); gender 1 is male.
 */
public class UserInfo {
	private String loginName;
	private String name;
	/**
	 * An int, so it reads 0 when never set; only 1 means male.
	 */
	private int gender;
	private String mobile;
	private String email;

	public String getLoginName() {
		return loginName;
	}

	public String getName() {
		return name;
	}

	public int getGender() {
		return gender;
	}

	public String getMobile() {
		return mobile;
	}

	public String getEmail() {
		return email;
	}
}
