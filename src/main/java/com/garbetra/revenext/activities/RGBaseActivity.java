package com.garbetra.revenext.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.garbetra.revenext.interfaces.RGBaseApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.utilities.RGUtility;

import java.util.Map;

/**
 * Base of the activities outside the menu (login, registration, terms). It is the exception
 * listener that they hand to every API, and it shows one progress dialog while their requests
 * run. It works as fragments/RGBaseFragment does for the fragments, except that the dialog and
 * the request count belong to the activity: a dialog lives in its activity's window and cannot be
 * shown again once that activity is gone.
 * 
 * @see com.garbetra.revenext.fragments.RGBaseFragment
 */
public class RGBaseActivity extends Activity implements
		RGExceptionApiListener, RGBaseApiListener {

	/** The progress dialog shown while a request runs; null when none is up. */
	protected ProgressDialog _progressDialogue;

	/** Requests started and not yet finished. */
	protected int _apiCount = 0;

	/**
	 * DESCRIPTION : When there is no network connection available INPUT :
	 * Network error
	 * 
	 * @param errorResponse
	 */
	@Override
	public void onNetWorkUnavailableResponse(Map<String, Object> errorResponse) {
	}

	/**
	 * DESCRIPTION : When the request for an API times out INPUT : Request time
	 * out error
	 * 
	 * @param errorResponse
	 */
	@Override
	public void onRequestTimedoutResponse(Map<String, Object> errorResponse) {
	}

	/**
	 * DESCRIPTION : When there is a server error. INPUT : Internal server error
	 * 
	 * @param errorResponse
	 */
	@Override
	public void onInternalServerErrorResponse(Map<String, Object> errorResponse) {
	}

	/**
	 * DESCRIPTION : When there is an authentication error. INPUT : Authenticate
	 * error
	 * 
	 * @param errorResponse
	 */
	@Override
	public void onAuthenticationErrorResponse(Map<String, Object> errorResponse) {
	}

	/**
	 * DESCRIPTION : When the session has timed out. INPUT : Session time out
	 * error
	 * 
	 * @param errorResponse
	 */
	@Override
	public void onNetworkSessionTimeOut(Map<String, Object> errorResponse) {
	}

	/**
	 * DESCRIPTION : When a request started to receive the server response
	 * INPUT : Before the start of a request via service
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void requestDidStart() {
		// Counted before the dialog check so that each requestDidStart pairs with one
		// requestDidFinish decrement.
		_apiCount++;
		// Each start and finish logs the new count under api_count, so unmatched calls show up as
		// a count that never returns to 0.
		Log.i("api_count", _apiCount + "");
		// A dialog kept from an earlier request is shown again rather than built anew. A new one
		// is built only when the reference is null.
		if (_progressDialogue != null) {
			if (!_progressDialogue.isShowing()) {
				_progressDialogue.show();
			}
		} else {
			// A failure to show the dialog is logged and the request goes on without it.
			try {
				// If this throws, the reference stays null, so the next requestDidStart tries
				// again to build the dialog.
				_progressDialogue = RGUtility.showProgressDialog(this);
			} catch (Exception e) {
				Log.w("Warning", e + "");
			}
		}
	}

	/**
	 * DESCRIPTION : When a request finished to receive the server response
	 * INPUT : After the completion of the service response.
	 */
	@Override
	public void requestDidFinish() {
		// The count drops even when no dialog is up, so it tracks every request whether or not a
		// dialog was shown.
		_apiCount--;
		Log.i("api_count", _apiCount + "");
		// A dialog that is not showing is left alone, and its reference kept, even when the count
		// reaches zero.
		if (_progressDialogue != null && _progressDialogue.isShowing()) {
			try {
				// Dismiss only once the last outstanding request is done.
				if (_apiCount <= 0) {
					// With two requests running, the first finish leaves the count at 1 and the
					// dialog up. The second brings it to 0 and dismisses it.
					_progressDialogue.dismiss();
					_progressDialogue = null;
				}
			} catch (Exception exception) {
				// The reference is cleared on failure so the next requestDidStart builds a new
				// dialog and does not reuse a broken one.
				_progressDialogue = null;
				Log.w("Exception in requestDidFinish : ", exception);
			}
		}
	}

}
