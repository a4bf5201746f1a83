/*
 * Shows and edits the user's settings: profile photo, email-notification flag and timezone, plus
 * links to the onboarding dialog and the password reset screen. On first creation it fetches the
 * user through RGGetUserApi. recievedUser then caches the bean, mirrors its fields into shared
 * preferences, fills and enables the widgets, and runs a one-time onboarding check. A photo taken
 * with the camera or picked from the gallery is previewed, and its file path is held in profileUrl
 * until the update button uploads it through RGAvatarApi. RGPutUserApi sends the timezone, the
 * email flag and the password stored in preferences, with the email flag coming from checkbox
 * callbacks rather than from reading the widget.
 */
package com.garbetra.revenext.framents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavel.fenvavel.R;
import com.garbetra.revenext.activities.RGMenuFragmentActivity;
import com.garbetra.revenext.api.RGAvatarApi;
import com.garbetra.revenext.api.RGGetUserApi;
import com.garbetra.revenext.api.RGPutUserApi;
import com.garbetra.revenext.api.beans.response.RGAvatarResponseBean;
import com.garbetra.revenext.api.beans.response.RGUserResponseBean;
import com.garbetra.revenext.fragments.RGBaseFragment;
import com.garbetra.revenext.interfaces.RGAvatarApiListener;
import com.garbetra.revenext.interfaces.RGGetUserApiListener;
import com.garbetra.revenext.interfaces.RGPutUserApiListener;
import com.garbetra.revenext.utilities.LazyLoading.ImageLoader;
import com.garbetra.revenext.utilities.RGAppUtility;
import com.garbetra.revenext.utilities.RGUtility;

import java.io.File;
import java.util.Arrays;

