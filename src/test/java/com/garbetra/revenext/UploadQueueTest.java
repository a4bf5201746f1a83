package com.garbetra.revenext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGCameraActivity;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.cache.RGAppCache;
import com.garbetra.revenext.cache.RGDataCache;
import com.garbetra.revenext.framents.RGToDoDetails;
import com.garbetra.revenext.models.Assignment;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGOperationFileQueue;
import com.garbetra.revenext.utilities.RGOperationQueue;
import com.garbetra.revenext.utilities.RGUtility;
import com.garbetra.revenext.utilities.RGVisiblityHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Q1-Q5: photos and videos attached to a form, a photo deleted, work done offline, upload
 * progress; then the rules they rest on. The camera and the gallery answer the app's intents
 * through the host's activity results, with files that the media store stand-in below knows.
 */
public class UploadQueueTest extends JobTestBase {

	/**
	 * Stands in for Android's media store: the camera's new rows and the gallery's picked items,
	 * each a file whose path (_data) and size the store tells.
	 */
	public static class MediaStandIn extends ContentProvider {
		/**
		 * Keyed by row URI. Camera rows come from insert; tests also put gallery rows here
		 * directly. A URI with no entry gets no row from query.
		 */
		final Map<Uri, File> files = new HashMap<Uri, File>();

		@Override
		public boolean onCreate() {
			return true;
		}

		/** A new row for the camera to write into: a file named by its title. */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The first insert into an empty map gives ".../1", the next ".../2"; the row is
			// appended to the URI the app inserted into.
			Uri row = Uri.withAppendedPath(uri, Integer.toString(files.size() + 1));
			// The app must send a TITLE; with none, File gets a null child name and throws.
			files.put(row, new File(getContext().getCacheDir(), values.getAsString(MediaStore.MediaColumns.TITLE)));
			return row;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			File file = files.get(uri);
			if (file == null) {
				// An unknown URI gives the app no cursor at all, not an empty one.
				return null;
			}
			MatrixCursor cursor = new MatrixCursor(columns);
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				// SIZE is the file's length at query time, so a file written or emptied after
				// insert reports its current size. Every other column gets the path.
				row[i] = columns[i].equals(OpenableColumns.SIZE) ? (Object) file.length() : file.getPath();
			}
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private MediaStandIn media;
	private NetworkInfo online;

