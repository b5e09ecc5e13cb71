/*
 * Lets the user dial a video-conference room out to an IP address they type. onCreate wires the
 * views, pre-checks the SIP button, reads private IP ranges from a bundled JSON asset and, if
 * online, fetches dial-out rooms through a DialOutRoomsConsumer. The start-call text is clickable
 * only while the input parses as an IP. Tapping it calls validateAndDial, which requests camera,
 * audio and phone-state permissions under request code 1 when any are missing; once all three are
 * granted, onRequestPermissionsResult calls validateAndDial again. An address that passes every
 * check leads to a room-details request handled by PrivateIpObserver.
 */
package org.galsavik.meet.contacts.view.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.galsavik.rilconferences.R;

import app.main.core.common.ui.MessageUtils;
import app.main.core.common.utils.AppLogger;
import org.galsavik.meet.common.utilities.HelperUtility;
import meeting.app.core.contacts.model.PrivateRangeData;
import app.main.core.dashboard.ui.home.BaseDashboardActivity;
import meeting.app.core.contacts.view.activity.DialOutRoomsConsumer;
import meeting.app.core.contacts.view.activity.PermissionDialogListener;
import meeting.app.core.contacts.view.activity.PrivateIpObserver;
import meeting.app.core.contacts.view.activity.VcRoomObserver;
import meeting.app.core.json.JsonHelper;
import app.main.core.network.NetworkUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Locale;

import org.galsavik.meet.profile.viewmodels.RoomDetailsViewModel;
import org.galsavik.meet.vcroom.VcRoomViewModel;

/**
 * Class for generating the Virtual Room based on the parameters provided.
 */
public class DialOutVCRoomActivity extends BaseDashboardActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, TextWatcher {


    public final static int DEFAULT_FLAG = 0;
    public RadioButton selectedVcType;
    /**
     * Filled from the asset in onCreate and handed to isIpAllowed together with the typed address.
     */
    public List<List<String>> privateRanges;
    public TextView dialBackButton, startCallText;
    public EditText ipAddressInput;
    public RadioGroup vcTypeGroup;
    public VcRoomViewModel vcRoomViewModel;
    public RoomDetailsViewModel roomDetailsViewModel;
    public String roomId, ipAddress;
    /**
     * Set on each start-call tap from the raw, untrimmed input.
     */
    public boolean ipValid = false;
    /**
     * Starts empty. While it is null or empty, validateAndDial shows the private-IP-not-allowed
     * message instead of requesting room details.
     */
    public List<List<String>> blockedIpRanges = new ArrayList<>();

    @Override
    public @LayoutRes
    int getLayoutResId() {
        return R.layout.activity_dial_out_vc_room;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        vcRoomViewModel = new ViewModelProvider(this).get(VcRoomViewModel.class);
        roomDetailsViewModel = new ViewModelProvider(this).get(RoomDetailsViewModel.class);
        if (!getResources().getBoolean(R.bool.isTablet))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        dialBackButton = findViewById(R.id.dialBack);
        dialBackButton.setOnClickListener(this);

        startCallText = findViewById(R.id.startCallText);
        startCallText.setOnClickListener(this);

        // TextBox
        ipAddressInput = findViewById(R.id.et_ip_address);

        // Radio Button
        vcTypeGroup = findViewById(R.id.rg_vc);
        // SIP is pre-checked, so getCheckedRadioButtonId in requestVcRoom returns a real button
        // id.
        vcTypeGroup.check(R.id.rb_sip);
        vcTypeGroup.setOnCheckedChangeListener(this);
        // Every edit reaches afterTextChanged, which turns the start-call text on or off.
        ipAddressInput.addTextChangedListener(this);

        BufferedReader reader = null;
        PrivateRangeData privateRangeData = null;

        try {
            // The asset is read line by line, and a newline is appended after each line so the
            // parser receives the lines still separated.
            reader = new BufferedReader(new InputStreamReader(getAssets().open("private_range_ip.json")));

            //Get the jsonString into StringBuilder
            StringBuilder jsonStringBuilder = new StringBuilder();

            String lineInString;
            while ((lineInString = reader.readLine()) != null) {
                jsonStringBuilder.append(lineInString);
                jsonStringBuilder.append('\n');
            }

            privateRangeData = JsonHelper.parsePrivateRanges(jsonStringBuilder.toString());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed in finally whether or not reading succeeded; a failure to close
            // is only printed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        privateRanges = privateRangeData.getRanges();

        // Dial-out rooms are fetched only when online; otherwise the user sees a no-internet
        // message.
        if (HelperUtility.isInternetConnected(this)) {
            NetworkUtility.getInstance(this).getDialOutRooms()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DialOutRoomsConsumer(this));

        } else {
            MessageUtils.showMessage(this, getString(R.string.no_internet));
        }

    }


    @SuppressLint("SwitchIntDef")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        int androidVersion = android.os.Build.VERSION.SDK_INT;

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            // Request code 1 is the code validateAndDial uses. Results are read by position in the
            // order CAMERA, RECORD_AUDIO, READ_PHONE_STATE, which is the order of the array it
            // requests.
            case 1:

