/*
 * Plain holder pairing an int login type with a flag for whether that account is bound.
 */
package com.example.jibu.entity;

public class AccountBind {
	private int loginType;
	private boolean isBind;
	public final int getLoginType() {
		return loginType;
	}
	public final void setLoginType(int loginType) {
		this.loginType = loginType;
	}
	public final boolean isBind() {
		return isBind;
	}
	public final void setBind(boolean isBind) {
		this.isBind = isBind;
	}
	/**
	 * Used for logging; prints both fields.
	 */
	@Override
	public String toString() {
		return "AccountBind [loginType=" + loginType + ", isBind=" + isBind
				+ "]";
	}
	
	
}
