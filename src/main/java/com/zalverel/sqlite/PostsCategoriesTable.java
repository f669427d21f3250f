/*
 * Stores each post's categories as rows keyed by post_id. getForPostId reads them through this
 * table's own connection after open(). replaceForPostId is static and writes through the database
 * it is given, so PostsTable stores categories on its own connection while it stores each post.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalverel.object.PostCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of each stored post.
 */
public class PostsCategoriesTable extends Table {

    static final String CREATE_TABLE = "CREATE TABLE posts_categories (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "post_id INTEGER, category_id INTEGER, title TEXT, slug TEXT)";

    public PostsCategoriesTable(Context context) {
        super(context);
    }

    public List<PostCategory> getForPostId(int postId) {
        List<PostCategory> categories = new ArrayList<PostCategory>();
        // Ordering by the AUTOINCREMENT _id returns the categories in the order they were
        // inserted. An unknown post id gives an empty list.
        Cursor cursor = db.query("posts_categories", new String[]{"category_id", "title", "slug"}, "post_id = ?",
                new String[]{Integer.toString(postId)}, null, null, "_id");
        while (cursor.moveToNext()) {
            categories.add(new PostCategory(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
        return categories;
    }

    /**
     * Written through the posts table's own connection, as it stores each post.
     */
    static void replaceForPostId(SQLiteDatabase db, int postId, List<PostCategory> categories) {
        // Deleting first means that storing a post again does not duplicate its categories, and an
        // empty list clears them.
        db.delete("posts_categories", "post_id = ?", new String[]{Integer.toString(postId)});
        for (PostCategory category : categories) {
            ContentValues values = new ContentValues();
            values.put("post_id", postId);
            values.put("category_id", category.id);
            values.put("title", category.title);
            values.put("slug", category.slug);
            db.insert("posts_categories", null, values);
        }
    }
}
