/*
 * A Gson deserializer that takes the element's string value as the video URL. PostsTable stores
 * only the first video of a post.
 */
package com.zalverel.object;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a video given by its URL.
 */
public class VideoDeserializer implements JsonDeserializer<Video> {

	@Override
	public Video deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		return new Video(json.getAsString());
	}
}
