// Stand-in for the Baidu search SDK's suggestion listener (the search servers are not served by any
// registry).
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
