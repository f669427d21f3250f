/*
 * Pairs a success flag with one fetched post; the homepage's push task reads only the post.
 */
package com.zalverel.network;

import com.zalverel.object.Post;

public class GetPostResult {

    private boolean success;
    private Post post;

    public GetPostResult(boolean success, Post post) {
        this.success = success;
        this.post = post;
    }

    public boolean isSuccess() {
        return success;
    }

    public Post getPost() {
        return post;
    }
}
