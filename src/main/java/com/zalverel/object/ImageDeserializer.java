/*
 * A Gson deserializer that turns a three-element array into an ImageStructure.
 */
package com.zalverel.object;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads WordPress's [url, width, height].
 */
public class ImageDeserializer implements JsonDeserializer<Image.ImageStructure> {

	@Override
	public Image.ImageStructure deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonArray image = json.getAsJsonArray();
		// For example, ["a.jpg", 800, 600] gives url a.jpg, width 800 and height 600. An element
		// that is not an array, or one with fewer than three entries, throws.
		return new Image.ImageStructure(image.get(0).getAsString(), image.get(1).getAsInt(), image.get(2).getAsInt());
	}
}
