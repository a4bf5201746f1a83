/*
 * Saves a user's answers for an assignment by sending a PUT to the project's response path, and
 * keeps the cached assignment's state in step with the outcome. putResponse only prepares the
 * body, listener, reply type and URL; it does not send, and every outcome is reported through
 * _queueRequestListener. On success the assignment gets the new response id, a completion date and
 * a "draft" or "completed" state; on failure it gets "failed draft" or "failed submit". setPending
 * marks it "pending draft" or "pending submit" and writes the whole data cache to file. When
 * _discardResponse is set, a reply changes nothing and the queue is told the request finished with
 * a null bean.
 */
package com.garbetra.revenext.api;

import android.content.Context;
import android.util.Log;

import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.api.beans.request.RGPutResponseRequestBean;
import com.garbetra.revenext.api.beans.response.RGPutResponseResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.app.GarbeTraApp;
import com.garbetra.revenext.cache.RGDataCache;
import com.garbetra.revenext.interfaces.RGApiListener;
import com.garbetra.revenext.interfaces.RGExceptionApiListener;
import com.garbetra.revenext.interfaces.RGPutResponseApiListener;
import com.garbetra.revenext.models.Assignment;
import com.garbetra.revenext.models.Field;
import com.garbetra.revenext.models.FieldResponseAttribute;
import com.garbetra.revenext.models.FieldResponses;
import com.garbetra.revenext.utilities.RGAppUtility;

import java.util.ArrayList;
import java.util.Map;

public class RGPutResponseApi extends RGBaseApi implements RGApiListener {

	private String _projectId;
	private String _responseId;
	private Boolean _draft;

	/**
	 * Assignment whose state and photo or video field bodies the reply handlers update.
	 */
	private Assignment _assignment;

	public RGPutResponseApi() {

	}

	public RGPutResponseApi(RGPutResponseApiListener _listener,
			RGExceptionApiListener _exceptionListener, Context context) {

		this._listener = null;
		this._excptnListener = _exceptionListener;
		this._context = context;
	}

	public void putResponse(String projectId, String assignmentId,
			String responseId, Boolean draft,
			ArrayList<FieldResponseAttribute> fieldResponse,
			Assignment assignment) {

		this._projectId = projectId;
		this._responseId = responseId;

		this._assignment = assignment;

		this._draft = draft;

		RGPutResponseRequestBean requestBean = new RGPutResponseRequestBean();

		requestBean.setDraft(draft);
		requestBean.setField_response_attributes(fieldResponse);

		// The position comes from the assignment's current response, so the assignment and its
		// response must both be non-null here.
		requestBean.setPosition(assignment.getResponse().getPosition());

		this._request = requestBean.toJsonString();

		Log.i("Request response put", _request);

		this._requestType = "put";

		// This method ends without calling callApi; it only fills _apiListener, _responseClass and
		// _url for whoever sends the request later.
		this._apiListener = this;

		this._responseClass = RGPutResponseResponseBean.class;

		this._url = baseUrl();
	}

	public String baseUrl() {
		Log.i("Url response put", new StringBuilder(super.baseUrl()).append(
				"/projects").append("/").append(_projectId)
				.append("/responses").append("/")
				.append(_responseId).toString());

		return new StringBuilder(super.baseUrl()).append("/projects")
				.append("/").append(_projectId)
				.append("/responses").append("/")
				.append(_responseId).toString();
	}

	public void onResponseReceived(Map<String, Object> response) {

		if (_discardResponse == false) {
			Log.i("Tracking",
					"Entered inside put response with response id ");

			_isExecuting = false;

			if (_listener != null) {
				_listener.requestDidFinish();
			}

			// Media uploads still in progress or failed keep the assignment state untouched
			boolean setResponse = true;

			for (FieldResponses fieldResponse : _assignment.getResponse()
					.getField_responses()) {

				if (fieldResponse.getStatus() != null
						&& (fieldResponse.getStatus().equals("uploading video") || fieldResponse
								.getStatus().equals("uploading image"))) {
					setResponse = false;
				}

				if (fieldResponse.getUploadType() != null
						&& (fieldResponse.getUploadType().equals("video") || fieldResponse
								.getUploadType().equals("image"))) {

					setResponse = false;
				}

				// For example, a field whose upload type is "image" or whose status is "failed"
				// clears the flag, while a field with null status and null upload type leaves it
				// true.
				if (fieldResponse.getStatus() != null
						&& fieldResponse.getStatus().equals("failed")) {
					setResponse = false;
				}
			}

			RGPutResponseResponseBean respBean = null;

			if (response.containsKey("OK")) {

				respBean = (RGPutResponseResponseBean) response.get("OK");

				if (setResponse) {

					_assignment.setResponse_id(respBean.getId());
					_assignment.setTouched_by_user(true);
					_assignment.setCompleted_date(respBean.getCompleted_at());
					_assignment.setPending(false);
					// Copies the server's bodies into the local photo and video field responses
					// before the state is set.
					setFieldResponseForVideo(respBean);

					if (_draft) {
						_assignment.setState("draft");
					} else {
						_assignment.setState("completed");
					}

					if (_listener != null) {
						((RGPutResponseApiListener) _listener)
								.responsePut(respBean);
					}
				}
			} else {
				// A reply without an "OK" entry is handled like a failed save. The assignment
				// stops being pending, and a non-draft submit also sends linked assignments back
				// to "new".
				if (setResponse) {
					_assignment.setPending(false);

					if (_draft)
						_assignment.setState("failed draft");
					else {
						_assignment.setState("failed submit");

						resetPendingActiveTodoToNew();
					}
				}
			}

			// After an unblocked reply, every cached assignment of the selected project whose
			// responseIdCopy equals this response id returns to "new". getSelectedProjectId must
			// parse as an int, or Integer.parseInt throws NumberFormatException.
			if (setResponse) {

				ArrayList<Assignment> assignmentList = RGDataCache
						.getDataCache().getAssignmentList(
								Integer.parseInt(RGAppUtility
										.getSelectedProjectId()));

				for (Assignment assignment : assignmentList) {

					if (assignment.getResponseIdCopy() == _assignment
							.getResponse_id()) {
						assignment.setState("new");
					}
				}
			}
			// The queue is told the request finished even when setResponse is false, and it
			// receives the bean in that case too. Only the assignment and listener updates are
			// skipped.
			this._queueRequestListener.onRequestFinishedSuccessFully(respBean);
		} else {
			this._queueRequestListener.onRequestFinishedSuccessFully(null);
		}
	}

