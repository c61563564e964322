/*
 * Shared plumbing: preferences, logging, opening the database with first-run schema setup, and
 * plain HTTP requests to the number server. Every reader and writer in the app gets its handle
 * from openDatabase and closes it itself. request always goes through server(), so the address
 * override applies to every call.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class AppUtils {
	/**
	 * Base address that server() swaps out when the override property is set.
	 */
	public static final String SERVER = "https://numbers.example";

	public static SharedPreferences getPreferences(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/**
	 * Returns a new HashMap each time, so the caller can change it without touching the map it
	 * passed in; null gives an empty map.
	 */
	public static Map<String, Object> createOptions(Map<String, Object> options) {
		return options == null ? new HashMap<String, Object>() : new HashMap<>(options);
	}

	public static void log(String tag, String message) {
		Log.d(tag, message);
	}

	/**
	 * Only the code is written to the error log.
	 */
	public static void reportError(int code, Object details, Object extra) {
		Log.e("AppUtils", "error " + code);
	}

	/**
	 * Version 0 means the file has just been created. The schema resource is run one ';'-separated
	 * statement at a time, because execSQL runs a single statement, and the version is then set to
	 * 1 so the schema never runs again on this file.
	 */
	public static SQLiteDatabase openDatabase(Context ctx, Page page, String name) {
		SQLiteDatabase db = ctx.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		if (db.getVersion() == 0) {
			for (String statement : read(ctx.getResources().openRawResource(R.raw.schema)).split(";")) {
				db.execSQL(statement);
			}
			db.setVersion(1);
		}
		return db;
	}

	//The server address, or the one that the "numbers.server" setting names
	public static String server(String url) {
		// Replaces every occurrence of SERVER in the URL with the property value; a URL without it
		// comes back unchanged.
		String local = System.getProperty("numbers.server");
		return local == null ? url : url.replace(SERVER, local);
	}

	/**
	 * Connect and read each time out after 6.5 seconds. A non-null body turns on output, which
	 * makes HttpURLConnection send a POST with the body as UTF-8. The stream is closed before the
	 * response is read. An HTTP error status makes getInputStream throw IOException, so callers
	 * must handle it.
	 */
	public static String request(String url, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(server(url)).openConnection();
		c.setConnectTimeout(6500);
		c.setReadTimeout(6500);
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		return read(c.getInputStream());
	}

	static String read(InputStream in) {
		// The \A delimiter matches only at the start of input, so the single token is the whole
		// stream. An empty stream gives "". Closing the Scanner also closes the stream.
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return s.hasNext() ? s.next() : "";
		}
	}
}
