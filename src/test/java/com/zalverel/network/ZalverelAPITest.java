/*
 * Calls ZalverelAPI directly against a stub site. setUp writes the site's plugin URL into settings
 * and stores a subscription before it creates the API object. The tests cover post lists, single
 * posts, permalink lookup, the menu, article and raw content, reading and posting comments,
 * query-string handling, and what each call returns after the site is stopped.
 */
package com.zalverel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalverel.TestSupport;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Comment;
import com.zalverel.object.DownloadedCategoryPage;
import com.zalverel.object.Post;
import com.zalverel.object.User;
import com.zalverel.sqlite.PostsTable;
import com.zalverel.stubsite.StubSite;
import com.zalverel.tools.CommonFunctions;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZalverelAPITest {

    private StubSite site;
    private ZalverelAPI api;

    @Before
    public void setUp() throws Exception {
        site = new StubSite(0);
        TestSupport.useSite(site.getPluginUrl());
        TestSupport.storeSubscription();
        api = new ZalverelAPI();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /**
     * Reduces posts to their ids in list order, so toString can be compared with a string such as
     * "[104, 103, 102, 101]".
     */
    private static List<Integer> ids(List<Post> posts) {
        List<Integer> ids = new ArrayList<>();
        for (Post post : posts) {
            ids.add(post.getId());
        }
        return ids;
    }

    @Test
    public void postsFromTheSite() throws Exception {
        assertEquals("[104, 103, 102, 101]", ids(api.getAllPosts(BaseApplication.getContext(), null)).toString());
        assertEquals("[104, 101]", ids(api.getPostsByCategorySlug("news", null)).toString());
        // With 2 as the second argument, the all-posts list gives [102, 101], the last two of the
        // full list [104, 103, 102, 101].
        assertEquals("[102, 101]", ids(api.getPostsByCategorySlug("allposts", 2)).toString());
        // The search matches regardless of case: HARBOUR finds 104, whose title has Harbour, and
        // also 101.
        assertEquals("[104, 101]", ids(api.getPostsBySearch("HARBOUR", null)).toString());

        GetPostResult found = api.getPostResult(102);
        assertEquals("Review: the night train", found.getPost().getTitle());
        assertEquals(1, found.getPost().getComments_count());
        GetPostResult unknown = api.getPostResult(999);
        assertTrue(unknown.isSuccess());
        // An unknown id counts as a success with no post. A stopped site, by contrast, gives
        // isSuccess false.
        assertNull(unknown.getPost());

        ZalverelAPI.permalinkResponse byUrl = api.getPostFromUrlRetrofit("http://localhost:8080/2026/11/new-bakery");
        assertEquals(103, byUrl.ID);
        PostsTable postsTable = new PostsTable(BaseApplication.getContext());
        postsTable.open();
        // Looking up a permalink also caches that post, so the table's null list then holds post
        // 103.
        assertEquals("[103]", ids(postsTable.getPosts(null)).toString());
        postsTable.close();
    }

    @Test
    public void menuFromTheSite() throws Exception {
        DownloadedCategoryPage menu = api.getAllCategoriesPages(BaseApplication.getContext(), new CategoryPage());
        assertFalse(menu.isFailed());
        assertEquals(3, menu.getCategoryPage().getList_categories().size());
        assertEquals("Contact", menu.getCategoryPage().getList_pages().get(1).getTitle());
        assertEquals(2, menu.getCategoryPage().getList_pages().size());
        assertEquals("http://localhost:8080/shop", menu.getCategoryPage().getList_urls().get(0).url);

        CategoryPage news = new CategoryPage();
        // Category 2 comes back as local-news, and the CategoryPage passed in receives the
        // category as well.
        assertEquals("local-news", api.getCategory(BaseApplication.getContext(), 2, news).getList_categories().get(0).slug);
        assertEquals(1, news.getList_categories().size());
        // The string overload parses the JSON it is given, with no request to the site.
        CategoryPage given = api.getCategory(BaseApplication.getContext(),
                "{\"posts\":[{\"categories\":[{\"id\":5,\"title\":\"Sport\",\"slug\":\"sport\"}],\"pages\":[]}]}", new CategoryPage());
        assertEquals("Sport", given.getList_categories().get(0).title);
    }

    @Test
    public void contentFromTheSite() throws Exception {
        Post post = api.getPostResult(104).getPost();
        assertTrue(api.getPostContent(post).contains("The harbour festival opened"));
        // A post that does not exist gives null content.
        assertNull(api.getUrlContent(site.getPluginUrl() + "/article?post_id=999"));
        assertTrue(new JSONObject(api.getUrlContent(site.getPluginUrl() + "/settings")).has("welcome_screen_url"));
        assertTrue(api.getContentType(site.getPluginUrl() + "/article?post_id=104").startsWith("text/html"));
        // With the scheme removed, the version URL still reports a JSON content type.
        assertTrue(api.getContentType(site.getPluginUrl().substring("http://".length()) + "/version").startsWith("application/json"));
        assertEquals("2.0.3", api.getPluginVersion(site.getPluginUrl()));
    }

    @Test
    public void commentsFromAndToTheSite() throws Exception {
        assertEquals(2, new JSONObject(api.getCommentsByPost(104)).getJSONArray("comments").length());

        Post post = api.getPostResult(102).getPost();
        User author = new User(new JSONObject("{\"name\":\"Gil\",\"email\":\"gil@example.com\"}"));
        // Post 102 already has one comment, so the new one makes two, and it is listed last.
        api.addComment(new Comment(post, author, "Which line?"));

        JSONArray comments = new JSONObject(api.getCommentsByPost(102)).getJSONArray("comments");
        assertEquals(2, comments.length());
        assertEquals("Which line?", comments.getJSONObject(1).getString("content"));
        assertEquals("Gil", comments.getJSONObject(1).getString("author"));
    }

    @Test
    public void rawRequestsCarryTheUrlsQuery() throws Exception {
        // The query in the URL is kept, so only post 103 comes back.
        String posts = api.getRawDataFromWordPress(site.getPluginUrl() + "/posts?post_id=103", null);
        assertEquals(103, new JSONObject(posts).getJSONArray("posts").getJSONObject(0).getInt("post_id"));
        assertEquals(1, new JSONObject(posts).getJSONArray("posts").length());

        Map<String, String> fields = new HashMap<>();
        fields.put("author", "Hal");
        fields.put("comment", "Posted with the id in the query");
        // The post id comes from the URL's query, and the reply is the raw body. Post 101 goes
        // from no comments to one.
        assertEquals("{\"success\":true}", api.postDataToWordpress(site.getPluginUrl() + "/comment?comment_post_ID=101", fields));
        assertEquals(1, new JSONObject(api.getCommentsByPost(101)).getJSONArray("comments").length());

        // getQueryMap keeps the last value of a repeated key, so a gives 3, and it leaves values
        // encoded, so b stays x%20y.
        Map<String, String> query = ZalverelAPI.getQueryMap("a=1&b=x%20y&a=3");
        assertEquals("3", query.get("a"));
        assertEquals("x%20y", query.get("b"));
    }

    @Test
    public void failuresWhenTheSiteIsDown() throws Exception {
        // With the site stopped, each call fails in its own way. Post lists throw IOException,
        // single posts report failure, permalink and version lookups give null, comments give an
        // empty string, menu and post downloads are marked failed, and the login returns false.
        site.stop();
        try {
            api.getAllPosts(BaseApplication.getContext(), null);
            fail("no IOException");
        } catch (IOException expected) {
        }
        assertFalse(api.getPostResult(104).isSuccess());
        assertNull(api.getPostFromUrlRetrofit("http://localhost:8080/2026/11/new-bakery"));
        assertEquals("", api.getCommentsByPost(104));
        assertNull(api.getPluginVersion(site.getPluginUrl()));
        assertTrue(CommonFunctions.getAllForLeftMenu(BaseApplication.getContext()).isFailed());
        assertTrue(CommonFunctions.downloadPosts(BaseApplication.getContext(), "news", null).isFailed());
        assertFalse(CommonFunctions.subscriptionLogin("reader", "secret"));
    }
}
