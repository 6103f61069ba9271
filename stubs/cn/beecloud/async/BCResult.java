/* Stand-in for the BeeCloud payment SDK's BCResult: what a BCCallback is handed. */
package cn.beecloud.async;

/** The answer to a BeeCloud request. */
public interface BCResult {
}
