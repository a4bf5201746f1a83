/*
 * Part of the stand-in for the app's API server and for the video service: the state, kept in
 * memory and seeded from seed.json, and every answer, computed from that state and the request.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The API's state and its answers. Each public method is one call of the app (or of its video
 * upload); the server hands it the signed-in user, the path ids, the query and the body, and
 * sends back the Answer as JSON. All methods hold the object's lock.
 */
final class Api {

	/** An answer: the HTTP status and what goes out as its JSON body. */
	static final class Answer {
		final int code;
		final Object body;

		Answer(int code, Object body) {
			this.code = code;
			this.body = body;
		}
	}

	/** A stored file, served back under its path. */
	static final class StoredFile {
		final String type;
		final byte[] data;

		StoredFile(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	/** A participant or a researcher; researchers have no password and cannot sign in. */
	static final class User {
		int id;
		String name;
		String email;
		String password;
		String timezone;
		String avatar;
		Boolean receive_notification_emails;
		boolean researcher;
		int default_project;
		List<Member> projects = new ArrayList<Member>();
	}

	/** A user's place in a project: signed up there, terms accepted. */
	static final class Member {
		int project_id;
		boolean registered;
		boolean accepts_terms;
	}

	/** A research project. Dates in the seed are offsets from the start, such as "-30d". */
	static final class Project {
		int id;
		int researcher_id;
		String name;
		String terms;
		String start_date;
		String finish_date;
		boolean active;
		transient long start;
		transient long finish;
		transient List<Map<String, Object>> helps = new ArrayList<Map<String, Object>>();
	}

	/**
	 * An activity of a project: the form (its fields) that each member is assigned. Type is
	 * once, many or group; blocked_by names the activity that must be completed first.
	 */
	static final class Activity {
		int id;
		int project_id;
		String name;
		String type;
		String visibility;
		String due_date;
		boolean mobile;
		boolean probe;
		Integer blocked_by;
		List<Field> fields;
		transient long due;
	}

	/** A field of a form; its body is the field's content (text, URLs or choices). */
	static final class Field {
		int id;
		String type;
		Object prompt;
		Object body;
	}

	/**
	 * A user's response to an activity: a draft until it is submitted. The seed gives answers
	 * by field id: text, the ids of the chosen choices, photo ids, or a video id.
	 */
	static final class Response {
		int id;
		int activity_id;
		int user_id;
		boolean draft;
		boolean touched;
		String completed;
		Map<String, Object> answers;
		List<Integer> likes = new ArrayList<Integer>();
		List<Comment> comments = new ArrayList<Comment>();
		transient Object position;
		transient long completedAt;
		transient Map<Integer, Answered> values = new LinkedHashMap<Integer, Answered>();
	}

	/** The answer to one field: the field response's id and its value. */
	static final class Answered {
		final int id;
		Object value;

		Answered(int id, Object value) {
			this.id = id;
			this.value = value;
		}
	}

	/** A comment on a response. */
	static final class Comment {
		int id;
		int user_id;
		String text;
	}

	/** A message between a participant and the project's researcher. */
	static final class Message {
		int id;
		int project_id;
		int sender_id;
		int recipient_id;
		String subject;
		String text;
		String sent;
		boolean read;
		transient long sentAt;
	}

	/** An uploaded photo of a response. */
	static final class Photo {
		int id;
		int user_id;
		String file;
	}

	/** A video held by the video service: its file and its still. */
	static final class Video {
		String id;
		String file;
		String still;
		String original_filename;
	}

	/** Everything the seed file holds. */
	static final class Seed {
		Map<String, String> video_service;
		List<User> users;
		List<Project> projects;
		List<Activity> activities;
		List<Photo> photos;
		List<Video> videos;
		List<Response> responses;
		List<Message> messages;
		Map<String, Map<String, String>> files;
	}

	private static final Set<String> ANSWER_TYPES = new LinkedHashSet<String>(Arrays.asList(
			"paragraph_text", "request_photo", "request_video", "single_choice", "multiple_choice"));
	private static final Pattern OFFSET = Pattern.compile("([+-]?\\d+)([dhm])");

	private final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
	private final SecureRandom random = new SecureRandom();
	private final long now = clock();
	private final Seed seed;
	private final Map<String, Integer> sessions = new LinkedHashMap<String, Integer>();
	private final Map<String, Map<String, Object>> issuedVideoParams = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
	private int nextId = 10000;

	/**
	 * Loads the seed: converts its time offsets into times and its answers into field
	 * responses, and decodes its files.
	 */
	Api(String seedJson) {
		seed = gson.fromJson(seedJson, Seed.class);
		for (Project p : seed.projects) {
			p.start = at(p.start_date);
			p.finish = at(p.finish_date);
		}
		for (Activity a : seed.activities) {
			a.due = at(a.due_date);
		}
		for (Message m : seed.messages) {
			m.sentAt = at(m.sent);
		}
		for (Response r : seed.responses) {
			r.completedAt = r.draft ? 0 : at(r.completed);
			r.touched |= !r.draft;
			for (Field f : activity(r.activity_id).fields) {
				if (ANSWER_TYPES.contains(f.type)) {
					Object given = r.answers == null ? null : r.answers.get(Integer.toString(f.id));
					r.values.put(f.id, new Answered(nextId++, given == null ? blank(f) : ids(given)));
				}
			}
		}
		for (Map.Entry<String, Map<String, String>> f : seed.files.entrySet()) {
			Map<String, String> file = f.getValue();
			byte[] data = file.containsKey("base64") ? Base64.getDecoder().decode(file.get("base64"))
					: file.get("text").getBytes(java.nio.charset.StandardCharsets.UTF_8);
			files.put(f.getKey(), new StoredFile(file.get("type"), data));
		}
	}

	// ---------------------------------------------------------------- sessions and users

	/** POST /sessions {email, password}: a token and the user's id, or the errors list. */
	synchronized Answer signIn(JsonObject in) {
		User u = userByEmail(string(in, "email"));
		if (u == null || u.password == null || !u.password.equals(string(in, "password"))) {
			return new Answer(200, map("errors", list("Invalid email or password.")));
		}
		String token = hex(16);
		sessions.put(token, u.id);
		return new Answer(201, map("api_token", token, "user_id", u.id));
	}

	/** @return the user whose session the token opened, or null. */
	synchronized User session(String token) {
		Integer id = token == null ? null : sessions.get(token);
		return id == null ? null : user(id);
	}

	/** DELETE /sessions: ends the session of the token. */
	synchronized Answer signOut(String token) {
		sessions.remove(token);
		return new Answer(200, map("success", true));
	}

	/** GET /sessions/defaults: the user's default project and whether they signed up there. */
	synchronized Answer defaults(User me, String base) {
		Member m = member(me, me.default_project);
		return new Answer(200, map("project", projectJson(project(m.project_id), m), "registered", m.registered));
	}

	/** GET /users/{id}: the signed-in user's profile. */
	synchronized Answer getUser(User me, int id, String base) {
		if (id != me.id) {
			return fail(403, "You can only read your own profile.");
		}
		return new Answer(200, userJson(me, base));
	}

	/**
	 * PUT /users/{id} {project_id, accepted_terms, receive_notification_emails, email,
	 * password, timezone}: changes what is given; with project_id the user is signed up there.
	 */
	synchronized Answer putUser(User me, int id, JsonObject in, String base) {
		if (id != me.id) {
			return fail(403, "You can only change your own profile.");
		}
		String password = string(in, "password");
		String email = string(in, "email");
		if (password != null && !password.isEmpty() && password.length() < 6) {
			return fail(422, "Password is too short (minimum is 6 characters).");
		}
		if (email != null && !email.isEmpty() && userByEmail(email) != null && userByEmail(email) != me) {
			return fail(422, "Email has already been taken.");
		}
		Long projectId = in.has("project_id") && !in.get("project_id").isJsonNull() ? in.get("project_id").getAsLong() : null;
		Member m = projectId == null ? null : member(me, projectId.intValue());
		if (projectId != null && m == null) {
			return fail(404, "No such project.");
		}
		if (password != null && !password.isEmpty()) {
			me.password = password;
		}
		if (email != null && !email.isEmpty()) {
			me.email = email;
		}
		String timezone = string(in, "timezone");
		if (timezone != null && !timezone.isEmpty()) {
			me.timezone = timezone;
		}
		if (in.has("receive_notification_emails") && !in.get("receive_notification_emails").isJsonNull()) {
			me.receive_notification_emails = in.get("receive_notification_emails").getAsBoolean();
		}
		if (m != null) {
			m.registered = true;
			if (in.has("accepted_terms") && !in.get("accepted_terms").isJsonNull() && in.get("accepted_terms").getAsBoolean()) {
				m.accepts_terms = true;
			}
		}
		return new Answer(200, userJson(me, base));
	}

	/** POST /users/forgot_password {email}: a reset for a known email. */
	synchronized Answer forgotPassword(JsonObject in) {
		User u = userByEmail(string(in, "email"));
		if (u == null || u.password == null) {
			return fail(404, "No participant has that email.");
		}
		return new Answer(200, map("success", true, "email", u.email));
	}

	/** POST /avatar (multipart: photo, filename): the user's new photo. */
	synchronized Answer avatar(User me, Map<String, Multipart.Part> parts, String base) {
		Multipart.Part photo = parts == null ? null : parts.get("photo");
		if (photo == null || photo.data.length == 0) {
			return fail(422, "No photo was sent.");
		}
		int id = nextId++;
		me.avatar = "/files/avatars/" + id + extension(photo, ".jpg");
		files.put(me.avatar, new StoredFile(type(photo, "image/jpeg"), photo.data));
		return new Answer(201, map("id", id, "path", base + me.avatar));
	}

	// ---------------------------------------------------------------- projects

	/** GET /projects: the user's projects. */
	synchronized Answer projects(User me) {
		List<Object> out = new ArrayList<Object>();
		for (Member m : me.projects) {
			out.add(projectJson(project(m.project_id), m));
		}
		return new Answer(200, out);
	}

	/** @return the user's membership of the project, or null when they are not in it. */
	synchronized Member membership(User me, int projectId) {
		return member(me, projectId);
	}

	/** GET /projects/{id}. */
	synchronized Answer project(User me, int projectId) {
		return new Answer(200, projectJson(project(projectId), member(me, projectId)));
	}

	/** PUT /projects/{id} {accepts_terms}: the user accepts (or not) the project's terms. */
	synchronized Answer putProject(User me, int projectId, JsonObject in) {
		if (!in.has("accepts_terms") || in.get("accepts_terms").isJsonNull()) {
			return fail(422, "accepts_terms is missing.");
		}
		Member m = member(me, projectId);
		m.accepts_terms = in.get("accepts_terms").getAsBoolean();
		return new Answer(200, projectJson(project(projectId), m));
	}

	/** GET /projects/{id}/terms. */
	synchronized Answer terms(int projectId) {
		return new Answer(200, map("id", projectId, "terms", project(projectId).terms));
	}

	/** GET /projects/{id}/stats: open to-dos, the feed's size and unread messages. */
	synchronized Answer stats(User me, int projectId) {
		int todo = 0;
		for (Map<String, Object> a : assignmentList(me, projectId)) {
			String state = (String) a.get("state");
			if (("new".equals(state) || "draft".equals(state)) && (Boolean) a.get("mobile") && !(Boolean) a.get("locked")) {
				todo++;
			}
		}
		int unread = 0;
		for (Message m : seed.messages) {
			if (m.project_id == projectId && m.recipient_id == me.id && !m.read) {
				unread++;
			}
		}
		return new Answer(200, map("todo_count", todo, "stream_count", stream(me, projectId, 0, 0).size(),
				"message_count", unread));
	}

	/** POST /projects/{id}/helps {body, app, app_version, os_version, last_screen}. */
	synchronized Answer help(User me, int projectId, JsonObject in) {
		String body = string(in, "body");
		if (body == null || body.trim().isEmpty()) {
			return fail(422, "Please write your question.");
		}
		int id = nextId++;
		project(projectId).helps.add(map("id", id, "user_id", me.id, "body", body, "app", string(in, "app"),
				"app_version", string(in, "app_version"), "os_version", string(in, "os_version"),
				"last_screen", string(in, "last_screen")));
		return new Answer(201, map("success", true, "id", id));
	}

	// ---------------------------------------------------------------- feed

	/** GET /projects/{id}/activities. */
	synchronized Answer activities(int projectId) {
		List<Object> out = new ArrayList<Object>();
		for (Activity a : seed.activities) {
			if (a.project_id == projectId) {
				out.add(map("id", a.id, "name", a.name));
			}
		}
		return new Answer(200, out);
	}

	/**
	 * GET /projects/{id}/stream?client=mobile[&user=][&activity=]&page=&per_page=: the
	 * submitted responses that the user may see, newest first, one page; an item with no
	 * comments has no comments list.
	 */
	synchronized Answer stream(User me, int projectId, Map<String, String> query, String base) {
		int user = number(query.get("user"), 0);
		int activity = number(query.get("activity"), 0);
		int page = Math.max(1, number(query.get("page"), 1));
		int perPage = Math.max(1, number(query.get("per_page"), 10));
		List<Response> all = stream(me, projectId, user, activity);
		List<Object> out = new ArrayList<Object>();
		for (int i = (page - 1) * perPage; i < Math.min(all.size(), page * perPage); i++) {
			Response r = all.get(i);
			User author = user(r.user_id);
			Activity a = activity(r.activity_id);
			out.add(map("response_id", r.id, "user_id", author.id, "user_name", author.name,
					"user_avatar", url(base, author.avatar), "activity_id", a.id, "activity_title", a.name,
					"like_count", r.likes.size(), "comment_count", r.comments.size(),
					"completed_at", feedDate(r.completedAt), "mosaic", mosaic(r, base),
					"comments", r.comments.isEmpty() ? null : comments(r, base)));
		}
		return new Answer(200, out);
	}

	// ---------------------------------------------------------------- to-do

	/** GET /projects/{id}/assignments: the user's assignments and their states. */
	synchronized Answer assignments(User me, int projectId) {
		return new Answer(200, assignmentList(me, projectId));
	}

	/**
	 * POST /projects/{id}/responses/drafts [{assignment_id}]: the open response of each
	 * assignment, created as a draft where there is none.
	 */
	synchronized Answer drafts(User me, int projectId, JsonElement in, String base) {
		if (in == null || !in.isJsonArray()) {
			return fail(422, "A list of assignment ids is expected.");
		}
		List<Object> out = new ArrayList<Object>();
		for (JsonElement e : in.getAsJsonArray()) {
			JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
			long assignmentId = o.has("assignment_id") ? o.get("assignment_id").getAsLong() : 0;
			Activity a = activity((int) (assignmentId / 100));
			if (assignmentId % 100 != me.id || a == null || a.project_id != projectId) {
				return fail(404, "No such assignment: " + assignmentId + ".");
			}
			Response open = null;
			boolean completed = false;
			for (Response r : responses(me.id, a.id)) {
				open = r.draft ? r : open;
				completed |= !r.draft;
			}
			if (open == null && completed && !"many".equals(a.type)) {
				continue;
			}
			if (open == null) {
				open = new Response();
				open.id = nextId++;
				open.activity_id = a.id;
				open.user_id = me.id;
				open.draft = true;
				for (Field f : a.fields) {
					if (ANSWER_TYPES.contains(f.type)) {
						open.values.put(f.id, new Answered(nextId++, blank(f)));
					}
				}
				seed.responses.add(open);
			}
			out.add(responseJson(open, me, base));
		}
		return new Answer(200, out);
	}

	/** GET /projects/{id}/responses/{rid}: a response the user may see. */
	synchronized Answer getResponse(User me, int projectId, int responseId, String base) {
		Response r = response(responseId, projectId);
		if (r == null || (r.user_id != me.id && !visible(r, me))) {
			return fail(404, "No such response.");
		}
		return new Answer(200, responseJson(r, me, base));
	}

	/**
	 * PUT /projects/{id}/responses/{rid} {draft, field_response_attributes, position}: stores
	 * the answers; with draft false the response is submitted, which completes the assignment.
	 */
	synchronized Answer putResponse(User me, int projectId, int responseId, JsonObject in, String base) {
		Response r = response(responseId, projectId);
		if (r == null || r.user_id != me.id) {
			return fail(404, "No such response.");
		}
		Map<Answered, Object> changes = new LinkedHashMap<Answered, Object>();
		JsonArray attributes = in.has("field_response_attributes") && in.get("field_response_attributes").isJsonArray()
				? in.getAsJsonArray("field_response_attributes") : new JsonArray();
		for (JsonElement e : attributes) {
			JsonObject attribute = e.getAsJsonObject();
			int id = attribute.has("id") ? attribute.get("id").getAsInt() : 0;
			Field field = null;
			Answered answered = null;
			for (Map.Entry<Integer, Answered> v : r.values.entrySet()) {
				if (v.getValue().id == id) {
					field = field(r, v.getKey());
					answered = v.getValue();
				}
			}
			if (answered == null) {
				return fail(422, "Unknown field response " + id + ".");
			}
			if (!attribute.has("body")) {
				continue;
			}
			Object value;
			try {
				value = value(field, attribute.get("body"), answered.value, me);
			} catch (RuntimeException wrongShape) {
				value = fail(422, "Wrong body for the " + field.type + " field " + field.id + ".");
			}
			if (value instanceof Answer) {
				return (Answer) value;
			}
			changes.put(answered, value);
		}
		for (Map.Entry<Answered, Object> c : changes.entrySet()) {
			if (c.getKey().value instanceof List && c.getValue() instanceof List) {
				for (Object photoId : new ArrayList<Object>((List<?>) c.getKey().value)) {
					if (field(r, c.getKey()).type.equals("request_photo") && !((List<?>) c.getValue()).contains(photoId)) {
						removePhoto((Integer) photoId);
					}
				}
			}
			c.getKey().value = c.getValue();
		}
		if (in.has("position") && in.get("position").isJsonObject()) {
			r.position = gson.fromJson(in.get("position"), Object.class);
		}
		r.touched = true;
		boolean draft = !in.has("draft") || in.get("draft").isJsonNull() || in.get("draft").getAsBoolean();
		if (!draft && r.draft) {
			r.draft = false;
			r.completedAt = clock();
		}
		return new Answer(200, responseJson(r, me, base));
	}

	/** POST /projects/{id}/responses/{rid}/likes: the user likes a submitted response. */
	synchronized Answer like(User me, int projectId, int responseId) {
		Response r = response(responseId, projectId);
		if (r == null || !visible(r, me)) {
			return fail(404, "No such response.");
		}
		if (!r.likes.contains(me.id)) {
			r.likes.add(me.id);
		}
		return new Answer(201, map("id", r.id, "like_count", r.likes.size(), "liked", true));
	}

	/** POST /projects/{id}/comments {response_id, text}. */
	synchronized Answer comment(User me, int projectId, JsonObject in, String base) {
		Response r = in.has("response_id") ? response(in.get("response_id").getAsInt(), projectId) : null;
		if (r == null || (r.user_id != me.id && !visible(r, me))) {
			return fail(404, "No such response.");
		}
		String text = string(in, "text");
		if (text == null || text.trim().isEmpty()) {
			return fail(422, "The comment is empty.");
		}
		Comment c = new Comment();
		c.id = nextId++;
		c.user_id = me.id;
		c.text = text;
		r.comments.add(c);
		return new Answer(201, commentJson(c, base));
	}

	// ---------------------------------------------------------------- photos and videos

	/** POST /projects/{id}/photos (multipart: photo, response_id, filename). */
	synchronized Answer uploadPhoto(User me, int projectId, Map<String, Multipart.Part> parts, String base) {
		Multipart.Part photo = parts == null ? null : parts.get("photo");
		Response r = parts == null || !parts.containsKey("response_id") ? null
				: response(number(parts.get("response_id").text().trim(), 0), projectId);
		if (r == null || r.user_id != me.id) {
			return fail(404, "No such response.");
		}
		if (photo == null || photo.data.length == 0) {
			return fail(422, "No photo was sent.");
		}
		Photo p = new Photo();
		p.id = nextId++;
		p.user_id = me.id;
		p.file = "/files/photos/" + p.id + extension(photo, ".jpg");
		seed.photos.add(p);
		files.put(p.file, new StoredFile(type(photo, "image/jpeg"), photo.data));
		return new Answer(201, map("id", p.id, "url", base + p.file));
	}

	/** DELETE /projects/{id}/photos/{pid}: the user's photo, and its place in any response. */
	synchronized Answer deletePhoto(User me, int projectId, int photoId) {
		Photo p = photo(photoId);
		if (p == null || p.user_id != me.id) {
			return fail(404, "No such photo.");
		}
		removePhoto(photoId);
		return new Answer(200, map("id", photoId, "deleted", true));
	}

	/**
	 * GET /projects/{id}/videos/auth_params?activity_id=: parameters for one upload to the
	 * video service, which accepts only parameters issued here.
	 */
	synchronized Answer videoAuthParams(User me, int projectId, Map<String, String> query) {
		Activity a = activity(number(query.get("activity_id"), 0));
		if (a == null || a.project_id != projectId) {
			return fail(404, "No such activity.");
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Map<String, Object> params = map("access_key", seed.video_service.get("access_key"),
				"cloud_id", seed.video_service.get("cloud_id"),
				"path_format", "project-" + projectId + "/activity-" + a.id + "/:id",
				"timestamp", format.format(new Date()), "signature", hex(16));
		issuedVideoParams.put((String) params.get("signature"), params);
		return new Answer(200, params);
	}

	/**
	 * The video service: POST /v2/videos.json?access_key=&cloud_id=&path_format=&timestamp=
	 * &signature= (multipart: file, filename). Keeps the video and a still of it.
	 */
	synchronized Answer uploadVideo(Map<String, String> query, Map<String, Multipart.Part> parts) {
		Map<String, Object> issued = issuedVideoParams.get(query.get("signature"));
		if (issued == null) {
			return fail(401, "Invalid signature.");
		}
		for (Map.Entry<String, Object> e : issued.entrySet()) {
			if (!e.getValue().equals(query.get(e.getKey()))) {
				return fail(401, "Invalid " + e.getKey() + ".");
			}
		}
		Multipart.Part file = parts == null ? null : parts.get("file");
		if (file == null || file.data.length == 0) {
			return fail(422, "No file was sent.");
		}
		Video v = new Video();
		v.id = hex(16);
		v.original_filename = file.filename;
		v.file = "/files/videos/" + v.id + extension(file, ".mp4");
		v.still = "/files/videos/" + v.id + ".png";
		String type = v.file.endsWith(".3gp") ? "video/3gpp" : v.file.endsWith(".mp4") ? "video/mp4" : type(file, "video/mp4");
		files.put(v.file, new StoredFile(type, file.data));
		files.put(v.still, new StoredFile("image/png", still(file.data)));
		seed.videos.add(v);
		return new Answer(201, map("id", v.id, "original_filename", v.original_filename, "status", "success"));
	}

	/** GET /files/...: an uploaded or seeded file, or null. */
	synchronized StoredFile file(String path) {
		return files.get(path);
	}

	// ---------------------------------------------------------------- messages

	/** GET /projects/{id}/messages: the user's received and sent messages, newest first. */
	synchronized Answer messages(User me, int projectId) {
		List<Message> mine = new ArrayList<Message>();
		for (Message m : seed.messages) {
			if (m.project_id == projectId && (m.sender_id == me.id || m.recipient_id == me.id)) {
				mine.add(m);
			}
		}
		mine.sort((a, b) -> Long.compare(b.sentAt, a.sentAt));
		List<Object> out = new ArrayList<Object>();
		for (Message m : mine) {
			out.add(messageJson(m, me));
		}
		return new Answer(200, out);
	}

	/** GET /projects/{id}/messages/{mid}: one message, which is then read. */
	synchronized Answer message(User me, int projectId, int messageId) {
		for (Message m : seed.messages) {
			if (m.id == messageId && m.project_id == projectId && (m.sender_id == me.id || m.recipient_id == me.id)) {
				if (m.recipient_id == me.id) {
					m.read = true;
				}
				return new Answer(200, messageJson(m, me));
			}
		}
		return fail(404, "No such message.");
	}

	/** POST /projects/{id}/messages {subject, text}: a message to the project's researcher. */
	synchronized Answer postMessage(User me, int projectId, JsonObject in) {
		String subject = string(in, "subject");
		String text = string(in, "text");
		if (subject == null || subject.trim().isEmpty() || text == null || text.trim().isEmpty()) {
			return fail(422, "A message needs a subject and a text.");
		}
		Message m = new Message();
		m.id = nextId++;
		m.project_id = projectId;
		m.sender_id = me.id;
		m.recipient_id = project(projectId).researcher_id;
		m.subject = subject;
		m.text = text;
		m.sentAt = clock();
		seed.messages.add(m);
		return new Answer(201, map("success", true, "id", m.id));
	}

	// ---------------------------------------------------------------- computed parts

	/**
	 * The user's assignments in a project: per activity, one entry per submitted response, and
	 * the open one (a draft, or new) unless a once activity is already done.
	 */
	private List<Map<String, Object>> assignmentList(User me, int projectId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Activity a : seed.activities) {
			if (a.project_id != projectId) {
				continue;
			}
			Response open = null;
			boolean completed = false;
			for (Response r : responses(me.id, a.id)) {
				if (r.draft) {
					open = r;
				} else {
					completed = true;
					out.add(assignmentJson(a, me, "completed", r));
				}
			}
			if (open != null) {
				out.add(assignmentJson(a, me, "draft", open));
			} else if (!completed || "many".equals(a.type)) {
				out.add(assignmentJson(a, me, "new", null));
			}
		}
		return out;
	}

	private Map<String, Object> assignmentJson(Activity a, User me, String state, Response r) {
		Activity blocker = a.blocked_by == null ? null : activity(a.blocked_by);
		boolean locked = blocker != null && !completed(me.id, blocker.id);
		return map("id", (long) a.id * 100 + me.id, "type", a.type, "title", a.name, "state", state,
				"response_id", r == null ? 0 : r.id, "comment_count", r == null ? 0 : r.comments.size(),
				"due_date", iso(a.due), "due_date_words", words(a.due),
				"overdue", !"completed".equals(state) && a.due < clock(),
				"locked", locked, "mobile", a.mobile, "touched_by_user", r != null && r.touched,
				"blocked_by", blocker == null ? null : blocker.name, "probe", a.probe, "visibility", a.visibility,
				"completed_date", r == null || r.draft ? null : iso(r.completedAt),
				"completed_date_words", r == null || r.draft ? null : words(r.completedAt));
	}

	/**
	 * The submitted responses of a project that the user may see, newest first: an uninfluenced
	 * activity's responses by others only once the user has submitted theirs.
	 */
	private List<Response> stream(User me, int projectId, int userId, int activityId) {
		List<Response> out = new ArrayList<Response>();
		for (Response r : seed.responses) {
			if (activity(r.activity_id).project_id == projectId && visible(r, me)
					&& (userId == 0 || r.user_id == userId) && (activityId == 0 || r.activity_id == activityId)) {
				out.add(r);
			}
		}
		out.sort((a, b) -> a.completedAt == b.completedAt ? b.id - a.id : Long.compare(b.completedAt, a.completedAt));
		return out;
	}

	private boolean visible(Response r, User me) {
		Activity a = activity(r.activity_id);
		return !r.draft && member(me, a.project_id) != null
				&& (r.user_id == me.id || !"uninfluenced".equals(a.visibility) || completed(me.id, a.id));
	}

	/** The row picture of a response: its first photo, else its video, else its text. */
	private Map<String, Object> mosaic(Response r, String base) {
		for (String kind : new String[] {"request_photo", "request_video"}) {
			for (Map.Entry<Integer, Answered> v : r.values.entrySet()) {
				Object body = body(field(r, v.getValue()), v.getValue().value, base);
				if (field(r, v.getValue()).type.equals(kind) && body instanceof List && !((List<?>) body).isEmpty()) {
					return map("type", "image", "body", ((Map<?, ?>) ((List<?>) body).get(0)).get("url"));
				}
				if (field(r, v.getValue()).type.equals(kind) && body instanceof Map) {
					return map("type", "video", "body", body);
				}
			}
		}
		StringBuilder text = new StringBuilder();
		for (Map.Entry<Integer, Answered> v : r.values.entrySet()) {
			Field f = field(r, v.getValue());
			if (f.type.equals("paragraph_text") && v.getValue().value != null && text.length() == 0) {
				text.append(v.getValue().value);
			}
		}
		for (Map.Entry<Integer, Answered> v : r.values.entrySet()) {
			Field f = field(r, v.getValue());
			if (f.type.endsWith("_choice") && text.length() == 0) {
				for (Object choice : (List<?>) f.body) {
					if (((List<?>) v.getValue().value).contains(choiceId(choice))) {
						text.append(text.length() == 0 ? "" : ", ").append(((List<?>) choice).get(1));
					}
				}
			}
		}
		return map("type", "text", "body", text.length() == 0 ? activity(r.activity_id).name : text.toString());
	}

	private Map<String, Object> responseJson(Response r, User me, String base) {
		Activity a = activity(r.activity_id);
		List<Object> fields = new ArrayList<Object>();
		for (Field f : a.fields) {
			fields.add(map("id", f.id, "type", f.type, "prompt", f.prompt, "body", url(base, f.body)));
		}
		List<Object> answers = new ArrayList<Object>();
		for (Map.Entry<Integer, Answered> v : r.values.entrySet()) {
			answers.add(map("id", v.getValue().id, "field_id", v.getKey(),
					"body", body(field(r, v.getValue()), v.getValue().value, base)));
		}
		return map("id", r.id, "assignment_id", (long) a.id * 100 + r.user_id, "activity_id", a.id,
				"user_id", r.user_id, "title", a.name, "draft", r.draft,
				"completed_at", r.draft ? null : iso(r.completedAt), "fields", fields, "field_responses", answers,
				"position", r.position, "comments", comments(r, base), "liked", r.likes.contains(me.id),
				"like_count", r.likes.size());
	}

	/**
	 * A field response's body as the app reads it: text; [[choice id, 1 or 0], ...]; [{id, url}]
	 * of the photos (null for none); {panda_id, screenshot_url, url} of the video.
	 */
	private Object body(Field f, Object value, String base) {
		if (f.type.endsWith("_choice")) {
			List<Object> out = new ArrayList<Object>();
			for (Object choice : (List<?>) f.body) {
				out.add(list(choiceId(choice), ((List<?>) value).contains(choiceId(choice)) ? 1 : 0));
			}
			return out;
		}
		if (f.type.equals("request_photo")) {
			if (((List<?>) value).isEmpty()) {
				return null;
			}
			List<Object> out = new ArrayList<Object>();
			for (Object id : (List<?>) value) {
				out.add(map("id", id, "url", base + photo((Integer) id).file));
			}
			return out;
		}
		if (f.type.equals("request_video") && value != null) {
			Video v = video((String) value);
			return map("panda_id", v.id, "screenshot_url", base + v.still, "url", base + v.file);
		}
		return value;
	}

	/**
	 * Reads a field response's body from a PUT into its stored value: text; the chosen choice
	 * ids; the photo ids kept (marked_for_destroy drops one; null keeps none); the video id.
	 *
	 * @return the value, or an Answer that refuses the body
	 */
	private Object value(Field f, JsonElement body, Object old, User me) {
		if (f.type.equals("paragraph_text")) {
			if (body.isJsonNull() || (body.isJsonPrimitive() && body.getAsJsonPrimitive().isString())) {
				return body.isJsonNull() ? null : body.getAsString();
			}
		} else if (f.type.endsWith("_choice") && body.isJsonArray()) {
			List<Integer> chosen = new ArrayList<Integer>();
			for (JsonElement pair : body.getAsJsonArray()) {
				int id = pair.getAsJsonArray().get(0).getAsInt();
				boolean known = false;
				for (Object choice : (List<?>) f.body) {
					known |= choiceId(choice) == id;
				}
				if (!known) {
					return fail(422, "Unknown choice " + id + ".");
				}
				if (pair.getAsJsonArray().size() > 1 && pair.getAsJsonArray().get(1).getAsInt() == 1) {
					chosen.add(id);
				}
			}
			if (f.type.equals("single_choice") && chosen.size() > 1) {
				return fail(422, "Choose one answer only.");
			}
			return chosen;
		} else if (f.type.equals("request_photo") && (body.isJsonNull() || body.isJsonArray())) {
			List<Integer> kept = new ArrayList<Integer>();
			for (JsonElement e : body.isJsonNull() ? new JsonArray() : body.getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject();
				int id = o.has("id") && !o.get("id").isJsonNull() ? o.get("id").getAsInt() : 0;
				if (id == 0) {
					continue;
				}
				Photo p = photo(id);
				if (p == null || p.user_id != me.id) {
					return fail(422, "Unknown photo " + id + ".");
				}
				if (!(o.has("marked_for_destroy") && o.get("marked_for_destroy").getAsBoolean()) && !kept.contains(id)) {
					kept.add(id);
				}
			}
			return kept;
		} else if (f.type.equals("request_video") && (body.isJsonNull() || body.isJsonObject())) {
			JsonObject o = body.isJsonNull() ? null : body.getAsJsonObject();
			if (o == null || (o.has("marked_for_destroy") && o.get("marked_for_destroy").getAsBoolean())) {
				return null;
			}
			if (!o.has("panda_id") || o.get("panda_id").isJsonNull()) {
				return old;
			}
			if (video(o.get("panda_id").getAsString()) == null) {
				return fail(422, "Unknown video " + o.get("panda_id").getAsString() + ".");
			}
			return o.get("panda_id").getAsString();
		}
		return fail(422, "Wrong body for the " + f.type + " field " + f.id + ".");
	}

	/** A field's empty answer: no text, no choice, no photo, no video. */
	private static Object blank(Field f) {
		return f.type.equals("paragraph_text") || f.type.equals("request_video") ? null : new ArrayList<Integer>();
	}

	/** A seeded answer as a stored value: numbers become int ids. */
	private static Object ids(Object given) {
		if (given instanceof List) {
			List<Integer> out = new ArrayList<Integer>();
			for (Object o : (List<?>) given) {
				out.add(((Number) o).intValue());
			}
			return out;
		}
		return given;
	}

	private List<Object> comments(Response r, String base) {
		List<Object> out = new ArrayList<Object>();
		for (Comment c : r.comments) {
			out.add(commentJson(c, base));
		}
		return out;
	}

	private Map<String, Object> commentJson(Comment c, String base) {
		User author = user(c.user_id);
		return map("id", c.id, "user_id", author.id, "user_name", author.name, "user_avatar", url(base, author.avatar),
				"text", c.text, "researcher_comment", author.researcher);
	}

	private Map<String, Object> messageJson(Message m, User me) {
		return map("id", m.id, "sender_id", m.sender_id, "subject", m.subject, "text", m.text,
				"sent_at", iso(m.sentAt), "read", m.sender_id == me.id || m.read);
	}

	private Map<String, Object> projectJson(Project p, Member m) {
		return map("id", p.id, "name", p.name, "active", p.active, "accepts_terms", m.accepts_terms,
				"registered", m.registered, "start_date", iso(p.start), "finish_date", iso(p.finish));
	}

	private Map<String, Object> userJson(User u, String base) {
		return map("success", true, "id", u.id, "name", u.name, "email", u.email, "profile_pic", url(base, u.avatar),
				"timezone", u.timezone, "receive_notification_emails", u.receive_notification_emails);
	}

	// ---------------------------------------------------------------- look-ups

	private User user(int id) {
		return find(seed.users, u -> u.id == id);
	}

	private User userByEmail(String email) {
		return find(seed.users, u -> u.email != null && u.email.equalsIgnoreCase(email));
	}

	private static Member member(User u, int projectId) {
		return find(u.projects, m -> m.project_id == projectId);
	}

	private Project project(int id) {
		return find(seed.projects, p -> p.id == id);
	}

	private Activity activity(int id) {
		return find(seed.activities, a -> a.id == id);
	}

	private Field field(Response r, int fieldId) {
		return find(activity(r.activity_id).fields, f -> f.id == fieldId);
	}

	private Field field(Response r, Answered answered) {
		for (Map.Entry<Integer, Answered> v : r.values.entrySet()) {
			if (v.getValue() == answered) {
				return field(r, v.getKey());
			}
		}
		return null;
	}

	/** @return the response when it belongs to an activity of the project, else null. */
	private Response response(int id, int projectId) {
		return find(seed.responses, r -> r.id == id && activity(r.activity_id).project_id == projectId);
	}

	private List<Response> responses(int userId, int activityId) {
		List<Response> out = new ArrayList<Response>();
		for (Response r : seed.responses) {
			if (r.user_id == userId && r.activity_id == activityId) {
				out.add(r);
			}
		}
		return out;
	}

	private boolean completed(int userId, int activityId) {
		return find(responses(userId, activityId), r -> !r.draft) != null;
	}

	private Photo photo(int id) {
		return find(seed.photos, p -> p.id == id);
	}

	private Video video(String id) {
		return find(seed.videos, v -> v.id.equals(id));
	}

	/** @return the first item that passes the test, or null. */
	private static <T> T find(List<T> items, Predicate<T> test) {
		for (T item : items) {
			if (test.test(item)) {
				return item;
			}
		}
		return null;
	}

	/** Drops a photo, its file and its place in the responses. */
	private void removePhoto(int id) {
		Photo p = photo(id);
		if (p == null) {
			return;
		}
		seed.photos.remove(p);
		files.remove(p.file);
		for (Response r : seed.responses) {
			for (Map.Entry<Integer, Answered> v : r.values.entrySet()) {
				if (field(r, v.getKey()).type.equals("request_photo")) {
					((List<?>) v.getValue().value).remove(Integer.valueOf(id));
				}
			}
		}
	}

	// ---------------------------------------------------------------- small helpers

	private static int choiceId(Object choice) {
		return ((Number) ((List<?>) choice).get(0)).intValue();
	}

	/**
	 * A seed time: an offset from the start such as "-3d", "+5d", "-2h" or "-30m", or a time of
	 * day such as "12:30", the last one before the start.
	 */
	private long at(String offset) {
		if (offset != null && offset.contains(":")) {
			ZonedDateTime start = Instant.ofEpochMilli(now).atZone(ZoneId.systemDefault());
			ZonedDateTime time = start.with(LocalTime.parse(offset));
			return (time.isAfter(start) ? time.minusDays(1) : time).toInstant().toEpochMilli();
		}
		Matcher m = OFFSET.matcher(offset == null ? "0m" : offset);
		if (!m.matches()) {
			throw new IllegalArgumentException("Not a time offset: " + offset);
		}
		long unit = m.group(2).equals("d") ? 86400000L : m.group(2).equals("h") ? 3600000L : 60000L;
		return now + Long.parseLong(m.group(1).replace("+", "")) * unit;
	}

	/**
	 * The API's dates, as RGUtility (project dates), the to-do list (completed_date) and
	 * RGTimeUtility.FormattedTime (sent_at) parse them: 2026-05-01T14:30:00+0000.
	 */
	private static String iso(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(time));
	}

