/* Stand-in for the Baidu search SDK's SearchResult: the base of every search answer, with its error code. */
package com.baidu.mapapi.search.core;

/** A search answer. */
public class SearchResult {

	public enum ERRORNO {
		/**
		 * Only three codes exist here, while the SDK's enum has others too, such as NETWORK_ERROR.
		 */
		NO_ERROR, RESULT_NOT_FOUND, AMBIGUOUS_ROURE_ADDR
	}

	public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
