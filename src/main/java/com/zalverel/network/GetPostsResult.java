/*
 * Holds a success flag and a list of posts, both fixed at construction and read through getters
 * only.
 */
package com.zalverel.network;

import com.zalverel.object.Post;

import java.util.List;

public class GetPostsResult {

    private boolean success;
    private List<Post> posts;

    public GetPostsResult(boolean success, List<Post> posts) {
        this.success = success;
        this.posts = posts;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<Post> getPosts() {
        return posts;
    }
}
