package com.zalverel.config;

public class Config {

    /**
     * The list name under which all posts are requested and stored.
     */
    public static final String ALL_POSTS = "allposts";

    public static final boolean LOG_API_RESPONSES = true;
}
