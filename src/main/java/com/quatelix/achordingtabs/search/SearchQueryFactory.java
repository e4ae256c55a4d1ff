/*
 * Always returns a ServerQueryBuilder rooted at the given base URL.
 */
package com.quatelix.achordingtabs.search;

import com.quatelix.achordingtabs.search.builder.ServerQueryBuilder;

public class SearchQueryFactory {

	public static SearchQueryBuilder createQueryBuilder(String baseUrl){
		return new ServerQueryBuilder(baseUrl);
	}
	
}
