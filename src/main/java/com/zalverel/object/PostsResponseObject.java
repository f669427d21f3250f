/*
 * The Gson target for a posts response: the array under posts.
 */
package com.zalverel.object;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostsResponseObject {

	@SerializedName("posts")
	public List<Post> postList;
}
