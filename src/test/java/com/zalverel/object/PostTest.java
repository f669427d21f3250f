/*
 * Checks that a Post parses the site's JSON, survives a round trip through PostsTable, and formats
 * dates relative to now. A post with every field set is stored under a list name and read back
 * intact. Relative dates are checked at fixed offsets from the current time. The last test shows
 * that PostsTable keeps one row per post within each list name.
 */
package com.zalverel.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalverel.application.BaseApplication;
import com.zalverel.sqlite.PostsTable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PostTest {

    private static final long MINUTE = 60 * 1000L;
    /**
     * 24 × 60 × 60,000 = 86,400,000 ms.
     */
    private static final long DAY = 24 * 60 * MINUTE;

    @Test
    public void postFromFeedBackFromDatabaseWithRelativeDate() throws Exception {
        // Images are given as arrays of URL, number, number. The third element, 600, is read back
        // as the height.
        Post post = new Post(new JSONObject("{\"post_id\":5,\"title\":\"Tides\",\"content\":\"<p>High tide</p>\","
                + "\"author\":{\"name\":\"Ana\",\"email\":\"ana@example.com\"},\"permalink\":\"http://localhost:8080/tides\","
                + "\"date\":\"2026-03-05 14:07:00\",\"comments-count\":2,\"categories\":[{\"id\":2,\"title\":\"News\",\"slug\":\"news\"}],"
                + "\"images\":[{\"full\":[\"http://localhost:8080/tides.jpg\",800,600]}],\"videos\":[\"http://localhost:8080/tides.mp4\"],"
                + "\"post_type\":\"post\",\"excerpt\":\"Tide\",\"sticky\":true}"));
        PostsTable postsTable = new PostsTable(BaseApplication.getContext());
        postsTable.open();
        postsTable.insertPostWithCheck(post, "news");
        List<Post> stored = postsTable.getPosts("news");
        postsTable.close();

        Post back = stored.get(0);
        assertEquals(1, stored.size());
        assertEquals(5, back.getId());
        assertEquals("Tides", back.getTitle());
        assertEquals("ana@example.com", back.getAuthor().getEmail());
        assertEquals(post.getDate(), back.getDate());
        assertEquals(2, back.getComments_count());
        assertTrue(back.getSticky());
        assertEquals("http://localhost:8080/tides.jpg", back.getList_images().get(0).full.url);
        assertEquals(600, back.getList_images().get(0).full.height);
        assertEquals("news", back.getList_categories().get(0).slug);
        // A date three days and one minute in the past formats as "3 days ago".
        back.setDate(new Date(System.currentTimeMillis() - 3 * DAY - MINUTE));
        assertEquals("3 days ago", back.getStr_date());
    }

    @Test
    public void relativeDates() {
        long now = System.currentTimeMillis();
        // Thirty seconds still reads as a minute, and ninety minutes rounds down to an hour.
        assertEquals("a minute ago", Post.formatRelativeDate(new Date(now - 30 * 1000L)));
        assertEquals("5 minutes ago", Post.formatRelativeDate(new Date(now - 5 * MINUTE)));
        assertEquals("an hour ago", Post.formatRelativeDate(new Date(now - 90 * MINUTE)));
        assertEquals("a day ago", Post.formatRelativeDate(new Date(now - DAY - MINUTE)));
        // Fifteen days reads as 2 weeks. A null date gives an empty string.
        assertEquals("2 weeks ago", Post.formatRelativeDate(new Date(now - 15 * DAY)));
        assertEquals("", Post.formatRelativeDate(null));
        assertTrue(Post.formatRelativeDate(new Date(now - 800 * DAY)).endsWith(" years ago"));
        // Dates in the future are shown as three two-digit numbers separated by slashes instead of
        // a relative phrase.
        assertTrue(Post.formatRelativeDate(new Date(now + DAY)).matches("\\d\\d/\\d\\d/\\d\\d"));
    }

    @Test
    public void storedOnceForEachList() throws Exception {
        Post post = new Post(new JSONObject("{\"post_id\":9,\"title\":\"Once\",\"content\":\"\",\"author\":{},"
                + "\"permalink\":\"\",\"date\":\"2026-01-01 10:00:00\",\"comments-count\":0,\"images\":[],\"videos\":[],\"categories\":[]}"));
        PostsTable postsTable = new PostsTable(BaseApplication.getContext());
        postsTable.open();
        postsTable.insertPostWithCheck(post, null);
        // Inserting the same post twice under the null list leaves one row. Inserting it under
        // news adds a separate row for that list.
        postsTable.insertPostWithCheck(post, null);
        postsTable.insertPostWithCheck(post, "news");
        assertEquals(1, postsTable.getPosts(null).size());
        assertEquals(1, postsTable.getPosts("news").size());
        postsTable.deletePosts(null);
        assertEquals(0, postsTable.getPosts(null).size());
        postsTable.close();
    }
}
