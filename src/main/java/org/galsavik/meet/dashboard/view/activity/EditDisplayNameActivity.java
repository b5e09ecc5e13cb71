/*
 * Lets a user edit their first and last name and send both to the server. onCreate sets up each
 * text field with a 50-character trim and a clear icon, fills both fields from stored preferences,
 * and validates them when save is pressed. Valid input is posted as JSON on an IO thread, and the
 * outcome comes back as a string on the view model's status live data. The observer on that live
 * data stores the new names and closes the screen on success, or hides the progress dialog
 * otherwise. firstName, lastName and progressDialog are set by the save click and read later by
 * that observer.
 */
package org.galsavik.meet.dashboard.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.galsavik.rilconferences.R;

import kotlin.text.StringsKt;

import app.core.features.auth.ui.activity.AppBaseActivity;
import app.main.core.common.ui.MessageUtils;
import app.main.core.common.utils.ErrorLogger;
import app.main.core.common.utils.UserPreferences;
import app.main.core.network.AnalyticsTracker;
import app.main.core.network.NetworkUtility;
import extra.errors.handling.http.KeyboardUtils;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import meet.app.core.dashboard.view.model.displayname.DisplayNameErrorHandler;
import meet.app.core.dashboard.view.model.displayname.DisplayNameSuccessHandler;
import meet.app.core.dashboard.view.model.displayname.EditDisplayNameViewModel;
import meet.app.core.dashboard.view.model.tabs.DashboardTabsRefreshHolder;
import meet.app.core.network.UpdateDisplayNameRequest;

import org.galsavik.meet.common.utilities.HelperUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.galsavik.meet.common.customview.ProgressAnimDialog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * EditDisplayNameActivity class
 * Used for updating user first and last name.
 */
public final class EditDisplayNameActivity extends AppBaseActivity {

    /**
     * Obtained at the end of onCreate, after the listeners are set; the save handler reads it only
     * when clicked, by which time onCreate has returned.
     */
    public EditDisplayNameViewModel viewModel;
    /**
     * Captured from the fields when save is pressed and read again by the status observer to
     * persist the names on success.
     */
    public String firstName;
    public String lastName;
    /**
     * Stays null if the dialog fails to show or save was never pressed; hideProgressDialog checks
     * for that.
     */
    public ProgressAnimDialog progressDialog;
    /**
     * Maps view ids to views found once, filled lazily by getCachedView.
     */
    public HashMap<Integer, View> viewCache;


    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_display_name;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phone numbers for which name editing is locked; the stored number is normalized before
        // it is looked up here.
        final ArrayList<String> blockCountryList = HelperUtility.getBlockedNumbers(userPreferences);
        ((EditText) getCachedView(R.id.edit_firstname)).setInputType(8193);
        ((EditText) getCachedView(R.id.edit_lastname)).setInputType(8193);
        // Both fields are disabled only for a logged-in user whose normalized number is in the
        // list; they still get listeners and prefilled text below.
        if (userPreferences.isLoggedIn() && blockCountryList.contains(HelperUtility.normalizeNumber(userPreferences.getPhoneNumber()))) {
            ((EditText) getCachedView(R.id.edit_firstname)).setEnabled(false);
            ((EditText) getCachedView(R.id.edit_lastname)).setEnabled(false);
        }
        ((EditText) getCachedView(R.id.edit_firstname)).addTextChangedListener(new TextWatcher() {

            /** Limits the length to 50 characters */

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tempEmailAddress = String.valueOf(s);
                // Over the cap, the last character of the text is dropped, and setText fires this
                // listener again. Pasting 52 characters therefore trims to 51, then 50, and shows
                // the message at each step.
                if (tempEmailAddress.length() > 50) {
                    ((EditText) getCachedView(R.id.edit_firstname)).setText(((EditText) getCachedView(R.id.edit_firstname)).getText().subSequence(0, ((EditText) getCachedView(R.id.edit_firstname)).getText().length() - 1).toString());
                    ((EditText) getCachedView(R.id.edit_firstname)).setSelection(((EditText) getCachedView(R.id.edit_firstname)).getText().length());
                    MessageUtils.showMessage(getApplicationContext(), getString(R.string.exceeded_50_limit_first_name));
                }
                // The trailing cancel drawable shows only while the field holds non-whitespace
                // text; clearTextTouchListener treats taps near the right edge as taps on it.
                if (!StringsKt.isBlank(tempEmailAddress)) {
                    ((EditText) getCachedView(R.id.edit_firstname)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_global_search_cancel, 0);
                } else {
                    ((EditText) getCachedView(R.id.edit_firstname)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                }
                ((EditText) getCachedView(R.id.edit_firstname)).setError(null);

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable untilTvEmail) {
            }

        });