	@Before
	public void device() {
		media = Robolectric.buildContentProvider(MediaStandIn.class).create("media").get();
		// The default network is kept so network(true) can bring back the same one.
		online = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	// ------------------------------------------------------------------ the jobs

	/** Q1: a photo from the camera shows in the form; the draft uploads it and the PUT carries its id. */
	@Test
	public void attachPhoto() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		open(menu, "Breakfast");
		IntentForResult camera = choose(menu, R.id.uploadPhotoButton, AlertDialog.BUTTON_POSITIVE);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The app inserted this row before starting the camera; the host's camera writes nothing,
		// so the file is filled here.
		File shot = media.files.get((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		jpeg(shot);
		// The camera answers with no data intent; the app must read the photo from the row it gave
		// as output.
		answer(menu, camera, null);
		ViewGroup form = form(menu);
		assertNotNull(((ImageView) form.findViewById(R.id.requestImage)).getDrawable());
		form.findViewById(R.id.draftButton).performClick();
		assertEquals(app.getString(R.string.draft_success), ShadowToast.getTextOfLatestToast());
		long response = responseOf("Breakfast");
		// The server puts a photo into a response only when a PUT names it.
		waitFor(() -> photos(response).size() == 1);
		assertArrayEquals(Files.readAllBytes(shot.toPath()), fetch(photos(response).get(0).getAsJsonObject().get("url").getAsString()));
		assertTrue(answers(response).get("draft").getAsBoolean());
	}

	/**
	 * Q2: a video recorded with the app's camera screen; submit fetches the video service's
	 * parameters, sends the video there, and the PUT carries its id.
	 */
	@Test
	public void attachVideo() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		open(menu, "Kitchen tour");
		IntentForResult recording = choose(menu, R.id.uploadVideoButton, AlertDialog.BUTTON_POSITIVE);
		RGCameraActivity camera = Robolectric.buildActivity(RGCameraActivity.class, recording.intent).setup().get();
		camera.findViewById(R.id.recordButton).performClick();
		// The second tap stops recording, which finishes the screen with the result.
		camera.findViewById(R.id.recordButton).performClick();
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		Intent result = shadowOf(camera).getResultIntent();
		// The host's recorder keeps no frames: the bytes the camera would have written.
		byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
		// The result's data URI is a file path, not a media store row.
		Files.write(new File(result.getData().getPath()).toPath(), video);
		answer(menu, recording, result);
		ViewGroup form = form(menu);
		assertEquals(View.VISIBLE, form.findViewById(R.id.request_video_framelayout).getVisibility());
		form.findViewById(R.id.submitButton).performClick();
		assertEquals(app.getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());
		waitFor(() -> !answers(3015).get("draft").getAsBoolean());
		JsonObject body = body(3015, 31).getAsJsonObject();
		assertEquals(32, body.get("panda_id").getAsString().length());
		assertArrayEquals(video, fetch(body.get("url").getAsString()));
	}

	/** Q3: a long press on an uploaded photo deletes it on the server; the form no longer shows it. */
	@Test
	public void deletePhoto() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		open(menu, "Breakfast");
		answer(menu, choose(menu, R.id.uploadPhotoButton, AlertDialog.BUTTON_NEGATIVE), picked("toast.jpg"));
		form(menu).findViewById(R.id.draftButton).performClick();
		long response = responseOf("Breakfast");
		// An empty request queue as well means the draft's PUT is done before the form is
		// reopened.
		waitFor(() -> photos(response).size() == 1 && RGOperationQueue.getRequestQueue(app).isEmpty());
		String url = photos(response).get(0).getAsJsonObject().get("url").getAsString();
		// Reopened so the photo is loaded from the server and carries its URL as a tag.
		ViewGroup form = open(menu, "Breakfast");
		assertEquals(url, form.findViewById(R.id.requestImage).getTag(R.string.url));
		deleteByLongPress(form.findViewById(R.id.requestImage));
		waitFor(() -> app.getString(R.string.photo_deleted).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(form(menu).findViewById(R.id.requestImage));
		assertEquals(0, photos(response).size());
		// A 404 shows the file itself is gone on the server, not just the response's reference to
		// it.
		assertEquals(404, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	/**
	 * Q4: drafts saved with no network stay pending in the list and in the cache file; when the
	 * network returns, the photo of one is uploaded and both drafts are sent.
	 */
	@Test
	public void draftsQueuedOfflineAreSentWhenOnline() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		open(menu, "Breakfast");
		// Offline before picking, so the photo's upload must queue rather than start.
		network(false);
		answer(menu, choose(menu, R.id.uploadPhotoButton, AlertDialog.BUTTON_NEGATIVE), picked("eggs.jpg"));
		ViewGroup form = form(menu);
		((TextView) form.findViewById(R.id.response_message)).setText("Eggs");
		form.findViewById(R.id.draftButton).performClick();
		assertEquals(app.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
		form = open(menu, "Kitchen tour");
		((TextView) form.findViewById(R.id.response_message)).setText("A window.");
		form.findViewById(R.id.draftButton).performClick();
		String rows = rows(todoList(menu));
		assertTrue(rows.contains("Breakfast " + app.getString(R.string.pending)));
		assertTrue(rows.contains("Kitchen tour " + app.getString(R.string.pending)));
		// Read from disk, so this proves the pending states were written to the cache file, not
		// only held in memory.
		RGDataCache saved = (RGDataCache) RGAppUtility.readFromFile(app, RGConstants.CACHE_FILENAME);
		// The draft with a photo waits on a file upload, which its state names; the one without
		// does not.
		assertEquals("pending file draft", assignment(saved, "Breakfast").getState());
		assertEquals("pending draft", assignment(saved, "Kitchen tour").getState());
		long response = assignment(RGDataCache.getDataCache(), "Breakfast").getResponse_id();
		assertEquals(0, photos(response).size());
		network(true);
		// String.valueOf of a JSON string gives its JSON text, quotes included. A missing field
		// gives "null", which never matches.
		waitFor(() -> "\"Eggs\"".equals(String.valueOf(body(response, 23))) && photos(response).size() == 1
				&& "\"A window.\"".equals(String.valueOf(body(3015, 33))));
		assertEquals("draft", assignment(RGDataCache.getDataCache(), "Breakfast").getState());
	}

	/**
	 * Q5: while a queued photo uploads, the to-do list shows the progress cell (percent, what
	 * remains, the photo's thumbnail); in the background a notification tells what remains; both
	 * go when the upload is done.
	 */
	@Test
	public void uploadProgress() throws Exception {
		// A fresh process counts no screen; sign-in's screen goes as Android finishes it.
		ReflectionHelpers.setStaticField(RGVisiblityHandler.class, "mVisibilityCounter", 0);
		ReflectionHelpers.setStaticField(RGVisiblityHandler.class, "mUiVisible", false);
		Activity login = launch();
		signIn(login, "ana@example.org", "ana-secret");
		RGMenuFragmentActivity menu = Robolectric.buildActivity(RGMenuFragmentActivity.class, nextStarted(login)).setup().get();
		// Pausing sign-in lowers the visibility counter as Android would when the screen goes.
		new Instrumentation().callActivityOnPause(login);
		open(menu, "Breakfast");
		network(false);
		answer(menu, choose(menu, R.id.uploadPhotoButton, AlertDialog.BUTTON_NEGATIVE), picked("porridge.jpg"));
		form(menu).findViewById(R.id.draftButton).performClick();
		View cell = todoList(menu).getRootView().findViewById(R.id.todoProgressCell);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The server needs this lock to answer, so nothing waited for inside the block may depend
		// on its reply, or the wait cannot end.
		synchronized (serverState()) {
			// The server takes the photo but answers only after this block: the upload is on its way.
			network(true);
			// 100% means every byte was sent while the answer is held back, so the cell stays up.
			waitFor(() -> text(cell, R.id.todoProgressPercentage).equals("100%"));
			assertEquals(View.VISIBLE, cell.getVisibility());
			// Count and label are joined with no space.
			assertEquals("1" + app.getString(R.string.remaining), text(cell, R.id.todoProgressRemaining));
			assertNotNull(((ImageView) cell.findViewById(R.id.todoProgressThumbnail)).getDrawable());
			// With the menu paused no screen is visible, so progress moves to a notification.
			new Instrumentation().callActivityOnPause(menu);
			waitFor(() -> shadowOf(notifications).size() == 1);
			Notification shown = shadowOf(notifications).getAllNotifications().get(0);
			assertEquals("1" + app.getString(R.string.remaining), shadowOf(shown).getContentTitle());
			assertEquals(app.getString(R.string.please_keep_app_open), shadowOf(shown).getContentText());
		}
		// Leaving the block lets the server answer; the notification and the cell go only then.
		waitFor(() -> shadowOf(notifications).size() == 0);
		assertEquals(View.GONE, cell.getVisibility());
		waitFor(() -> photos(responseOf("Breakfast")).size() == 1);
	}

	// ------------------------------------------------------------------ the rules they rest on

	/**
	 * A photo that the server refuses (the camera wrote nothing): the draft is marked failed, not
	 * sent, and the queue goes on empty; its row says so.
	 */
	@Test
	public void uploadFailing() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		open(menu, "Breakfast");
		network(false);
		IntentForResult gallery = choose(menu, R.id.uploadPhotoButton, AlertDialog.BUTTON_NEGATIVE);
		Uri empty = Uri.parse("content://media/external/images/media/90");
		media.files.put(empty, new File(app.getCacheDir(), "empty.jpg"));
		media.files.get(empty).createNewFile();
		answer(menu, gallery, new Intent().setData(empty));
		ViewGroup form = form(menu);
		((TextView) form.findViewById(R.id.response_message)).setText("Nothing");
		form.findViewById(R.id.draftButton).performClick();
		ExpandableListView list = todoList(menu);
		network(true);
		waitFor(() -> RGOperationFileQueue.getRequestFileQueue(app, null).isEmpty());
		assertEquals("failed draft", assignment(RGDataCache.getDataCache(), "Breakfast").getState());
		assertTrue(RGOperationQueue.getRequestQueue(app).isEmpty());
		assertTrue(rows(list).contains("Breakfast " + app.getString(R.string.failed)));
		long response = assignment(RGDataCache.getDataCache(), "Breakfast").getResponse_id();
		// The message field was never sent, so the server has no body for it.
		assertNull(body(response, 23));
		assertEquals(0, photos(response).size());
	}

	/**
	 * Two photos of a draft saved offline, the first then deleted from the phone: its upload is
	 * marked failed instead of tried again for ever, and the queue goes on to the second one.
	 */
	@Test
	public void deletedPhotoFailsAndQueueGoesOn() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		open(menu, "Breakfast");
		answer(menu, choose(menu, R.id.uploadPhotoButton, AlertDialog.BUTTON_NEGATIVE), picked("gone.jpg"));
		answer(menu, choose(menu, R.id.uploadPhotoButton, AlertDialog.BUTTON_NEGATIVE), picked("kept.jpg"));
		network(false);
		form(menu).findViewById(R.id.draftButton).performClick();
		todoList(menu);
		// Deleted after the draft is queued but before the network returns, so the queued entry
		// names a missing file.
		new File(app.getCacheDir(), "gone.jpg").delete();
		network(true);
		waitFor(() -> RGOperationFileQueue.getRequestFileQueue(app, null).isEmpty());
		assertEquals("failed draft", assignment(RGDataCache.getDataCache(), "Breakfast").getState());
	}

	/**
	 * A response submitted offline with a video from the gallery, then the app's process ends: on
	 * the next start the queue is rebuilt from the cache file and sends the video and the response.
	 */
	@Test
	public void queueRebuiltFromCacheFile() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		open(menu, "Kitchen tour");
		network(false);
		IntentForResult gallery = choose(menu, R.id.uploadVideoButton, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("video/*", gallery.intent.getType());
		Uri picked = Uri.parse("content://media/external/video/media/70");
		media.files.put(picked, new File(app.getCacheDir(), "VID_0101.mp4"));
		Files.write(media.files.get(picked).toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		answer(menu, gallery, new Intent().setData(picked));
		form(menu).findViewById(R.id.submitButton).performClick();
		assertEquals(app.getString(R.string.offline), ShadowToast.getTextOfLatestToast());
		todoList(menu);
		assertTrue(answers(3015).get("draft").getAsBoolean());
		// The process ends; the phone is online again when the user starts the app.
		RGDataCache.getDataCache().setDataCache(null);
		RGOperationQueue.setRequestQueue(null);
		RGOperationFileQueue.setRequestFileQueue(null);
		RGAppCache.getAppCache().setAppCache(null);
		// Online before launch, so the rebuilt queue can send at once.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
		Activity login = launch();
		waitFor(() -> !answers(3015).get("draft").getAsBoolean());
		assertEquals(32, body(3015, 31).getAsJsonObject().get("panda_id").getAsString().length());
		assertNotNull(nextStarted(login));
	}

	/** A photo picked and then long-pressed before any upload is only removed from the form; nothing goes to the server. */
	@Test
	public void deleteLocalPhoto() throws Exception {
		RGMenuFragmentActivity menu = signInToMenu();
		open(menu, "Breakfast");
		answer(menu, choose(menu, R.id.uploadPhotoButton, AlertDialog.BUTTON_NEGATIVE), picked("toast.jpg"));
		deleteByLongPress(form(menu).findViewById(R.id.requestImage));
		assertEquals(app.getString(R.string.photo_deleted), ShadowToast.getTextOfLatestToast());
		ViewGroup form = form(menu);
		assertNull(form.findViewById(R.id.requestImage));
		form.findViewById(R.id.draftButton).performClick();
		long response = responseOf("Breakfast");
		// Both queues empty: nothing is left to send, so a photo would have reached the server by
		// now.
		waitFor(() -> RGOperationQueue.getRequestQueue(app).isEmpty() && RGOperationFileQueue.getRequestFileQueue(app, null).isEmpty());
		assertEquals(0, photos(response).size());
	}

	// ------------------------------------------------------------------ helpers

	/** Each row's title with its state label, one a line. */
	private static String rows(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		StringBuilder out = new StringBuilder();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// The title and state label may sit on separate lines or with extra spaces;
				// collapsing them gives "Breakfast " plus the label.
				out.append(text(adapter.getChildView(g, c, false, null, list), R.id.todoTitle).replaceAll("\\s+", " ").trim()).append('\n');
			}
		}
		return out.toString();
	}

