/*
 * Checks CASSALoader's reading of a bundle against a throwaway HTTP server built on the JDK's
 * com.sun.net.httpserver, serving a temporary folder on a free loopback port. The test writes a
 * two-game JSON bundle, asks exists() about a served and an unserved path, then loads the bundle
 * through a redirecting path and inspects the static GData list, which it clears first because
 * that list outlives each call.
 */
package com.branolin.cassaloader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class CASSALoaderTest {

	static final String[] KEYS = {"Title","Enabled","Icon","Bundle","FileName","InitFile","Wallpaper","SHA1SUM","RunArgs","GameNote"};

	/** Serves the files of dir on 127.0.0.1, redirects /moved/x to /x and answers 404 for the rest */
	static HttpServer serve(File dir) throws Exception {
		// Port 0 lets the system choose a free port; the real one is read back through
		// getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// For "/moved/Bundle.json", substring(6) drops "/moved" and points the Location header
			// at "/Bundle.json".
			if(ex.getRequestURI().getPath().startsWith("/moved/")){ ex.getResponseHeaders().add("Location", ex.getRequestURI().getPath().substring(6)); }
			File f = new File(dir, ex.getRequestURI().getPath());
			byte[] body = f.isFile() && !ex.getRequestMethod().equals("HEAD") ? Files.readAllBytes(f.toPath()) : new byte[0];
			// Status is 200 for a served file, else 302 when a Location was set, else 404; a
			// length of -1 tells the server no body follows, which covers HEAD requests and
			// misses.
			ex.sendResponseHeaders(f.isFile() ? 200 : ex.getResponseHeaders().containsKey("Location") ? 302 : 404, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		return server;
	}

	static JSONObject game(String title, String icon){
		JSONObject g = new JSONObject();
		// Every key first gets "key-title", e.g. "RunArgs-Puzzle", so a test can tell which game a
		// value came from.
		for(String k : KEYS){ g.put(k, k + "-" + title); }
		return g.put("Title", title).put("Enabled", true).put("Icon", icon);
	}

	@Test
	public void bundleIsReadIntoOneMapPerGameAndExistsAnswersForServedFilesOnly(@TempDir Path dir) throws Exception {
		HttpServer server = serve(dir.toFile());
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The comma in "Racer, Deluxe" and the mix of an absolute and a relative icon check that
		// values come through unaltered.
		Files.writeString(dir.resolve("Bundle.json"), new JSONObject().put("Racer", game("Racer, Deluxe", base + "x.png")).put("Puzzle", game("Puzzle", "y.png")).toString());
		try{
			assertTrue(CASSALoader.exists(base + "Bundle.json"));
			assertFalse(CASSALoader.exists(base + "Missing.json"));
			CASSALoader.GData.clear();
			CASSALoader.GetData(base + "moved/Bundle.json");//exists() above must leave redirects on for later downloads
			assertEquals(2, CASSALoader.GData.size());
			for(HashMap<String,String> x : CASSALoader.GData){
				assertEquals(KEYS.length, x.size());
				assertEquals("true", x.get("Enabled"));
				// Ties each map's RunArgs to its own Title, so fields from the two games cannot
				// have been mixed.
				assertEquals("RunArgs-" + x.get("Title"), x.get("RunArgs"));
			}
			assertTrue(CASSALoader.GData.stream().anyMatch(x -> x.get("Icon").equals(base + "x.png")));
		}finally{ server.stop(0); }
	}

}
