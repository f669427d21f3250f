/*
 * Keeps downloaded posts in one table, with category_slug naming the list. Writers call open(),
 * clear a list with deletePosts, add posts with insertPostWithCheck and then call close().
 * getPosts rebuilds Post objects from full rows in insertion order. Each post is stored flat: the
 * author as JSON text, only the first image and the first video, and sizes and the sticky flag as
 * text. Its categories go to posts_categories through the same connection.
 */
package com.zalverel.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalverel.object.Image;
import com.zalverel.object.Post;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stored posts, each for one list: a category's slug, or null for none. The column order is the
 * one that Post(Cursor, Context) reads.
 */
public class PostsTable extends Table {

    /**
     * post_id is the site's id, while _id is local and records insertion order.
     */
    static final String CREATE_TABLE = "CREATE TABLE posts (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "post_id INTEGER, title TEXT, content TEXT, author TEXT, permalink TEXT, date TEXT, "
            + "image_url TEXT, image_width TEXT, image_height TEXT, sticky TEXT, category_slug TEXT, "
            + "post_type TEXT, featured_image TEXT, comments_count INTEGER, video TEXT, custom1 TEXT, excerpt TEXT)";

    // A null list and an empty slug are the same list
    private static final String LIST_SELECTION = "ifnull(category_slug, '') = ?";

    public PostsTable(Context context) {
        super(context);
    }

    /**
     * Stores the post for that list, unless its post id is stored for the list already.
     */
    public void insertPostWithCheck(Post post, String categorySlug) {
        // The duplicate check uses the same null-as-empty match as reads, so a post stored under a
        // null slug is found when the check uses "".
        Cursor cursor = db.query("posts", new String[]{"_id"}, LIST_SELECTION + " AND post_id = ?",
                new String[]{listArg(categorySlug), Integer.toString(post.id)}, null, null, null);
        boolean stored = cursor.moveToFirst();
        cursor.close();
        if (stored) {
            return;
        }

        // Only the first image is kept. A null or empty list, or an image without full, stores
        // empty strings for the url, width and height.
        Image image = post.list_images != null && !post.list_images.isEmpty() ? post.list_images.get(0) : null;
        boolean hasImage = image != null && image.full != null;

        ContentValues values = new ContentValues();
        values.put("post_id", post.id);
        values.put("title", post.title);
        values.put("content", post.content);
        values.put("author", post.author == null ? null : post.author.encodeForSQLite());
        values.put("permalink", post.url);
        // The pattern kk counts hours from 1 to 24, so a time of 00:30 is written as 24:30:00.
        // Locale.US keeps the digits ASCII, and a null date is stored as "".
        values.put("date", post.date == null ? "" : new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US).format(post.date));
        values.put("image_url", hasImage ? image.full.url : "");
        values.put("image_width", hasImage ? Integer.toString(image.full.width) : "");
        values.put("image_height", hasImage ? Integer.toString(image.full.height) : "");
        // Stored as the text "true" or "false".
        values.put("sticky", Boolean.toString(post.sticky));
        // The slug is stored as given, even when null; LIST_SELECTION treats null the same as "".
        values.put("category_slug", categorySlug);
        values.put("post_type", post.type);
        values.put("featured_image", post.featuredImage != null && post.featuredImage.full != null ? post.featuredImage.full.url : "");
        values.put("comments_count", post.comments_count);
        values.put("video", post.list_videos != null && !post.list_videos.isEmpty() ? post.list_videos.get(0).url : "");
        values.put("custom1", post.custom1);
        values.put("excerpt", post.excerpt);
        db.insert("posts", null, values);

        // Category rows are keyed only by post id. Storing the same post under a second list
        // rewrites its categories, and a post without a list leaves the stored categories alone.
        if (post.list_categories != null) {
            PostsCategoriesTable.replaceForPostId(db, post.id, post.list_categories);
        }
    }

    /**
     * The list's posts, in the order they were stored.
     */
    public List<Post> getPosts(String categorySlug) {
        List<Post> posts = new ArrayList<Post>();
        // Null columns select every column in table order, which is the order that Post(Cursor,
        // Context) reads.
        Cursor cursor = db.query("posts", null, LIST_SELECTION, new String[]{listArg(categorySlug)}, null, null, "_id");
        while (cursor.moveToNext()) {
            posts.add(new Post(cursor, context));
        }
        cursor.close();
        return posts;
    }

    public void deletePosts(String categorySlug) {
        // Removes only this list's rows in posts; rows in posts_categories are not touched.
        db.delete("posts", LIST_SELECTION, new String[]{listArg(categorySlug)});
    }

    /**
     * Turns null into "" so it can bind as a selection argument against ifnull(category_slug, '').
     */
    private static String listArg(String categorySlug) {
        return categorySlug == null ? "" : categorySlug;
    }
}
