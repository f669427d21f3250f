/*
 * Builds the home list from the posts stored under the all-posts list and shows each as its title
 * and date on two lines. When the start intent has the push flag, a background task loads one more
 * post and puts it at the top of that list. The task reads the post id and URL extras when it is
 * created, and a positive id takes precedence over the URL.
 */
package com.zalverel.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalverel.android.R;
import com.zalverel.config.Config;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.object.Post;
import com.zalverel.sqlite.PostsTable;

/**
 * Lists the stored posts. Opened from a push, it fetches the pushed post and shows it first.
 */
public class HomepageActivity extends BaseFragmentActivity {

    public static final String EXTRA_IS_FROM_PUSH = "isFromPush";
    public static final String EXTRA_POST_ID = "postId";
    public static final String EXTRA_URL = "url";

    private ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        PostsTable postsTable = new PostsTable(this);
        postsTable.open();
        // Stored posts come back in the order they were stored, so the list shows them in that
        // order.
        for (Post post : postsTable.getPosts(Config.ALL_POSTS)) {
            adapter.add(getListText(post));
        }
        postsTable.close();
        ((ListView) findViewById(R.id.homepage_list)).setAdapter(adapter);

        // The flag defaults to false, so a normal launch never starts the network task.
        if (getIntent().getBooleanExtra(EXTRA_IS_FROM_PUSH, false)) {
            new PushedPostLoadingTask().execute();
        }
    }

    private static String getListText(Post post) {
        return post.getTitle() + "\n" + post.getStr_date();
    }

    private class PushedPostLoadingTask extends AsyncTask<Void, Void, Post> {
        /**
         * Both extras are read on the main thread when the task is constructed; a missing id gives
         * 0, which skips the id lookup.
         */
        private final int postId = getIntent().getIntExtra(EXTRA_POST_ID, 0);
        private final String url = getIntent().getStringExtra(EXTRA_URL);

        @Override
        protected Post doInBackground(Void... params) {
            ZalverelAPI api = new ZalverelAPI();
            // An id of 0 or below falls through to the permalink lookup.
            if (postId > 0) {
                return api.getPostResult(postId).getPost();
            }
            if (url != null && !url.isEmpty()) {
                ZalverelAPI.permalinkResponse response = api.getPostFromUrlRetrofit(url);
                // Only the first post of the permalink response is used; a null response or an
                // empty list ends in null.
                if (response != null && !response.posts.isEmpty()) {
                    return response.posts.get(0);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Post post) {
            if (post != null) {
                // Index 0 places the pushed post above the stored ones; a null result leaves the
                // list unchanged.
                adapter.insert(getListText(post), 0);
            }
        }
    }
}
