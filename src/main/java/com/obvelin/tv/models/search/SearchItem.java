/*
 * Plain public-field holder for one search hit, with no behavior.
 */
package com.obvelin.tv.models.search;

public class SearchItem {
    public String Title;
    public String PostId;
    public String ImageUrl;
    public String APIUrl;
    public boolean isPostDetails;
}
