/*
 * Holds one public, mutable static string key.
 */
package com.britenix.android.game5173.info;

public final class ForgetPasswordConfig {

	public static String forgetPassword = "forgetpassword";
}
