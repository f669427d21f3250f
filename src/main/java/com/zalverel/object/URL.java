/*
 * A menu link built from a JSONObject; its title and url keys must both exist, or JSONException is
 * thrown.
 */
package com.zalverel.object;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A link of the menu.
 */
public class URL {

	public String title;
	public String url;

	public URL(JSONObject json_data) throws JSONException {
		this.title = json_data.getString("title");
		this.url = json_data.getString("url");
	}
}
