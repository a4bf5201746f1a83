/*
 * Lets the user type a support message and send it through RGHelpApi, tagged with the selected
 * project id from preferences. A successful response clears the field, shows a confirmation toast
 * and opens the menu through the base fragment's menuButtonClick. The menu button does the same
 * after hiding the keyboard.
 */
package com.garbetra.revenext.framents;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.api.RGHelpApi;
import com.garbetra.revenext.api.beans.response.RGHelpResponseBean;
import com.garbetra.revenext.app.RGConstants;
import com.garbetra.revenext.fragments.RGBaseFragment;
import com.garbetra.revenext.interfaces.RGHelpApiListener;
import com.garbetra.revenext.utilities.RGUtility;

public class RGSupportFragment extends RGBaseFragment implements
        View.OnClickListener, RGHelpApiListener {
    private Button sendButton;
    private EditText messageEditText;
    private ImageView menuButton;
    private TextView mainHeader;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.support_fragment, null);
        initViews();
        return view;
    }

    private void initViews() {
        sendButton = (Button) view.findViewById(R.id.SendButton);
        messageEditText = (EditText) view.findViewById(R.id.messageEditText);
        menuButton = (ImageView) view.findViewById(R.id.menuButton);
        mainHeader = (TextView) view.findViewById(R.id.mainHeader);
        sendButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        mainHeader.setText(R.string.support);
        // The hint is built as HTML so it shows in bold, in the gray color from RGConstants.
        messageEditText.setHint(Html.fromHtml("<font color='"+RGConstants.gray+"'><b>"+ getResources().getString(R.string.enter_your_message)+"</b></font> "));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menuButton:
                // The keyboard is closed before the menu opens so it does not stay over the menu.
                hideKeyboard();
                menuButtonClick();
                break;

            case R.id.SendButton:
                sendMessaage();
                break;
            default:
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
    }

    private void sendMessaage() {
        // Whitespace-only input is rejected: "   " trims to length 0 and shows the enter-message
        // toast. Otherwise the trimmed text is sent.
        if (messageEditText.getText().toString() != null
                && messageEditText.getText().toString().trim().length() > 0) {
            String messages = messageEditText.getText().toString().trim();
            hideKeyboard();
            RGHelpApi helpApi = new RGHelpApi(this, this, getActivity());
            // The project id is sent as a decimal string, and a missing preference gives "0".
            helpApi.sendMail(Long.toString(RGUtility.getSharedPreferences()
                    .getLong("selectedProjectId", 0)), messages);
        } else
            RGUtility.showCenteredToast(getActivity(), getString(R.string.enter_message));
    }

    @Override
    public void mailSend(RGHelpResponseBean responseBean) {
        // Only a successful response changes the screen; otherwise the typed message stays in the
        // field.
        if (responseBean.getSuccess()) {
            messageEditText.setText("");
            RGUtility.showCenteredToast(getActivity(), getResources().getString(R.string.help_success_message));
            menuButtonClick();
        }
    }

    @Override
    public void errorInHelp() {

    }
}