	/** Taps the To do row with that title and waits for its form. */
	private ViewGroup open(RGMenuFragmentActivity menu, String title) throws InterruptedException {
		ExpandableListView list = todoList(menu);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int c = 0; c < adapter.getChildrenCount(0); c++) {
			// Only the first group is searched. startsWith because the state label follows the
			// title.
			if (text(adapter.getChildView(0, c, false, null, list), R.id.todoTitle).trim().startsWith(title)) {
				// performItemClick wants the flat position of the packed group and child.
				list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, c)), 0);
			}
		}
		return form(menu);
	}

	/** The form on top of the menu, once built, its pages loaded as the platform's engine does. */
	private ViewGroup form(RGMenuFragmentActivity menu) throws InterruptedException {
		// The form is built in stages; the submit button shows it is complete.
		waitFor(() -> content(menu) instanceof RGToDoDetails && content(menu).getView() != null
				&& content(menu).getView().findViewById(R.id.submitButton) != null);
		pagesLoad(content(menu).getView());
		return (ViewGroup) content(menu).getView().findViewById(R.id.assignmentBody);
	}

	/** Taps the form's upload button, picks camera (positive) or gallery (negative); returns the intent the app started. */
	private IntentForResult choose(RGMenuFragmentActivity menu, int button, int which) throws InterruptedException {
		// Drains starts left from earlier steps, such as sign-in's menu, so the one returned below
		// comes from this tap.
		while (shadowOf(menu).getNextStartedActivityForResult() != null) {
			// earlier starts (sign-in's menu) are not this one
		}
		form(menu).findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Runs the dialog's click on the main looper, which starts the camera or gallery.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(menu).getNextStartedActivityForResult();
	}

	/** The other app's screen covers the menu, then gives its result and closes, as Android runs it. */
	private void answer(RGMenuFragmentActivity menu, IntentForResult started, Intent result) throws InterruptedException {
		// As on a device, the result arrives while the menu is paused, before it resumes.
		new Instrumentation().callActivityOnPause(menu);
		shadowOf(menu).receiveResult(started.intent, Activity.RESULT_OK, result);
		new Instrumentation().callActivityOnResume(menu);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The gallery's answer: a JPEG photo in the media store. */
	private Intent picked(String name) throws Exception {
		// The first pick into an empty map gives ".../50", the next ".../51".
		Uri uri = Uri.parse("content://media/external/images/media/" + (50 + media.files.size()));
		media.files.put(uri, jpeg(new File(app.getCacheDir(), name)));
		return new Intent().setData(uri);
	}

	private static File jpeg(File file) throws Exception {
		// TYPE_INT_RGB has no alpha, which the JPEG writer cannot store.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Long-presses a photo and confirms Delete. */
	private static void deleteByLongPress(View photo) {
		photo.performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone loses or regains its network; Android tells the app's receivers. */
	private void network(boolean up) {
		// No active network is how the app sees being offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(up ? online : null);
		// The broadcast makes the app's receivers react to the change now.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Assignment assignment(RGDataCache cache, String title) {
		// 10 is the same project as in the responses path below.
		for (Assignment a : cache.getAssignmentList(10)) {
			// A title can also have a row in state "new completed"; that row is passed over.
			if (a.getTitle().equals(title) && !a.getState().equals("new completed")) {
				return a;
			}
		}
		// Callers reading a response id from a missing row throw NullPointerException.
		return null;
	}

	private static long responseOf(String title) {
		return assignment(RGDataCache.getDataCache(), title).getResponse_id();
	}

	/** The response as the server holds it. */
	private JsonObject answers(long response) {
		try {
			// Uses the API token the app saved at sign-in.
			return JsonParser.parseString(call("GET", "/projects/10/responses/" + response,
					RGUtility.getSharedPreferences().getString("api_token", null), null)).getAsJsonObject();
		} catch (Exception e) {
			// Checked failures become assertion errors, so callers and wait conditions need no
			// throws clause.
			throw new AssertionError(e);
		}
	}

	private JsonElement body(long response, int field) {
		for (JsonElement answer : answers(response).getAsJsonArray("field_responses")) {
			if (answer.getAsJsonObject().get("field_id").getAsInt() == field) {
				return answer.getAsJsonObject().get("body");
			}
		}
		return null;
	}

	/** The photos of the Breakfast photo field on the server. */
	private JsonArray photos(long response) {
		JsonElement body = body(response, 22);
		// A missing field or a JSON null counts as no photos, so the size is 0 before any upload.
		return body == null || body.isJsonNull() ? new JsonArray() : body.getAsJsonArray();
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
