/*
 * A menu page built from a JSONObject. The id and title keys must exist or JSONException is
 * thrown. A missing permalink gives an empty url, because optString returns "".
 */
package com.zalverel.object;

import org.json.JSONException;
import org.json.JSONObject;

public class Page {

	public static class POST_FIELDS{
		public static String ID = "id";
		public static String TITLE = "title";
		public static String PERMALINK = "permalink";
		public static String LIST_TYPE_MENU = "menu";
	}

	public int id;
	public String title;
	public String url;
	/**
	 * Stays null until setList_type is called.
	 */
	public String list_type;

	public Page(JSONObject json_data) throws JSONException {
		this.id = json_data.getInt(POST_FIELDS.ID);
		this.title = json_data.getString(POST_FIELDS.TITLE);
		this.url = json_data.optString(POST_FIELDS.PERMALINK);
	}

	public String getTitle() {
		return title;
	}

	public void setList_type(String list_type) {
		this.list_type = list_type;
	}
}
