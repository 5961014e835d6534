/*
 * Groups a list of search items with count and nextURL strings.
 */
package com.obvelin.tv.models.search;

import java.util.List;

public class SearchResult {
    public String count;
    public String nextURL;
    public List<SearchItem> SearchItems;
}