                if (grantResults.length > 0) {

                    try {
                        boolean camera = grantResults[0] == PackageManager.PERMISSION_GRANTED;

                        boolean audio = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                        boolean phoneState = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                        // validateAndDial is retried only when all three permissions are granted;
                        // it checks the permissions again itself.
                        if (camera && audio && phoneState) {

                            if (androidVersion >= Build.VERSION_CODES.M)
                                validateAndDial();

                        } else {

                            // If the platform still allows a rationale for any of the three, a
                            // dialog asks the user to allow them, and PermissionDialogListener
                            // handles both OK and cancel. After a "don't ask again" denial, no
                            // rationale is shown and the dialog is skipped.
                            if (androidVersion >= Build.VERSION_CODES.M && (shouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA) || shouldShowRequestPermissionRationale(android.Manifest.permission.RECORD_AUDIO) || shouldShowRequestPermissionRationale(android.Manifest.permission.READ_PHONE_STATE))) {

                                String message = getString(R.string.allow_permissions);

                                PermissionDialogListener permissionListener = new PermissionDialogListener(this);

                                // Adding all the parameters on the dialog.

                                AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(getString(R.string.dialog_button_ok), permissionListener).setNegativeButton(getString(R.string.cancel), permissionListener);

                                builder.create().show();
                            }

                        }

                    } catch (Exception e) {
                        AppLogger.e("DialOutVCRoomActivity", "Exception = " + e);
                    }
                }

                break;

            default:

                AppLogger.e("DialOutVCRoomActivity", "Default case");

                break;
        }
    }

    /**
     * Checks run in this order: permissions, connectivity, IP format, numeric range together with
     * the private-range rule, and finally blockedIpRanges. Each failure shows its own message,
     * except a missing permission, which triggers a permission request instead.
     */
    public final void validateAndDial() {

        if (HelperUtility.hasRequiredPermissions(this)) {

            if (HelperUtility.isInternetConnected(this)) {

                String userInputIp = ipAddressInput.getText().toString().trim();

                // These zeros stay in place if any conversion below throws; the exception is only
                // printed, and the comparisons that follow then use the zeros.
                long userEnteredIp = 0;
                long serverEnteredMaxIp = 0;
                long serverEnteredMinIp = 0;

                try {

                    // ipToLong turns each address into a number so the bounds can be compared
                    // numerically. The bounds come from the stored ip_max_limit and
                    // ip_minimum_restricted strings.
                    userEnteredIp = HelperUtility.ipToLong(InetAddress.getByName(userInputIp));

                    serverEnteredMaxIp = HelperUtility.ipToLong(InetAddress.getByName(Objects.requireNonNull(pre).sharedPreferences.getString("ip_max_limit", "")));

                    serverEnteredMinIp = HelperUtility.ipToLong(InetAddress.getByName(Objects.requireNonNull(pre).sharedPreferences.getString("ip_minimum_restricted", "")));

                } catch (Exception e) {

                    e.printStackTrace();
                }

                try {

                    if (HelperUtility.isValidIp(userInputIp)) {

                        // Both bounds are exclusive. With a minimum of 10 and a maximum of 20,
                        // only 11 to 19 pass, and isIpAllowed must also accept the address against
                        // privateRanges.
                        if (userEnteredIp > serverEnteredMinIp && userEnteredIp < serverEnteredMaxIp && HelperUtility.isIpAllowed(privateRanges, userInputIp)) {

                            boolean isEmpty = blockedIpRanges == null || blockedIpRanges.isEmpty();

                            if (!isEmpty) {

                                // getRoomDetails(true) returns LiveData, and PrivateIpObserver
                                // handles its result on this activity.
                                roomDetailsViewModel.getRoomDetails(true).observe(this, new PrivateIpObserver(this));
                            } else {
                                //blocked IP
                                MessageUtils.showMessage(this, getString(R.string.private_ip_not_allowed));

                            }

                        } else {
                            //Invalid IP address
                            MessageUtils.showMessage(this, getString(R.string.invalid_ip_address));
                        }

                    } else {
                        //Not a valid IP address format
                        MessageUtils.showMessage(this, getString(R.string.valid_ip_address));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                MessageUtils.showMessage(this, getString(R.string.no_internet));
            }

        } else {

            // The order here fixes which grantResults index holds which permission in
            // onRequestPermissionsResult.
            String[] permissionsToBeRequestedArray = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE};

            ActivityCompat.requestPermissions(this, permissionsToBeRequestedArray, 1);
        }
    }

    public final void requestVcRoom() {

        // The checked button's label is sent as the type: a label "SIP" is sent as "sip".
        // Locale.ROOT keeps that lower-casing the same in every device locale.
        selectedVcType = findViewById(vcTypeGroup.getCheckedRadioButtonId());

        // Only the user id, the type and the raw input text are passed; the other three arguments
        // are null.
        vcRoomViewModel.dialOut(null, pre.getUserId(), null, selectedVcType.getText().toString().toLowerCase(Locale.ROOT), null, ipAddressInput.getText().toString()).observe(this, new VcRoomObserver(DialOutVCRoomActivity.this));

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Blank
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.dialBack:
                onBackPressed();
                break;

            case R.id.startCallText:
                // The tap check uses the untrimmed text, whereas validateAndDial trims it before
                // its own checks.
                ipValid = HelperUtility.isValidIp(ipAddressInput.getText().toString());
                if (ipValid) {
                    validateAndDial();
                } else {
                    MessageUtils.showMessage(this, getString(R.string.valid_ip_address));
                }
                break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text of one character or less, or text that isValidIp rejects, leaves the start call
        // dimmed to the fifty-percent-alpha white and not clickable.
        if (s.length() > 1 && HelperUtility.isValidIp(s.toString())) {
            startCallText.setTextColor(Color.WHITE);
            startCallText.setClickable(true);
        } else {
            startCallText.setTextColor(getResources().getColor(R.color.white_with_alpha_fifty));
            startCallText.setClickable(false);
        }
    }
}
