/*
 * Holds app-wide constant values: settings flags, colour strings, onboarding and page keys, media
 * type names and error messages. The error messages are read from the shared application's string
 * resources when the class is first initialised. The class must therefore not be touched before
 * GarbeTraApp.onCreate has set that instance, or its initialiser fails on a null application.
 */
package com.garbetra.revenext.app;

import com.fenvavel.fenvavel.R;

public class RGConstants {

	
    /*
     *  Application Settings 
    */
	public static final boolean SSO_LOGIN           = false; 
	public static final int     RESULT_CODE         = 1;
	
	/**
	 * Colours are kept as #RRGGBB hex strings rather than int colour values.
	 */
	public static final String white                = "#FFFFFF";
	public static final String black                = "#000000";
	public static final String gray                 = "#B8B8B8";
	
	/* 
	 * Error Messages 
	 */
	public static final String NETWORK_NOT_AVAILABLE = GarbeTraApp.getSharedApplication().getResources().getString(R.string.network_not_avilable);
	/**
	 * Being static final, these texts keep the locale in force at first load, and a later language
	 * change does not refresh them.
	 */
	public static final String REQUEST_TIMED_OUT     = GarbeTraApp.getSharedApplication().getResources().getString(R.string.request_timed_out);
	public static final String INTERNAL_SERVER_ERROR = GarbeTraApp.getSharedApplication().getResources().getString(R.string.internal_server_error);
	public static final String AUTHENTICATION_ERROR  = GarbeTraApp.getSharedApplication().getResources().getString(R.string.authentication_error);
	public static final String SESSION_TIMEOUT  	 = GarbeTraApp.getSharedApplication().getResources().getString(R.string.session_timeout);

	/*
	 * On Boarding 
	 */
	public static final String onBoardingFeed       = "onBoardingFeed";
	public static final String onBoardingMenu       = "onBoardingMenu";
	public static final String onBoardingActivity   = "onBoardingActivity";
	public static final String onBoardingSetting    = "onBoardingSetting";
	public static final String onBoardingtoDo		= "onBoardingtoDo";
	
	/*
	 * Page and preference keys
	 */
	
	public static String PAGE_IDENTIFIER    = "loadPage";
	public static String REGISRER_PAGE      = "register";
	public static String TERMS_PAGE         = "terms";
    public static String SWITCH_PROJECT     = "switch_project";
    public static String CURRENT_PROJECT_ID = "curentProjectId";
    public static String CURRENT_PROJECT_ID_TERMS_ACEPTED = "curentProjectIdTermsAccepted";
    public static String CACHE_FILENAME     = "cache";
	
    /**
     * RGDataCache compares field upload types against these exact strings to choose a video or
     * photo upload, and then sets a queued field's type to "nil".
     */
    public static final String TYPE_VIDEO   = "video";
	public static final String TYPE_IMAGE   = "image";
}
