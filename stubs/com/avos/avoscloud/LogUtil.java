/* Stand-in for the AVOS cloud SDK's LogUtil: prints nothing. */
package com.avos.avoscloud;

/** The SDK's logger; a no-op. */
public class LogUtil {

	public static class log {
		public static void e(String tag, String message) {
		}

		public static void d(String message) {
		}
	}
}
