/*
 * Holds the constants shared by the API request classes: keys into the response and error maps
 * they receive, request-type tags, URL path segments, preference keys and status labels. Most
 * values are compile-time literals, which the compiler copies into each class that reads them. The
 * four user-facing error messages are read from string resources instead, when this class is first
 * initialized. That step needs the shared application object to be ready.
 */
package com.garbetra.revenext.api;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.app.GarbeTraApp;

/**
 * The Class RGApiConstants constantly carries the constatns used in apis.
 */
public class RGApiConstants
{
	public static final String kEmail = "email";
	public static final String kTimezone = "timezone";
	public static final String kPassword = "password";
	public static final String kName = "username";
	public static final String kProfilePicUrl = "profilePicture";
	public static final String kAcceptTermsFlag = "accepted_terms";
	public static final String kSelectedProjectId = "selectedProjectId";
	public static final String kSelectedProjectName = "SelectedProjectName";
	public static final String kDefaultProjectId = "defaultProjectId";
	public static final String kIsRegisteredFlag = "isRegistered";
	public static final String kRecievedEmailFlag   = "revievedEmailNotification";
	

	public static final String pushResponseValue = "response value";
	public static final String pushMessageValue = "message value";
	public static final String pushProjectId = "push project id";
	public static final String pushCommentId = "push comment id";
	public static final String pushType = "pushType"; 
	/**
	 * Shared-preferences key for a boolean login flag. RGAllProjectsApi reads it with a default of
	 * false, so when the key is unset a retryable failure goes to callRetryFunction instead of
	 * errorInAllProjects.
	 */
	public static final String userLoggedIn = "isUserloggedIn";
	public static final String dontChangeProject = "changeProjectIdentifier";
	
	/**
	 * Request timeout in milliseconds: 1 * 60 * 1000 = 60000, which is one minute.
	 */
	public static final int kRequestTimeOutInMills = 1 * 60 * 1000;

	/**
	 * Key under which a success map carries the parsed bean. Each API class checks containsKey
	 * with it, then casts the value to the class it stored in _responseClass before calling
	 * callApi.
	 */
	public static final String kSuccessMsgKey = "OK";
	public static final String kErrorMsgKey = "errorMessages";
	public static final String kHttpStatusKey = "HttpStatus";

	public static final String kLargeContentProcessingErrorMessage = "We are unable to process the huge response from the server.";
	
	/**
	 * Request-type tags stored in _requestType before callApiFromApi runs. acceptTerms sets
	 * khttpPut, while the activity, message, project and assignment requests set khttpGet.
	 */
	public static final String khttpGet = "get";
	public static final String khttpPostPhoto = "postPhoto";
	public static final String khttpPostVideo = "postVideo";
	public static final String khttpPostFile = "postFile";
	public static final String khttpPost = "post";
	public static final String khttpPut = "put";
	public static final String khttpDelete = "delete";
	public static final String kPutResponseApi = "put Response";
	public static final String kUploadPhotoApi = "upload photo";
	public static final String kUploadVideoApi = "upload video";

	public static final String  kApiToken = "api_token";
	public static final String kactivityId = "activity id";
	public static final String kassignmentId = "assignment id";
	public static final String kVisibilityType = "visibility type";
	public static final String kVisibilityInfluenced = "group";
	public static final String kVisibilityUninfluenced = "uninfluenced";

	public static final String typeResponse = "projectDetail";
	public static final String typeMessage = "message";

	// Declare The error Messages
	public static final String kApiFailedMsgKey = "Failed";
	public static final String kApiSuccessMsgKey = "Success";
	public static final int kApiFailedCode = -1;
	public static final int kApiErrorCode = -2;
	public static final String kApiError = "API Error";

	public static final String kUsername = "userEmail";
	public static final String kUserId = "userId";

	/**
	 * Key in the failure map. A value equal to RGConstants.AUTHENTICATION_ERROR leads to
	 * authenticationRetry. Any other non-null value is cast to String and passed to
	 * callRetryFunction, and an absent value only ends the request through requestDidFinish.
	 */
	public static final String kRetry = "Retry";
	public static final String kRetryNetwork = "Retry Network";
	public static final String kRetryAuthentication = "Retry Authentication";

	/**
	 * Holds the same text as kApiFailedMsgKey, so a check on the value alone cannot tell which of
	 * the two names produced it.
	 */
	public static final String kNetworkError = "Failed";
	public static final String kAuthenticationError = "Authentication Failed";
	public static final String kServerError = "Internal Server Error";
	public static final String kInvalidResponseError = "Invalid Response";
	public static final String kApiLargeContentError = "Large Response Error";

	/**
	 * These codes are strings, not ints, so they are compared with equals; comparing them against
	 * an int code such as kApiFailedCode never matches.
	 */
	public static final String kNetworkErrorExceptionKey = "101";
	public static final String kTimeOutErrorExceptionKey = "102";
	public static final String kInternalServerErrorExceptionKey = "103";
	public static final String kAuthenticationErrorExceptionKey = "104";
	public static final String kLargeContentErrorExceptionKey = "105";
	public static final String kNetworkSessionTimeoutErrorKey = "106";

