/*
 * A serializable image that holds a single size under the JSON key full. The constructor wraps
 * url, width and height in an ImageStructure.
 */
package com.zalverel.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A post's image, as {"full": [url, width, height]} in the feed.
 */
public class Image implements Serializable {

	public static class ImageStructure implements Serializable {
		public String url;
		public int width;
		public int height;

		public ImageStructure(String url, int width, int height) {
			this.url = url;
			this.width = width;
			this.height = height;
		}
	}

	@SerializedName("full")
	public ImageStructure full;

	public Image(String url, int width, int height) {
		this.full = new ImageStructure(url, width, height);
	}
}
