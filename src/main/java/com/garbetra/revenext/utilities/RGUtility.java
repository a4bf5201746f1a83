package com.garbetra.revenext.utilities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Patterns;
import android.view.Gravity;
import android.widget.Toast;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.app.GarbeTraApp;
import com.garbetra.revenext.models.PhotoBody;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Static helpers shared by the whole application: preferences, network state, toasts and
 * alerts, image decoding, dates and JSON bodies.
 */
public class RGUtility {

	private static final String TAG = "RGUtility";

	/**
	 * Name of the application's preference file, the one Android uses for the default
	 * preferences of the package.
	 */
	private static final String PREFERENCES_SUFFIX = "_preferences";

	/**
	 * Largest side, in pixels, of a bitmap returned by decodeImage. Larger images are sampled
	 * down by powers of two.
	 */
	private static final int MAX_IMAGE_SIDE = 1024;

	/**
	 * Date and time as the API sends them, for example "2014-03-07T13:05:00Z" or
	 * "2014-03-07T13:05:00+05:30".
	 */
	private static final String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssX";

	/**
	 * Date shown to the user, for example "Mar 07, 2014".
	 */
	private static final String DISPLAY_DATE_FORMAT = "MMM dd, yyyy";

	/**
	 * @return the application-wide preferences. The application must have been created.
	 */
	public static SharedPreferences getSharedPreferences() {
		Context context = GarbeTraApp.getSharedApplication();
		return context.getSharedPreferences(context.getPackageName()
				+ PREFERENCES_SUFFIX, Context.MODE_PRIVATE);
	}

	/**
	 * @return true when the active network is connected. It may be called off the main thread.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, as in airplane mode.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Shows a short toast in the middle of the screen.
	 */
	public static void showCenteredToast(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Shows a long toast in the middle of the screen.
	 */
	public static void showCenteredToastLong(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Shows a short toast at the default position.
	 */
	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Creates and shows a spinner dialog with the loading text. The dialog cannot be cancelled
	 * by the user, so the caller must dismiss it. A null context throws.
	 */
	public static ProgressDialog showProgressDialog(Context context) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(context.getString(R.string.loading));
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Shows an alert with a title, a message and an OK button. The listener, which may be
	 * null, is called on OK; the dialog closes either way.
	 */
	public static void showAlert(String title, String message, Context context,
			DialogInterface.OnClickListener okListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, okListener);
		builder.create().show();
	}

	/**
	 * Same as showAlert, without a title.
	 */
	public static void showAlertNoTitle(String message, Context context,
			DialogInterface.OnClickListener okListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, okListener);
		builder.create().show();
	}

	/**
	 * Debug log of any value; numbers and other objects are logged through String.valueOf.
	 */
	public static void Log(Object message) {
		// String.valueOf turns null into "null", which Log.d would not accept.
		android.util.Log.d(TAG, String.valueOf(message));
	}

