/*
 * A menu category built from a JSONObject. The id, title and slug keys are required, so a missing
 * key throws JSONException. list_type stays null until setList_type is called.
 */
package com.zalverel.object;

import org.json.JSONException;
import org.json.JSONObject;

public class Category {

	public static class CATEGORY_FIELDS{
		public static String ID = "id";
		public static String TITLE = "title";
		public static String SLUG = "slug";
		public static String LIST_TYPE_MENU = "menu";
	}

	public int id;
	public String title;
	public String slug;
	public String list_type;

	public Category(JSONObject json_data) throws JSONException {
		this.id = json_data.getInt(CATEGORY_FIELDS.ID);
		this.title = json_data.getString(CATEGORY_FIELDS.TITLE);
		this.slug = json_data.getString(CATEGORY_FIELDS.SLUG);
	}

	public void setList_type(String list_type) {
		this.list_type = list_type;
	}
}