        ((EditText) getCachedView(R.id.edit_lastname)).addTextChangedListener(new TextWatcher() {

            /** Limits the length to 50 characters */

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tempEmailAddress = String.valueOf(s);
                // Same trimming as the first-name watcher, with the last-name message.
                if (tempEmailAddress.length() > 50) {
                    ((EditText) getCachedView(R.id.edit_lastname)).setText(((EditText) getCachedView(R.id.edit_lastname)).getText().subSequence(0, ((EditText) getCachedView(R.id.edit_lastname)).getText().length() - 1).toString());
                    ((EditText) getCachedView(R.id.edit_lastname)).setSelection(((EditText) getCachedView(R.id.edit_lastname)).getText().length());
                    MessageUtils.showMessage(getApplicationContext(), getString(R.string.exceeded_50_limit_last_name));
                }
                if (!StringsKt.isBlank(tempEmailAddress)) {
                    ((EditText) getCachedView(R.id.edit_lastname)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_global_search_cancel, 0);
                } else {
                    ((EditText) getCachedView(R.id.edit_lastname)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                }
                ((EditText) getCachedView(R.id.edit_lastname)).setError(null);

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable untilTvEmail) {
            }

        });

        ((EditText) getCachedView(R.id.edit_firstname)).setText(userPreferences != null ? userPreferences.getFirstName() : null);
        ((EditText) getCachedView(R.id.edit_lastname)).setText(userPreferences != null ? userPreferences.getLastName() : null);
        ((EditText) getCachedView(R.id.edit_firstname)).setOnTouchListener(clearTextTouchListener);
        ((EditText) getCachedView(R.id.edit_lastname)).setOnTouchListener(clearTextTouchListener);
        ((ImageView) getCachedView(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes the screen without saving.
                finish();
            }
        });

        ((TextView) getCachedView(R.id.save_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstName = ((EditText) getCachedView(R.id.edit_firstname)).getText().toString();
                lastName = ((EditText) getCachedView(R.id.edit_lastname)).getText().toString();
                // Checks run in order and only the first failure is flagged, so a bad last name is
                // not reported until the first name passes. A name needs at least 2 characters:
                // "A" fails, "Al" passes. The first name must then be up to 50 ASCII letters or
                // digits with at least one letter and no spaces. The last-name pattern also allows
                // spaces, so "Van Dyk" passes as a last name but fails as a first name.
                if (firstName == null || firstName.length() <= 1) {
                    ((EditText) getCachedView(R.id.edit_firstname)).setError(getString(R.string.name_length_error));
                } else if (!Pattern.compile("^(?=.*[a-zA-Z])[a-zA-Z0-9]{1,50}$").matcher(firstName).matches()) {
                    ((EditText) getCachedView(R.id.edit_firstname)).setError(getString(R.string.error_first_name_characters));
                } else if (lastName == null || lastName.length() <= 1) {
                    ((EditText) getCachedView(R.id.edit_lastname)).setError(getString(R.string.name_length_error));
                } else if (!Pattern.compile("^(?=.*[a-zA-Z])[a-zA-Z0-9 ]{1,50}$").matcher(lastName).matches()) {
                    ((EditText) getCachedView(R.id.edit_lastname)).setError(getString(R.string.error_last_name_characters));
                } else {
                    // If the dialog fails to show, the error is only logged and the request still
                    // goes out.
                    try {
                        progressDialog = ProgressAnimDialog.show(EditDisplayNameActivity.this, getString(R.string.loading), true, null);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                    // The body sends the first name under "name" and the last name under "lname".
                    final JSONObject updateDisplayRequestObject = new JSONObject();
                    try {
                        updateDisplayRequestObject.put("name", firstName);
                        updateDisplayRequestObject.put("lname", lastName);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    // Connectivity is checked with the view model's context, not the activity.
                    Boolean isConnected = HelperUtility.isInternetConnected(viewModel.mContext);
                    if (isConnected) {
                        NetworkUtility networkUtility = NetworkUtility.getInstance(viewModel.mContext);
                        RequestBody body = RequestBody.create(updateDisplayRequestObject.toString(),
                                MediaType.parse("application/json; charset=utf-8"));
                        UpdateDisplayNameRequest request = new UpdateDisplayNameRequest(networkUtility, body);
                        // The request runs on an IO thread, and its result is delivered on the
                        // main thread to handlers that hold the view model. That is how the status
                        // observer below gets its value.
                        Single.fromCallable(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new DisplayNameSuccessHandler<>(viewModel), new DisplayNameErrorHandler<>(viewModel));
                    } else {
                        // Posting "failure" makes the observer hide the progress dialog, since any
                        // status other than "success" takes that branch.
                        viewModel.statusLiveData.postValue("failure");
                        Context context = viewModel.mContext;
                        MessageUtils.showAlert(context, context.getString(R.string.no_internet));
                    }
                    Activity activity = EditDisplayNameActivity.this;
                    // With no focused view there is no keyboard target, so the handler returns
                    // before hiding anything.
                    if (activity.getCurrentFocus() == null) {
                        new View(activity);
                        return;
                    }
                    View currentFocus = activity.getCurrentFocus();
                    if (currentFocus != null) {
                        KeyboardUtils.hideKeyboard(activity, currentFocus);
                    }
                }
            }
        });

        // Scoped to this activity, so the same view model instance survives configuration changes
        // while the activity lives.
        viewModel = new ViewModelProvider(this).get(EditDisplayNameViewModel.class);
        // Tied to this activity's lifecycle, so statuses are delivered only while it is started.
        viewModel.statusLiveData.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String status) {
                // A null status or any other string is treated as failure.
                if (status != null && status.equals("success")) {
                    userPreferences.setFirstName(firstName);
                    // The last name is written directly through the shared editor under
                    // "userLastName" and committed synchronously, while the first name goes
                    // through setFirstName.
                    UserPreferences.editor.putString("userLastName", lastName);
                    UserPreferences.editor.commit();
                    MutableLiveData<Boolean> thumbnailLiveData = DashboardTabsRefreshHolder.getInstance().thumbnailMutableLiveData;
                    // Signals, through the shared refresh holder, that profile display data
                    // changed.
                    thumbnailLiveData.setValue(Boolean.TRUE);
                    AnalyticsTracker.getInstance().trackEvent("Edit Profile", "Update Display Name", "success", "app_event", "/api/my_profile", "");
                    String displayName = firstName + " " + lastName;
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("eventName", "User Name");
                    eventMap.put("success", "success");
                    // The event's userId prefers the stored user id and falls back to the phone
                    // number; if both are empty the key is left out.
                    if (!TextUtils.isEmpty(userPreferences != null ? userPreferences.getUserId() : null)) {
                        String userId = userPreferences != null ? userPreferences.getUserId() : null;
                        eventMap.put("userId", userId != null ? userId : "");
                    } else if (!TextUtils.isEmpty(userPreferences != null ? userPreferences.getPhoneNumber() : null)) {
                        String userId = userPreferences != null ? userPreferences.getPhoneNumber() : null;
                        eventMap.put("userId", userId != null ? userId : "");
                    }
                    // The joined name is trimmed, so surrounding whitespace from either part is
                    // removed.
                    eventMap.put("display_username", StringsKt.trim(displayName).toString());
                    hideProgressDialog();
                    // The screen closes only on success; on failure the user stays and can retry.
                    finish();
                } else {
                    hideProgressDialog();
                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public final View.OnTouchListener clearTextTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            try {
                if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // On finger lift, a touch within the header_text_ultra_big dimension of the
                    // field's right edge counts as a tap on the cancel icon. It clears the field,
                    // which fires the watcher and removes the icon.
                    if (v != null && event.getRawX() >= ((EditText) v).getRight() - getResources().getDimension(R.dimen.header_text_ultra_big)) {
                        ((EditText) v).setText("");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false lets the EditText still handle the touch, so focus and cursor
            // placement work as usual.
            return false;
        }
    };

    /**
     * A null from findViewById is stored, but it reads as a miss next time, so a missing id is
     * searched for again on every call.
     */
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Can be called whether or not a dialog was shown; dismissal errors are logged rather than
     * thrown.
     */
    public final void hideProgressDialog() {
        try {
            if (progressDialog == null) {
                return;
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

}