	/**
	 * Reads the whole stream as UTF-8 text and closes it.
	 */
	public static String convertStreamToString(InputStream inputStream)
			throws IOException {
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, read);
			}
			// Decoded once at the end, so a multi-byte UTF-8 character split between two reads
			// stays whole.
			return outputStream.toString("UTF-8");
		} finally {
			// Closed even when reading fails; the caller must not use the stream afterwards.
			inputStream.close();
		}
	}

	/**
	 * Reads one field of a JSON object. The object may be a model, a map parsed by Gson or a
	 * String holding JSON. A field that is present but null gives the string "null", a number
	 * gives its JSON text ("12" or "12.0"), a nested object or array gives its JSON text, and
	 * a missing field, or anything that is not a JSON object, gives null.
	 */
	public static String getJsonField(Object object, String key) {
		try {
			String json;
			if (object instanceof String) {
				json = (String) object;
			} else {
				// serializeNulls keeps a model's null fields in the JSON, which is what makes them
				// give "null" rather than null.
				Gson gson = new GsonBuilder().serializeNulls().create();
				json = gson.toJson(object);
			}
			// Text that is not valid JSON throws here and gives null.
			JsonElement element = JsonParser.parseString(json);
			if (!element.isJsonObject()) {
				return null;
			}
			JsonObject jsonObject = element.getAsJsonObject();
			if (!jsonObject.has(key)) {
				return null;
			}
			JsonElement value = jsonObject.get(key);
			if (value.isJsonNull()) {
				return "null";
			}
			if (value.isJsonPrimitive()) {
				return value.getAsString();
			}
			return value.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Converts the body of a photo field into a list of PhotoBody. The body is a list whose
	 * entries may be PhotoBody objects (kept as they are), Id objects or maps parsed by Gson
	 * ({"id","url"}), which are copied into new PhotoBody objects. A null filePath or status
	 * becomes "", so callers can compare them directly.
	 * 
	 * @return the list, or null when the body is null or not a list.
	 */
	public static ArrayList<PhotoBody> toPhotoBody(Object body) {
		if (!(body instanceof List)) {
			return null;
		}
		Gson gson = new Gson();
		ArrayList<PhotoBody> photoBodies = new ArrayList<PhotoBody>();
		for (Object entry : (List<?>) body) {
			PhotoBody photoBody;
			if (entry instanceof PhotoBody) {
				// The same instance is kept, so the empty-string defaults below change the
				// caller's object.
				photoBody = (PhotoBody) entry;
			} else {
				// The round trip through JSON maps fields by name. A null entry becomes "null",
				// parses back to null and is skipped.
				photoBody = gson.fromJson(gson.toJson(entry), PhotoBody.class);
			}
			if (photoBody == null) {
				continue;
			}
			if (photoBody.getFilePath() == null) {
				photoBody.setFilePath("");
			}
			if (photoBody.getStatus() == null) {
				photoBody.setStatus("");
			}
			photoBodies.add(photoBody);
		}
		return photoBodies;
	}

	/**
	 * Decodes an image file, sampled down so that neither side exceeds MAX_IMAGE_SIDE.
	 * 
	 * @return the bitmap, or null when the file cannot be decoded.
	 */
	public static Bitmap decodeImage(String path) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bounds);
			int sampleSize = 1;
			// Example: 4000x3000 is tried at 1, 2 and 4; at 4 both sides, 1000 and 750, fit, so it
			// is decoded at 1000x750. An unreadable file has bounds of -1 or 0, stays at 1, and
			// the decode below returns null.
			while (bounds.outWidth / sampleSize > MAX_IMAGE_SIDE
					|| bounds.outHeight / sampleSize > MAX_IMAGE_SIDE) {
				sampleSize *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Downloads an image. It blocks, so it must run off the main thread.
	 * 
	 * @return the bitmap, or null on any failure.
	 */
	public static Bitmap downloadFileFromUrl(String url) {
		try {
			// A non-HTTP URL fails this cast and, like any other failure, gives null.
			HttpURLConnection connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			// An error status throws here.
			InputStream inputStream = connection.getInputStream();
			try {
				// No sampling: the image is decoded at full size. Null when the body is not an
				// image.
				return BitmapFactory.decodeStream(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Looks up the file path of a media content Uri.
	 * 
	 * @return the path, or null when the Uri has none.
	 */
	public static String getRealPathFromPhotoURI(Context context, Uri uri) {
		Cursor cursor = null;
		try {
			String[] projection = { MediaStore.MediaColumns.DATA };
			cursor = context.getContentResolver().query(uri, projection, null,
					null, null);
			// A provider without the DATA column gives a column index of -1, and null is returned.
			if (cursor != null && cursor.moveToFirst()) {
				int columnIndex = cursor
						.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (columnIndex >= 0) {
					return cursor.getString(columnIndex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * @return true from API level 14 (Ice Cream Sandwich) on.
	 */
	public static boolean isAPiLevelFourteen() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * Converts density-independent pixels to pixels.
	 */
	public static int dpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// The 0.5 rounds to the nearest pixel for positive values: 3 dp at density 1.5 is 4.5,
		// giving 5.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * @return the width of the display in pixels.
	 */
	public static int getDisplatWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Converts a value in density-independent pixels to pixels, as dpToPx does. The callers
	 * subtract the result from the display width in pixels.
	 */
	public static int getDpsFromPixel(int value, Context context) {
		return dpToPx(context, value);
	}

	/**
	 * Size of the content behind a Uri, in bytes, as a decimal string. The size column of the
	 * content provider is used, or the length of the file for a Uri with no provider. "0" when
	 * neither is known.
	 */
	public static String getFileSize(Context context, Uri uri) {
		long size = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { OpenableColumns.SIZE }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Index 0 is the size, the only column asked for.
				size = cursor.getLong(0);
			} else if (uri.getPath() != null) {
				// A Uri with no provider gives no cursor, so the file at its path is measured; a
				// missing file gives 0.
				size = new File(uri.getPath()).length();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return Long.toString(size);
	}

	/**
	 * Tells whether an API date (see ISO_DATE_FORMAT) lies in the future.
	 * 
	 * @return true when the date is after now; false when it is not, or cannot be parsed.
	 */
	public static boolean isFutureDate(String date) {
		Date parsedDate = parseIsoDate(date);
		// A date equal to now is not in the future.
		return parsedDate != null && parsedDate.after(new Date());
	}

	/**
	 * Formats an API date (see ISO_DATE_FORMAT) for display, for example "Mar 07, 2014".
	 * 
	 * @return the formatted date, or the input unchanged when it cannot be parsed.
	 */
	public static String getDateString(String date) {
		Date parsedDate = parseIsoDate(date);
		if (parsedDate == null) {
			return date;
		}
		// Locale.US keeps month names in English whatever the device's language. A new formatter
		// for each call, since SimpleDateFormat is not thread-safe.
		return new SimpleDateFormat(DISPLAY_DATE_FORMAT, Locale.US)
				.format(parsedDate);
	}

	/**
	 * @return the date, or null when it is null or does not match ISO_DATE_FORMAT.
	 */
	private static Date parseIsoDate(String date) {
		if (date == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(ISO_DATE_FORMAT, Locale.US).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Creates a token that matches a field response with its upload request: the current time
	 * in milliseconds followed by a number from 65 to 79.
	 */
	public static String getCheckSum() {
		Random random = new Random();
		// nextInt(15) gives 0 to 14, so the suffix always has two digits.
		int number = random.nextInt(15) + 65;
		String timestamp = String.valueOf(System.currentTimeMillis());
		return timestamp + Integer.toString(number);
	}

	/**
	 * Formats a message time. It hands on to RGTimeUtility.FormattedTime, which the other
	 * message screens use for the same value.
	 */
	public static String getFormattedTime(String isoTime) {
		return RGTimeUtility.FormattedTime(isoTime);
	}

	/**
	 * @return true when the text has the form of an e-mail address.
	 */
	public static boolean isValidateEmail(String email) {
		// The email must not be null; the matcher throws on null.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

}
