/*
 * Holds one cached key and value, plus a date kept as text.
 */
package com.obvelin.tv.models;

public class CacheItem {
    public String key;
    public String value;
    public String date;

}
