package com.garbetra.revenext.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGLoginActivity;
import com.garbetra.revenext.api.RGApiConstants;
import com.garbetra.revenext.app.GarbeTraApp;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.cache.RGDataCache;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Static helpers for the signed-in user's state: the stored ids, the cache file, the upload
 * queues, clearing data on logout and the way back to the login screen.
 */
public class RGAppUtility {

	private static final String TAG = "RGAppUtility";

	/**
	 * Preferences of the signed-in user, removed on logout. The last logged-in user id, the
	 * per-user onboarding flags and the location alert flag are kept.
	 */
	private static final String[] USER_PREFERENCE_KEYS = {
			RGApiConstants.kApiToken, RGApiConstants.kUserId,
			RGApiConstants.kUsername, RGApiConstants.kPassword,
			RGApiConstants.kName, RGApiConstants.kEmail,
			RGApiConstants.kProfilePicUrl, RGApiConstants.kTimezone,
			RGApiConstants.kRecievedEmailFlag,
			RGApiConstants.kSelectedProjectId,
			RGApiConstants.kSelectedProjectName,
			RGApiConstants.kDefaultProjectId,
			RGApiConstants.kAcceptTermsFlag, RGApiConstants.kIsRegisteredFlag,
			RGApiConstants.userLoggedIn };

	/**
	 * Preferences of the session only, removed when the session cannot be renewed. The user
	 * and project ids are kept, so the same user comes back to the same project.
	 */
	private static final String[] SESSION_PREFERENCE_KEYS = {
			RGApiConstants.kApiToken, RGApiConstants.kPassword,
			RGApiConstants.userLoggedIn };

	/**
	 * @return the selected project id, stored as a long, as a decimal string; "0" when none.
	 */
	public static String getSelectedProjectId() {
		// The value must have been stored with putLong; another type under this key makes getLong
		// throw.
		return Long.toString(RGUtility.getSharedPreferences().getLong(
				RGApiConstants.kSelectedProjectId, 0));
	}

	/**
	 * @return the signed-in user's id, stored as a long, as a decimal string; "0" when none.
	 */
	public static String getUserId() {
		return Long.toString(RGUtility.getSharedPreferences().getLong(
				RGApiConstants.kUserId, 0));
	}

	/**
	 * @return true when a session token is stored.
	 */
	public static boolean isUserLoggedIn() {
		// Only the token is checked, and both key sets remove it, so either clear counts as logged
		// out.
		return RGUtility.getSharedPreferences().getString(
				RGApiConstants.kApiToken, null) != null;
	}

	/**
	 * Removes the user's preferences (see USER_PREFERENCE_KEYS).
	 */
	public static void clearUserData() {
		removePreferences(USER_PREFERENCE_KEYS);
	}

	/**
	 * Removes the session's preferences (see SESSION_PREFERENCE_KEYS), so the login form is
	 * shown again.
	 */
	public static void clearPreferenceValuesPartially() {
		removePreferences(SESSION_PREFERENCE_KEYS);
	}

	/**
	 * commit writes to storage before it returns, so the removal is kept even if the process ends
	 * right after logout; it blocks the calling thread meanwhile.
	 */
	private static void removePreferences(String[] keys) {
		SharedPreferences.Editor editor = RGUtility.getSharedPreferences()
				.edit();
		for (String key : keys) {
			editor.remove(key);
		}
		editor.commit();
	}

	/**
	 * Empties both upload queues. A queue that was set to null is created again, empty.
	 */
	public static void clearQueue() {
		Context context = GarbeTraApp.getSharedApplication()
				.getApplicationContext();
		RGOperationQueue.getRequestQueue(context).clearQueue();
		RGOperationFileQueue.getRequestFileQueue(context, null).clearQueue();
	}

	/**
	 * Stops the running task of each upload queue, if one runs.
	 */
	public static void stopQueueExecution() {
		Context context = GarbeTraApp.getSharedApplication()
				.getApplicationContext();
		RGOperationQueue operationQueue = RGOperationQueue
				.getRequestQueue(context);
		if (operationQueue.isExcecuting()) {
			operationQueue.stopExcecution();
		}
		RGOperationFileQueue fileQueue = RGOperationFileQueue
				.getRequestFileQueue(context, null);
		if (fileQueue.isExcecuting()) {
			fileQueue.stopExcecution();
		}
	}

