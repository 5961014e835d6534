package com.obvelin.tv.utils;

public class Constants {

    /**
     * Base URL of the content API. The system property "obvelin.api_base" overrides it, so a run
     * can point the app at another server.
     */
    public static String API_BASE = System.getProperty("obvelin.api_base", "http://api3.streamco.example/v3/");
}
