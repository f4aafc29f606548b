// Stand-in for the forum server: a small working forum on this machine (the JDK's HttpServer and
// Gson) that serves the data file forum.json beside it. Every request is a POST of a JSON object,
// every answer is JSON shaped like ServiceResult: {success, message, data}.
package forumserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
	static final class User {
		long userId;
		String userName, password, avatarUrl, joined;
	}

	static final class Post {
		long author;
		String text;
	}

	static final class Thread {
		String title;
		List<Post> posts;
	}

	static final class Message {
		long from, to;
		String text;
	}

	static final class Conversation {
		String title;
		List<Long> members;
	}

	static final class Data {
		Map<String, String> info;
		List<User> users;
		List<Thread> threads;
		List<Message> messages;
		List<Conversation> conversations;
	}

	/** An answer with an HTTP error status and its message. */
	static final class Failure extends RuntimeException {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private final Gson gson = new Gson();
	private final Data data;
	private final Map<String, User> sessions = new ConcurrentHashMap<String, User>();
	private final HttpServer server;

	/** Serves dataFile on the port (0 takes a free one) of this machine's loopback address. */
	public ForumServer(String dataFile, int port) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(dataFile))) {
			data = gson.fromJson(reader, Data.class);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ForumServer server = new ForumServer(args.length > 0 ? args[0] : "stubs/forumserver/forum.json", args.length > 1 ? Integer.parseInt(args[1]) : 8642);
		System.out.println("Forum stand-in on " + server.url());
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		int status = 200;
		try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
			JsonElement body = JsonParser.parseReader(reader);
			Object result;
			synchronized (data) {
				result = route(exchange.getRequestURI().getPath(), body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
			}
			answer.put("success", true);
			answer.put("data", result);
		} catch (Failure failure) {
			status = failure.status;
			answer.put("success", false);
			answer.put("message", failure.getMessage());
		} catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException ex) {
			status = 400;
			answer.put("success", false);
			answer.put("message", "Bad request: " + ex.getMessage());
		}
		byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Object route(String path, JsonObject body) {
		switch (path) {
		case "/settings":
			return data.info;
		case "/signin": {
			User user = userNamed(text(body, "username"));
			if (user == null || !user.password.equals(text(body, "password"))) {
				throw new Failure(401, "Wrong username or password");
			}
			String session = UUID.randomUUID().toString();
			sessions.put(session, user);
			Map<String, Object> signIn = new LinkedHashMap<String, Object>();
			signIn.put("session", session);
			signIn.put("user", publicUser(user));
			return signIn;
		}
		case "/signout":
			if (sessions.remove(text(body, "session")) == null) {
				throw new Failure(401, "Not signed in");
			}
			return null;
		case "/statistics": {
			Set<Long> authors = new HashSet<Long>();
			long posts = 0;
			for (Thread thread : data.threads) {
				posts += thread.posts.size();
				for (Post post : thread.posts) {
					authors.add(post.author);
				}
			}
			Map<String, Object> statistics = new LinkedHashMap<String, Object>();
			statistics.put("totalThreads", data.threads.size());
			statistics.put("totalPosts", posts);
			statistics.put("totalMembers", data.users.size());
			statistics.put("activeMembers", authors.size());
			statistics.put("totalOnline", new HashSet<User>(sessions.values()).size());
			return statistics;
		}
		case "/signup": {
			if (!"1".equals(data.info.get("signUpFlag"))) {
				throw new Failure(403, "Sign up is closed");
			}
			String name = text(body, "username");
			if (userNamed(name) != null) {
				throw new Failure(409, "The name " + name + " is taken");
			}
			User user = new User();
			user.userId = data.users.get(data.users.size() - 1).userId + 1;
			user.userName = name;
			user.password = text(body, "password");
			user.joined = LocalDate.now().toString();
			data.users.add(user);
			return publicUser(user);
		}
		case "/search": {
			String query = text(body, "query").toLowerCase(Locale.ROOT);
			List<String> lines = new ArrayList<String>();
			for (Thread thread : data.threads) {
				boolean match = thread.title.toLowerCase(Locale.ROOT).contains(query);
				for (Post post : thread.posts) {
					match |= post.text.toLowerCase(Locale.ROOT).contains(query);
				}
				if (match) {
					lines.add(thread.title + " (" + thread.posts.size() + " posts)");
				}
			}
			return lines;
		}
		case "/people": {
			List<String> lines = new ArrayList<String>();
			for (User user : data.users) {
				lines.add(user.userName + " (" + postCount(user) + " posts)");
			}
			return lines;
		}
		case "/messages": {
			User user = signedIn(body);
			List<String> lines = new ArrayList<String>();
			for (Message message : data.messages) {
				if (message.to == user.userId) {
					lines.add(userWithId(message.from).userName + ": " + message.text);
				}
			}
			return lines;
		}
		case "/conversations": {
			User user = signedIn(body);
			List<String> lines = new ArrayList<String>();
			for (Conversation conversation : data.conversations) {
				if (conversation.members.contains(user.userId)) {
					List<String> names = new ArrayList<String>();
					for (long member : conversation.members) {
						names.add(userWithId(member).userName);
					}
					lines.add(conversation.title + " (" + String.join(", ", names) + ")");
				}
			}
			return lines;
		}
		case "/profile": {
			User user = userWithId(Long.parseLong(text(body, "userId")));
			if (user == null) {
				throw new Failure(404, "No user " + text(body, "userId"));
			}
			return Arrays.asList(user.userName, "Posts: " + postCount(user), "Joined: " + user.joined);
		}
		default:
			throw new Failure(404, "Unknown path " + path);
		}
	}

	private static String text(JsonObject body, String name) {
		JsonElement value = body.get(name);
		if (value == null || value.isJsonNull() || value.getAsString().isEmpty()) {
			throw new Failure(400, "Missing " + name);
		}
		return value.getAsString();
	}

	private User userNamed(String name) {
		for (User user : data.users) {
			if (user.userName.equalsIgnoreCase(name)) {
				return user;
			}
		}
		return null;
	}

	private User userWithId(long userId) {
		for (User user : data.users) {
			if (user.userId == userId) {
				return user;
			}
		}
		return null;
	}

	private User signedIn(JsonObject body) {
		JsonElement session = body.get("session");
		User user = session == null || session.isJsonNull() ? null : sessions.get(session.getAsString());
		if (user == null) {
			throw new Failure(401, "Sign in first");
		}
		return user;
	}

	private int postCount(User user) {
		int count = 0;
		for (Thread thread : data.threads) {
			for (Post post : thread.posts) {
				count += post.author == user.userId ? 1 : 0;
			}
		}
		return count;
	}

	private static Map<String, Object> publicUser(User user) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("userId", user.userId);
		map.put("userName", user.userName);
		map.put("avatarUrl", user.avatarUrl);
		return map;
	}
}