	public void onFailedToGetResponse(Map<String, Object> errorResponse) {

		if (_discardResponse) {
			this._queueRequestListener.onRequestFinishedSuccessFully(null);
		} else {

			_isExecuting = false;

			if (_listener != null) {
				_listener.requestDidFinish();
			}

			if (errorResponse.get("Retry") != null) {

				// Timeouts and lost network go back to the queue through onRequestFailed with the
				// error map, and the assignment's state is left as it was.
				if (errorResponse.get("Retry").equals(
						RGConstants.REQUEST_TIMED_OUT)
						|| errorResponse.get("Retry").equals(
								RGConstants.NETWORK_NOT_AVAILABLE)) {
					this._queueRequestListener.onRequestFailed(errorResponse);
				} else if (errorResponse.get("Retry").equals(
						RGConstants.AUTHENTICATION_ERROR)) {

					authenticationRetry();
				} else {

					// Any other retry code is final here: the assignment is marked failed and the
					// queue is told the request finished with a null bean.
					_assignment.setPending(false);

					if (_draft)
						_assignment.setState("failed draft");
					else {
						_assignment.setState("failed submit");

						resetPendingActiveTodoToNew();
					}

					this._queueRequestListener
							.onRequestFinishedSuccessFully(null);
				}
			} else {
				_assignment.setPending(false);

				if (_draft)
					_assignment.setState("failed draft");
				else {
					_assignment.setState("failed submit");

					resetPendingActiveTodoToNew();
				}
				this._queueRequestListener.onRequestFinishedSuccessFully(null);
			}
		}
	}

	public void retry() {
	}

	/**
	 * The pending flag and menu refresh are skipped when the response is discarded, but an
	 * isPending of true still sets the pending state. For example, a draft with isPending true
	 * becomes "pending draft", and isPending false leaves the state unchanged.
	 */
	public void setPending(boolean isPending) {

		if (_discardResponse == false) {
			_assignment.setPending(isPending);

			if (RGMenuFragmentActivity.getsSharedMenu() != null) {
				RGMenuFragmentActivity.getsSharedMenu().notifyUIChange();
			}
		}

		if (isPending) {

			if (_draft) {
				_assignment.setState("pending draft");
			} else {
				_assignment.setState("pending submit");
			}
		}

		// Runs in every case, so the new flag and state are stored in the cache file.
		RGAppUtility.writeToFile(GarbeTraApp.getSharedApplication()
				.getApplicationContext(), RGConstants.CACHE_FILENAME,
				RGDataCache.getDataCache());
	}

	/**
	 * Instead of sending itself again, this request reports a failure with a null map to the queue
	 * listener.
	 */
	@Override
	public void callApiForAuthenticationRetry() {

		this._queueRequestListener.onRequestFailed(null);
	}

	/**
	 * A responseIdCopy of 0 never matches here, so assignments without a copied id keep their
	 * state.
	 */
	private void resetPendingActiveTodoToNew() {

		ArrayList<Assignment> assignmentList = RGDataCache.getDataCache()
				.getAssignmentList(
						Integer.parseInt(RGAppUtility.getSelectedProjectId()));

		for (Assignment assignment : assignmentList) {

			if ((assignment.getResponseIdCopy() != 0)
					&& assignment.getResponseIdCopy() == _assignment
							.getResponse_id()) {
				assignment.setState("new");
			}
		}
	}

	/**
	 * Only returned field responses whose field type is "request_video" or "request_photo" and
	 * which have a local match by id get the server body copied over.
	 */
	private void setFieldResponseForVideo(RGPutResponseResponseBean response) {

		for (FieldResponses fieldResponseNew : response.getField_responses()) {

			Field field = response.getFieldForId(fieldResponseNew.getField_id());

			if ((field.getType().equals("request_video") || field
					.getType().equals("request_photo"))
					&& getFieldResponseWithId(fieldResponseNew.getId()) != null) {

				getFieldResponseWithId(fieldResponseNew.getId())
						.setBody(fieldResponseNew.getBody());
			}
		}
	}

	/**
	 * Returns the first local field response with that id, or null when none matches; the method
	 * above calls it twice for each field.
	 */
	private FieldResponses getFieldResponseWithId(int responseId) {

		FieldResponses response = null;

		for (FieldResponses fieldResponse : _assignment.getResponse()
				.getField_responses()) {
			if (fieldResponse.getId() == responseId) {
				return fieldResponse;
			}
		}

		return response;
	}
}
