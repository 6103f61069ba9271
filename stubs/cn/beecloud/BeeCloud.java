/*
 * Stand-in for the BeeCloud payment SDK's BeeCloud: keeps the app id and secret that MainApplication
 * hands in. No account is checked; payments go through the BCPay stand-in, which answers unpaid.
 */
package cn.beecloud;

/** Holds the BeeCloud app id and secret. */
public class BeeCloud {
	private static String sAppId;
	private static String sAppSecret;

	public static void setAppIdAndSecret(String appId, String appSecret) {
		sAppId = appId;
		sAppSecret = appSecret;
	}

	public static String getAppId() {
		return sAppId;
	}
}