public class RGSettingsFragment extends RGBaseFragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, RGPutUserApiListener,
        RGGetUserApiListener, RGAvatarApiListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell
     * camera results from gallery results.
     */
    private static final int PICK_FROM_CAMERA = 11;
    private static final int PICK_FROM_FILE = 101;
    private ArrayAdapter<CharSequence> timeZoneAdapter;
    private ImageView userPhoto;
    private Button cameraButton;
    private Button libraryButton;
    private Button updateSettingsButton;
    private CheckBox sendPushCheckBox;
    private CheckBox sendEmailCheckBox;
    private Spinner timeZoneSpinner;
    private ImageView menuButton;
    /**
     * Tracks the push checkbox, but the checkbox is forced back on whenever it is cleared, so this
     * ends up true after each change.
     */
    private boolean sendPusMailNotification;
    /**
     * Set only by onCheckedChanged. It is sent by userUpdateApi and copied into responseBean
     * before the reset screen opens.
     */
    private boolean sendEmailNotification;
    private Uri photoUri;
    /**
     * Last successful get-user response. While it is non-null, a recreated view reuses it instead
     * of calling the API again. imageLoader is created alongside it in recievedUser.
     */
    private RGUserResponseBean responseBean;
    /**
     * Server-side timezone strings, index-aligned with the display entries in the spinner adapter,
     * so a spinner position picks the value to send.
     */
    private String[] timeZoneValues;
    /**
     * Last preview chosen from camera or gallery. loadLocalValues shows it in preference to the
     * server image.
     */
    private Bitmap profileImageBitmap;
    private RelativeLayout resetPasswordRelativeLayout;
    private Button OnBoardingImageView;
    private TextView headerTextView;
    /**
     * Local path of a picked photo waiting to be uploaded. When non-null, UpdateSetting calls the
     * avatar API, and the path is cleared after a successful upload.
     */
    private String profileUrl;
    private ProgressBar profileImageLoadingIndicator;
    /**
     * Server image URL last displayed, reused by errorInAvatar to restore the picture when an
     * upload fails.
     */
    private String imageUrl;
    View view;
    ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.setting_fragment, null);
        initViews();
        loadSpinner();
        // A null bean means this instance has not loaded a user yet, so the user is fetched.
        // Otherwise the view is rebuilt from the cached bean, for example after returning from the
        // reset password screen, with inputs disabled when offline.
        if (responseBean == null) {
            callGetUserApi(RGAppUtility.getUserId());
        }
        else {
            if (!RGUtility.isNetworkAvailable(getActivity())) {
                viewHandler(false);
            }
            loadLocalValues();
        }
        return view;
    }

    /**
     * Restores the photo and widgets from cached state. A local preview wins, then the server URL
     * shown with a progress indicator, then the default icon.
     */
    private void loadLocalValues() {
        if (profileImageBitmap != null) {
            userPhoto.setImageBitmap(profileImageBitmap);
        } else if (responseBean.getProfile_pic() != null) {
            imageUrl = responseBean.getProfile_pic();
            imageLoader.DisplayImageWithProgress(responseBean.getProfile_pic(),
                    userPhoto, profileImageLoadingIndicator, false);
        } else
            userPhoto.setImageResource(R.drawable.user_icon_default);
        setValues(responseBean);

    }

    /**
     * Shows the settings onboarding dialog at most once per user by keeping a bit string in
     * preferences under the user id. Example: a stored "11" parses to 3, and 3 & 4 is 0, so the
     * dialog appears and "111" is written back; on the next call 7 & 4 is 4 and nothing happens.
     */
    private void loadOnBoardingDilaog() {
        // Binary 00100. Settings page.
        String userId = Long.toString(RGUtility.getSharedPreferences().getLong(
                "userId", 0));
        String onBoardingValue = RGUtility.getSharedPreferences().getString(
                userId, "");
        int onBoardnumber = Integer.parseInt(onBoardingValue, 2);
        int settingNumber = Integer.parseInt("00100", 2);
        int numberAllZero = Integer.parseInt("00000", 2);
        if ((onBoardnumber & settingNumber) == numberAllZero) {
            int updatedOnBoardNumber = onBoardnumber | settingNumber;
            RGAppUtility
                    .loadOnboardingDialog(getActivity(), R.layout.setting_dialog).show();

            SharedPreferences appPreferences = RGUtility
                    .getSharedPreferences();
            SharedPreferences.Editor prefsEditor = appPreferences.edit();
            prefsEditor.putString(userId, Integer.toBinaryString(updatedOnBoardNumber));
            prefsEditor.commit();
        }
    }

    @Override
    public void recievedUser(RGUserResponseBean responseBean) {
        // For a null or unsuccessful response nothing is cached and viewHandler(true) is not
        // called.
        if (responseBean != null && responseBean.getSuccess()) {
            this.responseBean = responseBean;
            SharedPreferences appPreferences = RGUtility
                    .getSharedPreferences();
            SharedPreferences.Editor prefsEditor = appPreferences.edit();
            prefsEditor.putString("username",
                    responseBean.getName());
            prefsEditor
                    .putString("email", responseBean.getEmail());
            prefsEditor.putString("profilePicture",
                    responseBean.getProfile_pic());
            prefsEditor.putString("timezone",
                    responseBean.getTimezone());
            // Boolean.TRUE.equals maps a null flag to false instead of unboxing it.
            prefsEditor.putBoolean("revievedEmailNotification",
                    Boolean.TRUE.equals(responseBean.getReceive_notification_emails()));
            prefsEditor.commit();
            // The loader is created here so loadLocalValues can use it whenever responseBean is
            // set.
            imageLoader = new ImageLoader(getActivity());
            if (responseBean.getProfile_pic() != null) {
                imageUrl = responseBean.getProfile_pic();
                imageLoader.DisplayImageWithProgress(responseBean
                                .getProfile_pic(), userPhoto,
                        profileImageLoadingIndicator, false);
            } else
                userPhoto.setImageResource(R.drawable.user_icon_default);
            viewHandler(true);
            // setValues runs after the bean is cached. Checking the email box there fires
            // onCheckedChanged, which is how sendEmailNotification picks up the server value.
            setValues(this.responseBean);
            loadOnBoardingDilaog();
        }
    }

    private void setValues(RGUserResponseBean responseBean) {
        // A null flag leaves the checkbox as it is, and setChecked fires the listener only when
        // the state actually changes.
        if (responseBean.getReceive_notification_emails() != null)
            sendEmailCheckBox.setChecked(responseBean
                    .getReceive_notification_emails());
        // Looks up the server timezone among timeZoneValues to get the spinner position; a value
        // not in the array gives -1.
        int position = Arrays.asList(timeZoneValues).indexOf(
                responseBean.getTimezone());
        timeZoneSpinner.setSelection(position);

    }

    private void loadSpinner() {
        timeZoneAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.timezones, R.layout.custom_setting_spinner);
        // The values array must line up one-to-one with the display array so positions translate
        // between them.
        timeZoneValues = getResources().getStringArray(R.array.timezone_values);
        timeZoneSpinner.setAdapter(timeZoneAdapter);
    }

    /**
     * Call the get User api
     */
    private void callGetUserApi(String userId) {
        RGGetUserApi getUserApi = new RGGetUserApi(this, this, getActivity());
        getUserApi.getUser(userId);
    }

    /**
     * load the user picture
     */
    private void loadUserImage(String url) {
        LoadProfilePictureTask loadProfileTask = new LoadProfilePictureTask();
        if (url != null)
            loadProfileTask.execute(url);
    }

    /**
     * Finds the views of the layout and sets their listeners.
     */
    private void initViews() {
        OnBoardingImageView = (Button) view
                .findViewById(R.id.OnBoardingImageView);

        headerTextView = (TextView) view.findViewById(R.id.mainHeader);
        userPhoto = (ImageView) view.findViewById(R.id.UserPhoto);
        cameraButton = (Button) view.findViewById(R.id.btnCamera);
        libraryButton = (Button) view.findViewById(R.id.btnLibrary);
        updateSettingsButton = (Button) view
                .findViewById(R.id.btnUpdateSettings);
        timeZoneSpinner = (Spinner) view.findViewById(R.id.spinTimezone);
        sendPushCheckBox = (CheckBox) view.findViewById(R.id.cbSendPush);
        sendEmailCheckBox = (CheckBox) view.findViewById(R.id.cbSendEmail);
        resetPasswordRelativeLayout = (RelativeLayout) view
                .findViewById(R.id.resetPasswordRelativeLayout);
        timeZoneSpinner = (Spinner) view.findViewById(R.id.spinTimezone);
        menuButton = (ImageView) view.findViewById(R.id.menuButton);
        profileImageLoadingIndicator = (ProgressBar) view
                .findViewById(R.id.loadingIndicator);

        sendEmailCheckBox.setOnCheckedChangeListener(this);
        cameraButton.setOnClickListener(this);
        libraryButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        updateSettingsButton.setOnClickListener(this);
        OnBoardingImageView.setOnClickListener(this);
        headerTextView.setText(R.string.setting_header_text);
        // Checked before its listener is attached, so this initial state does not trigger the push
        // warning.
        sendPushCheckBox.setChecked(true);
        sendPushCheckBox.setOnCheckedChangeListener(this);
        resetPasswordRelativeLayout.setOnClickListener(this);
    }

    /*
     * OnClick : For all click events of views of this class.
     */

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menuButton:
                menuButtonClick();
                break;
            case R.id.OnBoardingImageView:
                RGAppUtility
                        .loadOnboardingDialog(getActivity(), R.layout.setting_dialog).show();
                break;
            case R.id.btnCamera:
                loadImageFromCamera();
                break;
            case R.id.btnLibrary:
                loadImageFromLibrary();
                break;
            case R.id.btnUpdateSettings:
                UpdateSetting();
                break;
            case R.id.resetPasswordRelativeLayout:
                loadResetPasswordView();
                break;
            default:
                break;
        }
    }

    /**
     * loads the password reset screen
     */
    private void loadResetPasswordView() {
        // The current checkbox and spinner choices are written into the cached bean. When this
        // view is rebuilt after the reset screen, loadLocalValues then shows them instead of the
        // last server values.
        if (responseBean != null) {
            responseBean
                    .setReceive_notification_emails(sendEmailNotification);
            responseBean.setTimezone(timeZoneValues[timeZoneSpinner
                    .getSelectedItemPosition()]);
        }
        RGResetPasswordFragment resetPasswordFragment = new RGResetPasswordFragment();
        RGMenuFragmentActivity.getsSharedMenu().pushContentFragment(
                resetPasswordFragment, false);
    }

    /**
     * LOad the image from phone gallery
     */
    private void loadImageFromLibrary() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Added only when RGUtility.isAPiLevelFourteen() holds; it asks the picker to list only
        // data already on the device.
        if (RGUtility.isAPiLevelFourteen())
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        startActivityForResult(Intent.createChooser(intent, "Complete action using"),
                PICK_FROM_FILE);
    }

    /**
     * This method Request the server calls the api services when the 'UPDATE
     * SETTINGS' button is pressed.
     */

    private void UpdateSetting()
    {
        // Position 0 counts as no timezone chosen, so the user gets a warning and nothing is sent.
        if (timeZoneSpinner.getSelectedItemPosition() <= 0) {
            RGUtility.showAlert(getString(R.string.warning),
                    getString(R.string.select_a_time_zone), getActivity(), null);
        }
        else
        {
                /* calls the api for changeing the image */
            if (profileUrl != null) {
                // The avatar call runs only when a new photo is pending, and the user update
                // follows it in every case.
                RGAvatarApi avatarApi = new RGAvatarApi(this, this,
                        getActivity());
                avatarApi.changeAvatar(profileUrl);
            }
             /* calls the api for updating the paramaters of the user*/
            userUpdateApi();
        }
    }

    /**
     * Current Timezone,Send Push notifications,Email notification value will be
     * sent to UpdateUser api and that response will be received in interface.
     */
    private void userUpdateApi() {
        // The stored password comes from the reset screen's success handler and is null if none
        // was saved. It is sent with every settings update.
        String password = RGUtility.getSharedPreferences().getString(
                "password", null);
        String userId = RGAppUtility.getUserId();
        Long projectId = RGUtility.getSharedPreferences().getLong(
                "selectedProjectId", 0);
        String email = RGUtility.getSharedPreferences().getString(
                "email", "");
        RGPutUserApi putUserApi = new RGPutUserApi(this, this, getActivity());
        // The timezone sent is the array value at the spinner position, which UpdateSetting has
        // already checked is above 0.
        putUserApi.putUser(userId, projectId, true, sendEmailNotification,
                email, timeZoneValues[timeZoneSpinner.getSelectedItemPosition()],
                password);
    }

    /*
     * Starts the camera, which saves the photo to a new file on external
     * storage.
     */

    private void loadImageFromCamera() {

        // Each capture gets a file on external storage named from the current time in
        // milliseconds. Its Uri is kept in photoUri because onActivityResult reads the result from
        // that file rather than from the returned intent.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = new File(Environment.getExternalStorageDirectory(),
                "my_photo" + String.valueOf(System.currentTimeMillis())
                        + ".jpg");

        photoUri = Uri.fromFile(file);

        try {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, PICK_FROM_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method Overrides the process the response received from Camera or Library
     * and show the preview.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = "";
        switch (requestCode) {
            case PICK_FROM_CAMERA:

                // Condition check which executes only when image is received
                // from camera and fetch the path of the image only when result
                // code is OK
                if (resultCode == Activity.RESULT_OK) {
                    // For the camera, profileUrl is set from the file path before decoding, so the
                    // upload path is kept even if the preview bitmap cannot be decoded.
                    if (photoUri != null) {
                        path = photoUri.getPath();
                        if (path != null) {
                            profileUrl = path;
                        }
                    }
                    Bitmap image = RGUtility.decodeImage(path);
                    if (image != null) {
                        profileImageBitmap = image;
                        userPhoto.setImageBitmap(image);
                    }
                }
                break;
            case PICK_FROM_FILE:
                // Condition check which executes only when image is received
                // from Library and fetch the path of the image only when
                // result code is OK.
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery returns the image Uri in the intent. RGUtility resolves it to a
                    // file path, with the Uri's own path as the fallback.
                    photoUri = data.getData();

                    path = RGUtility.getRealPathFromPhotoURI(getActivity(),
                            photoUri);
                    if (path == null)
                        path = photoUri.getPath();
                    if (path != null) {
                        Bitmap image = RGUtility.decodeImage(path);
                        if (image != null) {
                            // Here profileUrl is set only after a successful decode. A failed
                            // decode shows the not-found toast and keeps any earlier pending
                            // photo.
                            profileUrl = path;
                            userPhoto.setImageBitmap(image);
                            profileImageBitmap = image;
                        } else
                            RGUtility.showCenteredToast(
                                    getActivity(),
                                    getResources().getString(
                                            R.string.not_found));
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * OnCheckedChanged function called when a switch button is On/Off. Display
     * warning for push notifications.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
        switch (compoundButton.getId()) {
            case R.id.cbSendPush:
                sendPusMailNotification = isOn;

                // Clearing the push box re-checks it and explains why in a dialog; the re-check
                // fires this method again with isOn true.
                if (isOn == false) {
                    sendPushCheckBox.setChecked(true);

                    showAlert(getResources().getString(R.string.push_head),
                            getResources().getString(R.string.push_body));
                }
                break;
            case R.id.cbSendEmail:
                sendEmailNotification = isOn;
                break;
            default:
                break;
        }
    }

    /**
     * Builds a one-button dialog whose OK just dismisses it.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(title);
        adb.setMessage(message);
        adb.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        AlertDialog ad = adb.create();
        ad.show();
    }

    /**
     * Downloads a bitmap off the UI thread and shows it in userPhoto from onPostExecute, which
     * runs on the UI thread. profileUrl is cleared whether or not the download worked, so the next
     * update sends no avatar until a new photo is picked.
     */
    class LoadProfilePictureTask extends AsyncTask<String, Void, Boolean> {
        private Bitmap image;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Boolean doInBackground(String... params) {
            image = RGUtility.downloadFileFromUrl(params[0]);
            if (image != null)
                return true;
            else
                return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                userPhoto.setImageBitmap(image);
            }
            profileUrl = null;
        }
    }

    @Override
    public void changedUser(RGUserResponseBean responseBean) {
        if (responseBean != null && responseBean.getSuccess()) {
            // Stored as recievedUser does: the reset password screen sends these values again.
            RGUtility.getSharedPreferences().edit().putString("timezone", responseBean.getTimezone())
                    .putBoolean("revievedEmailNotification", Boolean.TRUE.equals(responseBean.getReceive_notification_emails())).commit();
            Toast.makeText(getActivity(), getResources().getString(R.string.settings_updated), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void errorInPutUser() {
    }

    @Override
    public void changedAvatar(RGAvatarResponseBean responseBean) {
        // Accepted only with no error, a non-null path and a non-zero id. The new path is saved as
        // the profile picture and pushed to the shared menu's photo, and profileUrl is cleared so
        // the same file is not uploaded again.
        if (responseBean != null && responseBean.getError() == null
                && responseBean.getPath() != null && responseBean.getId() != 0) {
            SharedPreferences appPreferences = RGUtility
                    .getSharedPreferences();
            SharedPreferences.Editor prefsEditor = appPreferences.edit();
            prefsEditor.putString("profilePicture",
                    responseBean.getPath());
            prefsEditor.commit();
            RGMenuFragmentActivity.getsSharedMenu().upadtePhoto(
                    responseBean.getPath());
            profileUrl = null;
        }
    }

    @Override
    public void errorInAvatar() {
        // On upload failure the preview is replaced by the last server image when one was shown;
        // with no imageUrl the local preview stays.
        imageLoader = new ImageLoader(getActivity());
        if (imageUrl != null)
            imageLoader.DisplayImage(imageUrl, userPhoto, false, false);
    }

    @Override
    public void errorInGetUser() {

    }

    @Override
    public void cancelButtonClicked() {
        // Inputs are disabled and the onboarding check still runs.
        viewHandler(false);
        loadOnBoardingDilaog();
    }

    /**
     * Toggles only the inputs that feed an update, so the menu, onboarding and reset password
     * controls stay usable.
     */
    private void viewHandler(boolean status) {
        cameraButton.setEnabled(status);
        libraryButton.setEnabled(status);
        sendPushCheckBox.setEnabled(status);
        sendEmailCheckBox.setEnabled(status);
        timeZoneSpinner.setEnabled(status);
        updateSettingsButton.setEnabled(status);
    }
}
