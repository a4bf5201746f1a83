package com.garbetra.revenext.fragments;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Button;

import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.interfaces.RGBaseApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGRefreshUI;
import com.garbetra.revenext.utilities.RGUtility;

import java.util.Map;

public class RGBaseFragment extends Fragment implements
		RGExceptionApiListener, RGBaseApiListener, RGRefreshUI {
	/**
	 * The dialog and the request counter are static, so every fragment shares one spinner;
	 * overlapping requests from different screens keep it up until all of them finish.
	 */
	protected static ProgressDialog _progressDialogue;
	protected static int sApiCount = 0;

	protected Button menuButton;
	Button onBoardingButton;

	/**
	 * DESCRIPTION : Loading the menu fragment activity in to the memory..To
	 * show the menu fragment. INPUT : Menu button click.
	 */
	public void menuButtonClick() {
		RGMenuFragmentActivity.getsSharedMenu().toggle();
	}

	/**
	 * DESCRIPTION : When there is no network connection available INPUT :
	 * Network error
	 * 
	 * @param errorResponse
	 */
	public void onNetWorkUnavailableResponse(Map<String, Object> errorResponse) {
	}

	/**
	 * DESCRIPTION : When the reuest for an API time out INPUT : Request time
	 * out error
	 * 
	 * @param errorResponse
	 */
	public void onRequestTimedoutResponse(Map<String, Object> errorResponse) {
	}

	/**
	 * DESCRIPTION : When there is an server error. INPUT : Internal server error
	 * 
	 * @param errorResponse
	 */
	public void onInternalServerErrorResponse(Map<String, Object> errorResponse) {
	}

	/**
	 * DESCRIPTION : When there is an authentication error. INPUT : Authenticate
	 * error..
	 * 
	 * @param errorResponse
	 */
	public void onAuthenticationErrorResponse(Map<String, Object> errorResponse) {
	}
	
	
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
		sApiCount++;
		Log.i("api_count", sApiCount + "");
		if (_progressDialogue != null) {
			Log.i("progress bar is not null", "true");
			if (_progressDialogue.isShowing()) {
				Log.i("progress bar is showing", "true");
			} else {
				_progressDialogue.show();
			}
		} else {
			// getActivity() can be null when the fragment is detached; a failure here is logged
			// and the request goes on without a dialog.
			try {
				_progressDialogue = RGUtility
						.showProgressDialog(getActivity());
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
		// The count is decremented even when no dialog is showing, so the start and finish calls
		// stay balanced.
		sApiCount--;
		Log.i("api_count", sApiCount + "");
		if (_progressDialogue != null && _progressDialogue.isShowing()) {
			try {
				Log.i("Begining to dismiss progressbar", "Dismissing");
				// Dismiss only once the last outstanding request is done. With two started and one
				// finished, the count is 1 and the dialog stays up.
				if (sApiCount <= 0) {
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

	/**
	 * OVERRIDDEN METHOD - RGRefreshUI interface.
	 * */

	/**
	 * DESCRIPTION : The implementation for this method has been implemented in
	 * the child classes.
	 */
	@Override
	public void refreshUI() {
	}

	public boolean onBackPressed() {
		return false;
	}
}
