// Stand-in for the Baidu search SDK (not served here): a result kind that no search here gives.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
