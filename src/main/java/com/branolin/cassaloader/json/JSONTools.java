package com.branolin.cassaloader.json;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONTools {

	/**
	 * @param URL String URL of the JSON document (http: or file:)
	 * @return the whole document, parsed
	 */
	public static JSONObject readJsonFromUrl(String URL) throws IOException, JSONException {
		try(InputStream is = new URL(URL).openStream()){//Stream is closed once read
			return new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

}
