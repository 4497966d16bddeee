package com.elvorio.wsy;

/**
 * The signed-in user; the password is kept as its MD5.
 */
public class UserInfo {

	private long userIdx;
	private String userPhone;
	private String userPassword;

	public long getUserIdx() {
		return userIdx;
	}

	public void setUserIdx(long userIdx) {
		this.userIdx = userIdx;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
}