	/**
	 * The feed's completed_at, as RGTimeUtility.getFormattedTime parses it (no zone: the local
	 * time): May 01, 2026 14:30:00.
	 */
	private static String feedDate(long time) {
		return new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US).format(new Date(time));
	}

	/**
	 * The wall clock, as java.util.Date reads it: also under a test host that rewrites the
	 * System clock calls of the classes it loads.
	 */
	private static long clock() {
		return new Date().getTime();
	}

	/** A time in words from now: "in 3 days", "2 hours ago". */
	private static String words(long time) {
		long span = Math.abs(time - clock());
		long minutes = span / 60000;
		String amount = minutes < 1 ? "a moment" : minutes < 60 ? count(minutes, "minute")
				: minutes < 1440 ? count(minutes / 60, "hour") : count(minutes / 1440, "day");
		return time < clock() ? amount + " ago" : "in " + amount;
	}

	private static String count(long n, String unit) {
		return n + " " + unit + (n == 1 ? "" : "s");
	}

	/** A still for a video: a frame in a colour drawn from the video's bytes. */
	private static byte[] still(byte[] video) {
		BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(new Color(Arrays.hashCode(video) & 0x7f7f7f));
		g.fillRect(0, 0, 160, 120);
		g.setColor(Color.WHITE);
		g.fillPolygon(new int[] {65, 65, 100}, new int[] {40, 80, 60}, 3);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** Makes the seed's file paths (and stored ones) full URLs on the host the request came to. */
	@SuppressWarnings("unchecked")
	private static Object url(String base, Object value) {
		if (value instanceof String && ((String) value).startsWith("/files/")) {
			return base + value;
		}
		if (value instanceof List) {
			List<Object> out = new ArrayList<Object>();
			for (Object o : (List<Object>) value) {
				out.add(url(base, o));
			}
			return out;
		}
		if (value instanceof Map) {
			Map<String, Object> out = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
				out.put(e.getKey(), url(base, e.getValue()));
			}
			return out;
		}
		return value;
	}

	private static String extension(Multipart.Part part, String otherwise) {
		String name = part.filename == null ? "" : part.filename;
		int dot = name.lastIndexOf('.');
		return dot >= 0 && name.length() - dot <= 5 ? name.substring(dot).toLowerCase(Locale.US) : otherwise;
	}

	private static String type(Multipart.Part part, String otherwise) {
		return part.type == null || part.type.startsWith("application/octet-stream") ? otherwise : part.type;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	private static int number(String s, int otherwise) {
		try {
			return s == null ? otherwise : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String string(JsonObject in, String key) {
		return in == null || !in.has(key) || in.get(key).isJsonNull() ? null : in.get(key).getAsString();
	}

	static Answer fail(int code, String error) {
		return new Answer(code, map("error", error));
	}

	static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}

	private static List<Object> list(Object... items) {
		return new ArrayList<Object>(Arrays.asList(items));
	}
}
