/* Stand-in for the BeeCloud payment SDK's BCCallback. */
package cn.beecloud.async;

/** Told the answer to a BeeCloud request. */
public interface BCCallback {
	void done(BCResult result);
}