	/**
	 * Same text as kHttpStatusKey, so both names read and write one map key.
	 */
	public static final String kHttpStatus = "HttpStatus";
	public static final String kLocationAlert = "locationAlert"; 

	public static final String ktypeSwitch = "switching alert";
	public static final String ktypeLogout = "logout alert";
	public static final String ktypeProjectOver = "project over";
	public static final String ktypeNoActivities = "no activities";
	public static final String ktypeNoTodo = "no todo";
	public static final String ktypeProjectYetToBegin = "project to begin";
	
	
	/* String constants for stats related to assignments */
	
	public static final String kStatsCompleted = "completed";
	public static final String kStatsDraft = "draft";
	public static final String kStatsFailed = "failed";
	public static final String kStatsFailedDraft = "failed draft";
	public static final String kStatsFailedSubmit = "failed submit";
	public static final String kStatsPendingDraft = "pending draft";
	public static final String kStatsPendingSubmit = "pending submit";
	public static final String kStatsPendingUpload = "pending upload";
	public static final String kStatsNew = "new";
	public static final String kStatsNewCompleted = "new completed";
	public static final String kStatsUploadingImage = "uploading image";
	public static final String kStatsUploadingVideo = "uploading video";
	public static final String kStatsPendingFileDraft = "pending file draft";
	public static final String kStatsPendingFileSubmit = "pending file submit";
	

	
	/** The Constant kNetworkErrorMessage. */
	public static final String kNetworkErrorMessage = GarbeTraApp.getSharedApplication().getApplicationContext()
			.getResources().getString(R.string.network_not_avilable);

	/** The Constant kNetworkTimeoutErrorMessage. */
	public static final String kNetworkTimeoutErrorMessage = GarbeTraApp.getSharedApplication()
			.getApplicationContext().getResources().getString(R.string.request_timed_out);

	/**
	 * Like the two messages above, this is resolved once at class initialization through the
	 * shared application's resources. The text keeps the locale active at that moment for as long
	 * as the class stays loaded.
	 */
	public static final String kInternalServerErrorMessage = GarbeTraApp.getSharedApplication()
			.getApplicationContext().getResources().getString(R.string.internal_server_error);

	public static final String kAuthenticationErrorMessage = GarbeTraApp.getSharedApplication()
			.getApplicationContext().getResources().getString(R.string.authentication_error);

	
	public static final String baseUrl = "https://panel-hub.example/api/v1"; 

	/**
	 * Most path segments begin with a slash so they can be appended directly. logoutUrl and
	 * forgotPassword have none, and user ends with one so an id can follow it.
	 */
	public static final String session = "/sessions";
	public static final String logoutUrl = "logout";
	
	public static final String forgotPassword = "forgot_password";
	/**
	 * The API classes build project paths as the base url, then project, "/" and the project id.
	 * An optional segment such as activities, message or assignments can follow, with "/" and an
	 * assignment id for a single assignment.
	 */
	public static final String project = "/projects";
	public static final String message = "/messages";
	public static final String activities = "/activities";

	/**
	 * Ends in a query parameter name and an equals sign, so an activity id is appended as its
	 * value with no separator.
	 */
	public static final String auth_param = "/auth_params?activity_id=";
	public static final String user = "/users/";

	public static final String photo = "/photos";
	public static final String video = "/videos";
	public static final String stream = "/stream";
	
	public static final String assignments = "/assignments";
	public static final String stats = "/stats";


	/**
	 * Template for String.format with five %s slots filled in argument order: access key, cloud
	 * id, path format, timestamp and signature. Passing fewer than five arguments makes format
	 * throw MissingFormatArgumentException.
	 */
	public static final String uploadVideo = "https://api.pandastream.com/v2/videos.json?access_key=%s&cloud_id=%s&path_format=%s&timestamp=%s&signature=%s";
	public static final String help = "/helps";
	public static final String defaults = "/defaults";
	public static final String ssoInitUrl = "https://panel-hub.example/saml/init";
	public static final String ssoFinalizeUrl = "https://panel-hub.example/saml/finalize";

	
	public static final String terms = "/terms";
	public static final String draft = "/drafts";

	public static final String response = "/responses";
	public static final String comments = "/comments";
	public static final String like = "/likes";
	public static final String avatar= "/avatar";

	/**
	 * Constant names use lowercase words joined by underscores. Enum.valueOf matches text only in
	 * exactly that spelling: any other text throws IllegalArgumentException, and null throws
	 * NullPointerException.
	 */
	public enum AssignmentType
	{
		instructional_text,
		place_photo,
		place_video,
		place_audio,
		place_website,
		place_file,
		paragraph_text,
		single_line_text,
		name,
		website,
		date,
		address,
		request_photo, 
		request_file,
		request_video,
		single_choice,
		multiple_choice,
		drop_down,
		money,
		time,
		number
	}

}
