/*
 * Downloaded posts plus Failible's failed flag; CommonFunctions.downloadPosts passes a null list
 * when the download fails.
 */
package com.zalverel.object;

import java.util.List;

public class DownloadedPosts extends Failible {

    private List<Post> postList;

    public DownloadedPosts(List<Post> postList) {
        this.postList = postList;
    }

    public List<Post> getPostList() {
        return postList;
    }
}
