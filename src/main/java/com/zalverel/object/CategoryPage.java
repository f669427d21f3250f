/*
 * The three lists start empty, and the getters return the lists themselves, so a caller fills the
 * menu by adding to them.
 */
package com.zalverel.object;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu: categories, pages and links.
 */
public class CategoryPage {

    private List<Category> list_categories = new ArrayList<Category>();
    private List<Page> list_pages = new ArrayList<Page>();
    private List<URL> list_urls = new ArrayList<URL>();

    public List<Category> getList_categories() {
        return list_categories;
    }

    public List<Page> getList_pages() {
        return list_pages;
    }

    public List<URL> getList_urls() {
        return list_urls;
    }
}
