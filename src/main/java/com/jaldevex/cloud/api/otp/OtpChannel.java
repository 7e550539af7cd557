package com.jaldevex.cloud.api.otp;

/**
 * Constants for the OTP channel.
 */
public class OtpChannel {

	/**
	 * Plain int codes rather than an enum: 0 for email, 1 for phone.
	 */
	public static final int CHANNEL_EMAIL = 0;

	public static final int CHANNEL_PHONE = 1;

}
