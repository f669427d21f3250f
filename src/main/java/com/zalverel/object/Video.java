/*
 * A serializable holder for one video's URL, set once in the constructor.
 */
package com.zalverel.object;

import java.io.Serializable;

public class Video implements Serializable {

	public String url;

	public Video(String url) {
		this.url = url;
	}
}
