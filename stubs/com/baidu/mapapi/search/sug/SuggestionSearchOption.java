/* Stand-in for the Baidu search SDK's SuggestionSearchOption: a plain holder of the keyword and city. */
package com.baidu.mapapi.search.sug;

/** What to suggest for. */
public class SuggestionSearchOption {
	String keyword;
	String city;

	public SuggestionSearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public SuggestionSearchOption city(String city) {
		this.city = city;
		return this;
	}
}
