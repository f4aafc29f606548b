/*
 * Every request goes through call, which posts string parameters as a JSON object to the module's
 * url plus a path. It parses the answer into a ServiceResult of the requested data type. Sign-in
 * state lives only in memory here: the credentials from saveCredentials, the session and user that
 * loadUser stores on success, and one cached ForumAccount that getAccount creates on demand. Any
 * module id other than the configured one is refused with IllegalArgumentException.
 */
package com.wellaren.manager.forum;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellaren.common.ErrorLogger;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumAccount;
import com.wellaren.entity.forum.ForumStatistics;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks JSON over HTTP to the forum server of the settings' forum module, and keeps that
 * module's account, the session and the credentials to sign in with.
 */
public class ForumRepository {
	private final ApplicationContext.Module module;
	/**
	 * The type of a List<String> for the list endpoints, built once because generics are erased at
	 * run time.
	 */
	private static final Type LINES = TypeToken.getParameterized(List.class, String.class).getType();
	private final Gson gson = new Gson();
	/**
	 * Null until saveCredentials sets them.
	 */
	private String username, password;

	public ForumAccount cachedAccount;
	public String cachedSession;

	public ForumRepository(ApplicationContext.Module module) {
		this.module = module;
	}

	public synchronized ForumAccount getAccount(long moduleId) {
		// Asking for a different module id throws away the cached account along with its info and
		// user.
		if (cachedAccount == null || cachedAccount.moduleId != moduleId) {
			cachedAccount = new ForumAccount();
			cachedAccount.moduleId = moduleId;
		}
		return cachedAccount;
	}

	/** Fetches the forum's settings into the account's info. */
	public void refreshSettings(long moduleId) throws IOException {
		ServiceResult<ForumAccount.Info> result = call(moduleId, "/settings", ForumAccount.Info.class);
		// A failed answer keeps the previous info.
		if (result.success) {
			getAccount(moduleId).info = result.data;
		}
	}

	public void saveCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public boolean hasCredentials() {
		return username != null && password != null;
	}

	/**
	 * Signs in with the saved credentials and sets the account's user and the session. Does
	 * nothing without credentials; credentials that the server refuses are forgotten.
	 */
	public ServiceResult<Session> loadUser(long moduleId) throws IOException {
		if (!hasCredentials()) {
			// Without credentials this returns null rather than a ServiceResult, so callers must
			// check for null.
			return null;
		}
		ServiceResult<Session> result = call(moduleId, "/signin", Session.class, "username", username, "password", password);
		if (result.success && result.data != null) {
			cachedSession = result.data.session;
			getAccount(moduleId).user = result.data.user;
		} else {
			// A refusal, or a success without data, clears the credentials, so the next loadUser
			// returns null until new ones are saved. An IOException from call skips this step and
			// keeps them.
			saveCredentials(null, null);
		}
		return result;
	}

	/** Ends the session on the server and forgets the credentials. */
	public boolean signOut(long moduleId) {
		// The credentials are cleared first, so they are gone even when there is no session or the
		// request fails.
		saveCredentials(null, null);
		if (cachedSession == null) {
			return false;
		}
		try {
			return call(moduleId, "/signout", Object.class, "session", cachedSession).success;
		} catch (IOException ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	public ServiceResult<ForumStatistics> getStatistics(long moduleId) throws IOException {
		return call(moduleId, "/statistics", ForumStatistics.class);
	}

	/** Registers the user on the forum; signing in is left to loadUser. */
	public ServiceResult<Object> signUp(long moduleId, String username, String password) throws IOException {
		return call(moduleId, "/signup", Object.class, "username", username, "password", password);
	}

	/** The titles of the threads that match the query. */
	public ServiceResult<List<String>> search(long moduleId, String query) throws IOException {
		return call(moduleId, "/search", LINES, "query", query);
	}

	public ServiceResult<List<String>> getPeople(long moduleId) throws IOException {
		return call(moduleId, "/people", LINES);
	}

	/** The signed-in user's messages. */
	public ServiceResult<List<String>> getMessages(long moduleId) throws IOException {
		return call(moduleId, "/messages", LINES, "session", cachedSession);
	}

	/** The signed-in user's conversations. */
	public ServiceResult<List<String>> getConversations(long moduleId) throws IOException {
		return call(moduleId, "/conversations", LINES, "session", cachedSession);
	}

	public ServiceResult<List<String>> getProfile(long moduleId, long userId) throws IOException {
		return call(moduleId, "/profile", LINES, "userId", String.valueOf(userId));
	}

	/**
	 * Posts the parameters (name, value, ...) as a JSON object to the module's server; an HTTP
	 * error gives its ServiceResult.
	 */
	private <T> ServiceResult<T> call(long moduleId, String path, Type dataType, String... namesAndValues) throws IOException {
		// Every endpoint goes through this check, so a wrong id never reaches the network.
		if (moduleId != module.id) {
			throw new IllegalArgumentException("No forum module " + moduleId);
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(module.url + path).openConnection();
		try {
			// The connect timeout is 5 seconds and the read timeout 10 seconds. Either one reaches
			// the caller as an IOException.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				Map<String, String> params = new HashMap<String, String>();
				// The arguments alternate name and value, so ("userId", "42") becomes
				// {"userId":"42"}. A repeated name keeps its last value, and an odd count reads
				// past the array's end and throws ArrayIndexOutOfBoundsException.
				for (int i = 0; i < namesAndValues.length; i += 2) {
					params.put(namesAndValues[i], namesAndValues[i + 1]);
				}
				out.write(gson.toJson(params).getBytes(StandardCharsets.UTF_8));
			}
			// Codes of 400 and above carry their JSON in the error stream, so a refusal from the
			// server still parses into a ServiceResult instead of throwing.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				ServiceResult<T> result = gson.fromJson(reader, TypeToken.getParameterized(ServiceResult.class, dataType).getType());
				if (result == null) {
					// Gson returns null for an empty body, and throwing here means call never
					// returns a null result.
					throw new IOException("Empty answer from " + path);
				}
				return result;
			}
		} finally {
			// Runs whether the call returns or throws, so the connection is always released.
			connection.disconnect();
		}
	}

	/** A signed-in session and its user. */
	public static class Session {
		public String session;
		public ForumAccount.User user;
	}
}