	/**
	 * Forgets the cached data of the previous user: the shared RGDataCache starts empty and
	 * the cache file is deleted.
	 */
	public static void clearCache() {
		// The in-memory cache and the file are cleared separately; either step alone leaves the
		// previous user's data in the other.
		RGDataCache.getDataCache().setDataCache(null);
		GarbeTraApp.getSharedApplication().deleteFile(RGConstants.CACHE_FILENAME);
	}

	/**
	 * Drops the cached assignments of a project, so its to-do list is loaded from the server
	 * the next time. The project itself stays in the list.
	 */
	public static void clearProjectList(int projectId) {
		// Before the project list is loaded there is nothing to drop.
		if (RGDataCache.getDataCache().getProjectDetailsList() != null) {
			RGDataCache.getDataCache().setAssignment(projectId, null);
		}
	}

	/**
	 * Removes every cookie of the web views, which ends the web sign-in session.
	 */
	public static void clearWebViewCookies(Context context) {
		// Removal runs asynchronously; with a null callback the caller is not told when it has
		// finished.
		CookieManager.getInstance().removeAllCookies(null);
	}

	/**
	 * Removes every notification of the application.
	 */
	public static void clearAllNotifications(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	/**
	 * Deletes a file of the application's private files.
	 */
	public static void deleteFile(Context context, String fileName) {
		context.deleteFile(fileName);
	}

	/**
	 * Opens the login screen in a new task and finishes the given activity. With no activity
	 * (a null context or an application context), only the login screen is opened.
	 */
	public static void redirectToLogin(Context context) {
		// A null context falls back to the application.
		Context startContext = context != null ? context : GarbeTraApp
				.getSharedApplication();
		Intent intent = new Intent(startContext, RGLoginActivity.class);
		// NEW_TASK is required when starting from a non-activity context; CLEAR_TASK removes the
		// old screens, so Back cannot return to them.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startContext.startActivity(intent);
		// Only an activity can be finished; otherwise its screens are left to CLEAR_TASK.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}

	/**
	 * Tells the user that uploads are still pending: an alert with a title, a message and an
	 * OK button that only closes it.
	 */
	public static void pendingActivityAlert(String title, String message,
			Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Builds, without showing it, a translucent help overlay with no title from the given
	 * layout. Its closeImageView closes it.
	 */
	public static Dialog loadOnboardingDialog(Context context, int layoutResId) {
		final Dialog dialog = new Dialog(context,
				android.R.style.Theme_Translucent);
		// Must come before any content is added; requesting a window feature afterwards throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's own layout parameters are dropped; the ones
		// passed below take their place.
		View view = inflater.inflate(layoutResId, null, false);
		dialog.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCancelable(true);
		// A layout without closeImageView gets no close button; Back still closes the dialog,
		// since it is cancelable.
		ImageView closeButton = (ImageView) dialog
				.findViewById(R.id.closeImageView);
		if (closeButton != null) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		return dialog;
	}

	/**
	 * Reads an object written by writeToFile from the application's private files.
	 * 
	 * @return the object, or null when the file is missing or cannot be read.
	 */
	public static Object readFromFile(Context context, String fileName) {
		ObjectInputStream inputStream = null;
		try {
			inputStream = new ObjectInputStream(context.openFileInput(fileName));
			// Any failure, including a missing file or a class changed since the file was written,
			// gives null.
			return inputStream.readObject();
		} catch (Exception e) {
			Log.w(TAG, "Cannot read " + fileName + ": " + e);
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Writes a serializable object to the application's private files, replacing the file. A
	 * failure is logged and the old file may be lost.
	 */
	public static synchronized void writeToFile(Context context,
			String fileName, Object object) {
		// The method is synchronized on RGAppUtility, so writes from several threads run one after
		// another.
		ObjectOutputStream outputStream = null;
		try {
			// openFileOutput empties the file as it opens, so a failure after this point leaves it
			// empty or partial.
			outputStream = new ObjectOutputStream(context.openFileOutput(
					fileName, Context.MODE_PRIVATE));
			outputStream.writeObject(object);
		} catch (Exception e) {
			Log.w(TAG, "Cannot write " + fileName + ": " + e);
		} finally {
			if (outputStream != null) {
				try {
					// Closing flushes the buffered object data to the file.
					outputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

}
