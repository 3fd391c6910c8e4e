/*
 * Lists the purposes a verification code can be requested for.
 */
package com.le.legamesdk.utils;

public class VerifyCodeRequestUtil {
	public static enum VerifyCodeType {
		bindingPhone, setPassword, editPassword, forgetPassword
	}
}
