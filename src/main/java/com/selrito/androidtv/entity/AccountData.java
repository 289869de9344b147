/*
 * Plain holder for a saved account's user name, password and auto-login choice, with no parsing or
 * checks; fields start as null or false.
 */
package com.selrito.androidtv.entity;

/**
 * 本地保存的账号：用户名、MD5 后的密码、是否自动登录。
 */
public class AccountData {

	private String userName;
	private String password;
	private boolean autoLogin;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		// Stores whatever string is given; no hashing is done here.
		this.password = password;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
}
