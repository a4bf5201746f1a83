/*
 * Shows the terms text for one project. The project id is read from the launching intent's extras,
 * the layout is inflated, and the terms are requested through RGGetTermsApi, with this activity
 * acting as the callback listener. Tapping the header closes the screen. Resume and pause adjust a
 * shared counter in RGVisiblityHandler.
 */
package com.garbetra.revenext.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.api.RGGetTermsApi;
import com.garbetra.revenext.api.beans.response.RGGetTermsResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.interfaces.RGGetTermsApiListener;
import com.garbetra.revenext.utilities.RGVisiblityHandler;

public class RGTermsActivity extends RGBaseActivity implements  RGGetTermsApiListener,View.OnClickListener {

	
	/**
	 * Stays null when the intent has no extras or lacks the project id key, and it is passed to
	 * getTerms either way.
	 */
	private  String ProjectId;
	private TextView termsTextView;
	private TextView headerTextView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 Bundle extras = getIntent().getExtras();
		 if (extras != null) {
			 ProjectId = extras.getString(RGConstants.CURRENT_PROJECT_ID);
         }
		
		setContentView(R.layout.registration_privacy_policy_and_terms_fragment);
		
		// Must run after setContentView so that findViewById finds the views, and before the
		// request so termsTextView is set when recievedTerms arrives.
		initViews();
		 RGGetTermsApi getTermsApi = new RGGetTermsApi(this,this,this);
		 getTermsApi.getTerms(ProjectId);
	}
	
	
	private void initViews()
	{
		termsTextView =(TextView)findViewById(R.id.termsTextView);
		headerTextView =(TextView)findViewById(R.id.headerTextView);
		headerTextView.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.headerTextView:
		finish();
		break;
		}
		
	}
	
	
	@Override
	public void recievedTerms(RGGetTermsResponseBean responseBean) {
		
		// Null or empty terms leave the text view with whatever the layout already holds.
		if(responseBean.getTerms()!=null
				&& responseBean.getTerms().length()>0 ){
			termsTextView.setText(responseBean.getTerms());	
		}
	}
	
	
	@Override
	public void errorInGetTerms() {
	
	}
	
	
	@Override
	protected void onResume() {
		// Paired with the decrement in onPause, so this activity adds one to the counter only
		// while it is between resume and pause.
		RGVisiblityHandler.incrementUiCounter();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		RGVisiblityHandler.decrementUiCounter();
		super.onPause();
	}
	
}
