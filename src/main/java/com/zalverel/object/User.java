package com.zalverel.object;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A post's or a comment's author.
 */
public class User implements Serializable {

	public String name;
	public String email;

	public User(JSONObject json_data) {
		this.name = json_data.optString("name");
		this.email = json_data.optString("email");
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * The text that the posts table stores, read back by decodeForSQLite.
	 */
	public String encodeForSQLite() {
		try {
			return new JSONObject().put("name", name).put("email", email).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Null when the text is null or not an encoded user.
	 */
	public static User decodeForSQLite(String encoded) {
		try {
			return encoded == null ? null : new User(new JSONObject(encoded));
		} catch (JSONException e) {
			return null;
		}
	}
}
