/*
 * Rewrites the menu table from a CategoryPage. replaceMenu deletes every row, then inserts the
 * categories, pages and links in that order, and each row is tagged with its type. open() must be
 * called first, because the inherited db is set only there.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;

import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Page;
import com.zalverel.object.URL;

/**
 * The stored menu: its categories, pages and links, each a row of its type.
 */
public class MenuTable extends Table {

    static final String CREATE_TABLE = "CREATE TABLE menu (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "type TEXT, item_id INTEGER, title TEXT, slug TEXT, url TEXT)";

    public MenuTable(Context context) {
        super(context);
    }

    public void replaceMenu(CategoryPage categoryPage) {
        // Deleting with no where clause clears every row, so a shorter menu leaves no old rows
        // behind.
        db.delete("menu", null, null);
        for (Category category : categoryPage.getList_categories()) {
            insert("category", category.id, category.title, category.slug, null);
        }
        for (Page page : categoryPage.getList_pages()) {
            insert("page", page.id, page.title, null, page.url);
        }
        for (URL url : categoryPage.getList_urls()) {
            // Links have no id of their own, so their item_id is 0.
            insert("url", 0, url.title, null, url.url);
        }
    }

    private void insert(String type, int itemId, String title, String slug, String url) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("item_id", itemId);
        values.put("title", title);
        values.put("slug", slug);
        // A null slug or url is stored as SQL NULL.
        values.put("url", url);
        db.insert("menu", null, values);
    }
}
