package com.garbetra.revenext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.activities.RGRegistrationActivity;
import com.garbetra.revenext.activities.RGTermsActivity;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.utilities.RGUtility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

public class RegistrationActivityTest extends JobTestBase {

	/** Signs in as the seed user and opens the registration page that sign-in leads to. */
	private RGRegistrationActivity registrationFor(String email, String password) throws Exception {
		Activity login = launch();
		signIn(login, email, password);
		// The intent sign-in starts must name the registration page; building from this same
		// intent keeps its extras, such as the page identifier.
		Intent next = nextStarted(login);
		assertEquals(RGRegistrationActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(RGRegistrationActivity.class, next).setup().get();
	}

	private static void setPasswords(Activity page, String password, String confirm) {
		((EditText) page.findViewById(R.id.newPasswordEditText)).setText(password);
		((EditText) page.findViewById(R.id.conformPasswordEditText)).setText(confirm);
	}

	/** L5: sign up with a new password, a photo from the library, a time zone and the terms; the menu opens. */
	@Test
	public void signUpOpensMenu() throws Exception {
		RGRegistrationActivity page = registrationFor("ben@example.org", "ben-start");
		assertEquals(page.getString(R.string.particpant_sign_up), ((TextView) page.findViewById(R.id.mainHeader)).getText().toString());
		// Position 5 is the spinner's starting selection before any user input.
		assertEquals(5, ((Spinner) page.findViewById(R.id.spinTimezone)).getSelectedItemPosition());

		// The decoded bytes are written to a cache file that the picker result below hands back.
		File photo = new File(page.getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYGAAAAAEAAH2FzhVAAAAAElFTkSuQmCC"));
		}
		page.findViewById(R.id.btnLibrary).performClick();
		// The library button starts an activity for a result, and here that intent is answered
		// with RESULT_OK and the file's Uri as if a picker had returned it.
		Intent pick = shadowOf(page).getNextStartedActivity();
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		setPasswords(page, "ben-new-secret", "ben-new-secret");
		((CheckBox) page.findViewById(R.id.cbSendEmail)).setChecked(true);
		((CheckBox) page.findViewById(R.id.termsAndServices)).setChecked(true);
		page.findViewById(R.id.btnUpdateSettings).performClick();

		assertEquals(RGMenuFragmentActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		// The stored picture path must begin with the server's `/files/` address, so the upload
		// finished before the menu was started.
		assertTrue(RGUtility.getSharedPreferences().getString("profilePicture", "").startsWith(server.getHost() + "/files/"));
		// Signs in through the API with the new password; the defaults are then read with the
		// token the app keeps in preferences.
		call("POST", "/sessions", null, "{\"email\":\"ben@example.org\",\"password\":\"ben-new-secret\"}");
		String defaults = call("GET", "/sessions/defaults", RGUtility.getSharedPreferences().getString("api_token", null), null);
		// The defaults text is the failure message; the `endsWith` check expects `registered` as
		// the reply's last field.
		assertTrue(defaults, defaults.contains("\"accepts_terms\":true") && defaults.endsWith("\"registered\":true}"));
	}

	/** L5's mistakes: each is told on the page, and nothing is sent. */
	@Test
	public void signUpMistakesAreShown() throws Exception {
		RGRegistrationActivity page = registrationFor("ben@example.org", "ben-start");
		// The checks fire in a fixed order: no password, a mismatch, a short password, no time
		// zone, then unaccepted terms. Each step fixes only the fault just reported.
		page.findViewById(R.id.btnUpdateSettings).performClick();
		assertEquals(page.getString(R.string.please_type_password), ShadowToast.getTextOfLatestToast());
		setPasswords(page, "secret1", "secret2");
		page.findViewById(R.id.btnUpdateSettings).performClick();
		assertEquals(page.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
		setPasswords(page, "short", "short");
		page.findViewById(R.id.btnUpdateSettings).performClick();
		assertEquals(page.getString(R.string.password_test2), ShadowToast.getTextOfLatestToast());

		setPasswords(page, "ben-new-secret", "ben-new-secret");
		((Spinner) page.findViewById(R.id.spinTimezone)).setSelection(0);
		page.findViewById(R.id.btnUpdateSettings).performClick();
		// The missing time zone comes as an alert dialog, not a toast, and spinner position 0
		// counts as none chosen.
		assertEquals(page.getString(R.string.select_a_time_zone), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((Spinner) page.findViewById(R.id.spinTimezone)).setSelection(6);
		page.findViewById(R.id.btnUpdateSettings).performClick();
		assertEquals(page.getString(R.string.accept_terms_text), ShadowToast.getTextOfLatestToast());

		// The pause lets any request started in the background launch an activity before the check
		// that none was started.
		Thread.sleep(200);
		assertEquals(null, shadowOf(page).getNextStartedActivity());
	}

	/** L6: a registered user accepts the project's terms by checking the box; the menu opens. */
	@Test
	public void acceptingTermsOpensMenu() throws Exception {
		RGRegistrationActivity page = registrationFor("cleo@example.org", "cleo-secret");
		// This user is already registered, so the intent marks the page as the terms page, and
		// checking the box alone moves on without the update button.
		assertEquals(RGConstants.TERMS_PAGE, page.getIntent().getStringExtra(RGConstants.PAGE_IDENTIFIER));
		((CheckBox) page.findViewById(R.id.termsAndServices)).setChecked(true);
		assertEquals(RGMenuFragmentActivity.class.getName(), nextStarted(page).getComponent().getClassName());
		String defaults = call("GET", "/sessions/defaults", RGUtility.getSharedPreferences().getString("api_token", null), null);
		assertTrue(defaults, defaults.contains("\"accepts_terms\":true"));
	}

	/** L7: the terms link opens the project's terms, read from the server; the header goes back. */
	@Test
	public void termsLinkShowsTerms() throws Exception {
		RGRegistrationActivity page = registrationFor("ben@example.org", "ben-start");
		page.findViewById(R.id.termsTextView).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(RGTermsActivity.class.getName(), next.getComponent().getClassName());
		RGTermsActivity terms = Robolectric.buildActivity(RGTermsActivity.class, next).setup().get();
		TextView text = (TextView) terms.findViewById(R.id.termsTextView);
		// The terms text arrives from the server after the activity is set up, so the test waits
		// for it instead of reading it at once.
		waitFor(() -> text.getText().toString().startsWith("Everyday Life Study: terms of participation."));
		terms.findViewById(R.id.headerTextView).performClick();
		// A header tap finishes the terms activity rather than starting another.
		assertTrue(terms.isFinishing());
	}
}
