/*
 * Lets the user type a remote identity and send a contact request for it. onCreate fixes phones to
 * portrait, records the screen for analytics, wires the toolbar and click listeners, and disables
 * submit. onClick then routes back, submit, clear and request-list taps. Submitting runs the
 * contact manager's sendRequest on an IO thread and hands the result to a
 * ContactRequestSentObserver on the main thread.
 */
package org.galsavik.meet.contacts.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.rilconferences.R;

import app.core.features.auth.ui.activity.AppBaseActivity;
import app.main.core.network.AnalyticsTracker;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import meeting.app.core.contacts.view.activity.ContactRequestSentObserver;
import meeting.app.core.contacts.view.activity.SearchBarClickListener;
import org.galsavik.meet.base.view.activity.MainApplication;

/**
 * Class for entering remote user's identity and requesting for the same contact.
 */
public class AddContactActivity extends AppBaseActivity implements View.OnClickListener {

	public ImageView clearSearchButton;
	public TextView inviteZoomButton, searchBar, submitButton;

	@Override
	public @LayoutRes
	int getLayoutId() {
		return R.layout.activity_add_contact;
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only non-tablet devices are fixed to portrait; tablets keep any orientation.
		if (!getResources().getBoolean(R.bool.isTablet))
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		AnalyticsTracker.getInstance().trackScreen("Add a Contact");
		setSupportActionBar(findViewById(R.id.toolbar));
		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		/*back button*/
		findViewById(R.id.iv_back).setOnClickListener(this);

		findViewById(R.id.request_contact_text).setOnClickListener(this);

		searchBar = findViewById(R.id.et_add_contact_searchbar);
		// Taps on the search bar go to their own listener, not to this activity's onClick.
		searchBar.setOnClickListener(new SearchBarClickListener(this));

		clearSearchButton = findViewById(R.id.search_contact_clear_text);
		clearSearchButton.setOnClickListener(this);

		// Add contact submit button
		submitButton = findViewById(R.id.search_add_contact_submit);
		// Submit starts disabled, and the clear action disables it again.
		submitButton.setEnabled(false);

		// Texts
		TextView findText = findViewById(R.id.find_text);
		TextView matchedText = findViewById(R.id.matched_text);
		TextView couldNotFindText = findViewById(R.id.could_not_find_text);

		// Lists
		RecyclerView recyclerView = findViewById(R.id.rv_add_contact);
		LinearLayout inviteZoomLayout = findViewById(R.id.invite_zoom);

		// Buttons
		inviteZoomButton = findViewById(R.id.button_invite_zoom);

		submitButton.setOnClickListener(this);
		inviteZoomButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			onBackPressed();
		} else if (v.getId() == R.id.search_add_contact_submit) {
			// The contact entered is asked to connect; the request then shows on the requests screen.
			String identity = searchBar.getText().toString().trim();
			// The identity is trimmed before sending, so " abc " is sent as "abc". sendRequest
			// runs inside fromCallable on Schedulers.io(), off the main thread, and the observer
			// receives the outcome on the main thread so it can touch views.
			Single.fromCallable(() -> MainApplication.instance.contactManager.sendRequest(identity))
					.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new ContactRequestSentObserver(this));
		} else if (v.getId() == R.id.search_contact_clear_text) {
			searchBar.setText("");
			submitButton.setEnabled(false);
		} else if (v.getId() == R.id.request_contact_text) {
			// Opens the screen that lists received and sent requests.
			startActivity(new Intent(this, ContactRequestActivity.class));
		}
	}


}
