/* Stand-in for the Baidu search SDK's SuggestionResult: a plain holder of suggested keywords (null when none). */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** A keyword suggestion answer. */
public class SuggestionResult extends SearchResult {
	private List<SuggestionInfo> mAllSuggestions;

	public static class SuggestionInfo {
		public String key;
	}

	public List<SuggestionInfo> getAllSuggestions() {
		return mAllSuggestions;
	}

	public void setAllSuggestions(List<SuggestionInfo> allSuggestions) {
		mAllSuggestions = allSuggestions;
	}
}
