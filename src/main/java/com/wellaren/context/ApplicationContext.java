/*
 * Reads the settings JSON once at start-up. It then builds the forum repository on the settings'
 * forum module and the account manager on this application's preferences. The activities reach all
 * three through the public fields.
 */
package com.wellaren.context;

import android.app.Application;

import com.google.gson.Gson;
import com.wellaren.manager.forum.ForumAccountManager;
import com.wellaren.manager.forum.ForumRepository;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** The application: the settings from assets/settings.json and the forum's managers. */
public class ApplicationContext extends Application {
	public Settings settings;
	public ForumRepository forumRepository;
	public ForumAccountManager accountManager;

	@Override
	public void onCreate() {
		super.onCreate();
		try (Reader reader = new InputStreamReader(getAssets().open("settings.json"), StandardCharsets.UTF_8)) {
			settings = new Gson().fromJson(reader, Settings.class);
		} catch (IOException ex) {
			// Without settings nothing else can be built, so a read failure stops the application
			// from starting.
			throw new IllegalStateException("assets/settings.json can't be read", ex);
		}
		// The repository keeps this same Module object and reads its url at every request, so a
		// later change to settings.forum.url takes effect at once.
		forumRepository = new ForumRepository(settings.forum);
		accountManager = new ForumAccountManager(this);
	}

	public static class Settings {
		public Theme theme;
		public Module forum;
	}

	/** PrimaryBgColor is "LIGHT" or "DARK"; ActionBarBgColor is "#rrggbb". */
	public static class Theme {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
	}

	/** A forum module: its id and the URL of its forum server. */
	public static class Module {
		public long id;
		public String url;
	}
}
