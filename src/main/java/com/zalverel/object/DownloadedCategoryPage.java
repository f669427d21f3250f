package com.zalverel.object;

/**
 * The menu as downloaded: it fills the very CategoryPage it is given.
 */
public class DownloadedCategoryPage extends Failible {

    private CategoryPage categoryPage;

    public DownloadedCategoryPage(CategoryPage categoryPage) {
        this.categoryPage = categoryPage;
    }

    public CategoryPage getCategoryPage() {
        return categoryPage;
    }
}
