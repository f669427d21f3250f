/*
 * A post's category, which Gson fills from the keys id, title and slug and PostsCategoriesTable
 * rebuilds from stored rows.
 */
package com.zalverel.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A category as a post lists it.
 */
public class PostCategory implements Serializable {

	@SerializedName("id")
	public int id;

	@SerializedName("title")
	public String title;

	@SerializedName("slug")
	public String slug;

	public PostCategory(int id, String title, String slug) {
		this.id = id;
		this.title = title;
		this.slug = slug;
	}
}
