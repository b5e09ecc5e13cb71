/*
 * Shows received and sent contact requests in two lists backed by a ContactsViewModel. onCreate
 * builds both RecyclerViews and their adapters before calling populateLists. That method seeds the
 * adapters from whatever the view model's LiveData currently hold, registers observers that keep
 * them current, and asks for a refresh. The sent adapter carries four lists: sent requests, local
 * directory contacts, user candidates and pending requests. Swipe-to-refresh goes through a
 * RefreshListener, and the back and cancel buttons both just go back.
 */
package org.galsavik.meet.contacts.view.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsavik.rilconferences.R;

import app.main.core.dashboard.ui.home.BaseDashboardActivity;
import meeting.app.core.contacts.view.activity.CancelObserver;
import meeting.app.core.contacts.view.activity.CandidatesComparator;
import meeting.app.core.contacts.view.activity.CandidatesObserver;
import meeting.app.core.contacts.view.activity.DirectoryComparator;
import meeting.app.core.contacts.view.activity.PendingComparator;
import meeting.app.core.contacts.view.activity.PendingObserver;
import meeting.app.core.contacts.view.activity.ReceivedComparator;
import meeting.app.core.contacts.view.activity.ReceivedObserver;
import meeting.app.core.contacts.view.activity.RefreshListener;
import meeting.app.core.contacts.view.activity.SentComparator;
import meeting.app.core.contacts.view.activity.SentObserver;
import meeting.app.core.contacts.view.adapter.ReceivedRequestsAdapter;
import meeting.app.core.contacts.view.adapter.SentRequestsAdapter;
import meeting.app.core.feature.view.adapter.contacts.listener.RequestActionListener;
import app.main.core.network.AnalyticsTracker;

import java.util.Collections;
import java.util.List;

import org.galsavik.meet.contacts.ContactsViewModel;

/**
 * Class for contact request operation.
 */
public class ContactRequestActivity extends BaseDashboardActivity implements RequestActionListener, View.OnClickListener {

	public final static int DEFAULT_FLAG = 0;
	public NestedScrollView scrollView;
	public RecyclerView receivedRequestsList, sentRequestsList;
	public ReceivedRequestsAdapter receivedAdapter;
	public SentRequestsAdapter sentAdapter;
	public Toolbar toolbar;
	public ContactsViewModel contactsViewModel;
	public LinearLayout noRequestLayout;
	public SwipeRefreshLayout swipeRefresh;
	/**
	 * Starts at DEFAULT_FLAG, which is 0; nothing in this class changes it.
	 */
	public int requestCount = DEFAULT_FLAG;

	@Override
	public @LayoutRes
	int getLayoutResId() {
		return R.layout.activity_contact_request;
	}

	@SuppressLint("SourceLockedOrientationActivity")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be obtained before populateLists runs, because that method reads its repository
		// straight away.
		contactsViewModel = new ViewModelProvider(this).get(ContactsViewModel.class);

		if (!getResources().getBoolean(R.bool.isTablet))
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Back navigation
		findViewById(R.id.back).setOnClickListener(this);

		// Cancel button
		findViewById(R.id.cancel_button).setOnClickListener(this);

		noRequestLayout = findViewById(R.id.ll_noRequestLayout);
		// The empty-state layout starts hidden; nothing in this class shows it.
		noRequestLayout.setVisibility(View.GONE);

		// Requests Received List
		receivedRequestsList = findViewById(R.id.recyclerView_receivedRequests);
		receivedRequestsList.setHasFixedSize(true);
		receivedRequestsList.setLayoutManager(new LinearLayoutManager(this));
		// The activity is passed in both argument positions; it also implements
		// RequestActionListener.
		receivedAdapter = new ReceivedRequestsAdapter(this, this);
		receivedRequestsList.setAdapter(receivedAdapter);

		scrollView = findViewById(R.id.nestedScrollView);
		swipeRefresh = findViewById(R.id.swipe_container);
		// Starts idle and enabled, so a user swipe is what triggers the RefreshListener.
		swipeRefresh.setRefreshing(false);
		swipeRefresh.setEnabled(true);

		// Requests Sent List
		sentRequestsList = findViewById(R.id.recyclerView_sentRequests);
		sentRequestsList.setHasFixedSize(true);
		sentRequestsList.setLayoutManager(new LinearLayoutManager(this));
		sentAdapter = new SentRequestsAdapter(this);
		sentRequestsList.setAdapter(sentAdapter);

		// Populating both lists
		populateLists();

		// Refresh viewer for the request list
		swipeRefresh.setOnRefreshListener(new RefreshListener(this));

		AnalyticsTracker.getInstance().trackScreen("Contact Request");
	}

	/**
	 * Each list is sorted in place with its own comparator and assigned only when its LiveData
	 * already holds a value. A null value leaves the adapter's field as it was. Collections.sort
	 * reorders the very list object that the LiveData holds.
	 */
	public final void populateLists() {
		List receivedContactRequestList = contactsViewModel.repository.getReceivedRequests().getValue();
		List sentRequests = contactsViewModel.repository.getSentRequests().getValue();
		// Directory contacts come from the view model itself rather than its repository, and,
		// unlike the other lists, no observer is registered for them here.
		List contacts = contactsViewModel.getLocalSyncContacts().getValue();
		List userCandidateResponses = contactsViewModel.repository.getUserCandidates().getValue();
		List pendingRequests = contactsViewModel.repository.getPendingRequests().getValue();

		if (receivedContactRequestList != null) {
			Collections.sort(receivedContactRequestList, ReceivedComparator.INSTANCE);
			receivedAdapter.receivedRequests = receivedContactRequestList;
			receivedAdapter.notifyDataSetChanged();
		}

		if (sentRequests != null) {
			Collections.sort(sentRequests, SentComparator.INSTANCE);
			sentAdapter.sentRequests = sentRequests;
			sentAdapter.notifyDataSetChanged();
		}

		if (contacts != null) {
			Collections.sort(contacts, DirectoryComparator.INSTANCE);
			sentAdapter.directoryContacts = contacts;
			sentAdapter.notifyDataSetChanged();
		}

		if (userCandidateResponses != null) {
			Collections.sort(userCandidateResponses, CandidatesComparator.INSTANCE);
			sentAdapter.candidates = userCandidateResponses;
			sentAdapter.notifyDataSetChanged();
		}

		if (pendingRequests != null) {
			Collections.sort(pendingRequests, PendingComparator.INSTANCE);
			sentAdapter.pendingRequests = pendingRequests;
			sentAdapter.notifyDataSetChanged();
		}

		// Observers are attached after the initial seeding. LiveData hands its current value to
		// each new active observer, so these observers can receive the same lists again.
		contactsViewModel.repository.getReceivedRequests().observe(this, new ReceivedObserver(ContactRequestActivity.this));
		contactsViewModel.repository.getSentRequests().observe(this, new SentObserver(ContactRequestActivity.this));
		contactsViewModel.repository.getUserCandidates().observe(this, new CandidatesObserver(ContactRequestActivity.this));
		contactsViewModel.repository.getPendingRequests().observe(this, new PendingObserver(ContactRequestActivity.this));
		// A refresh is requested once per call, after the four request observers are attached; the
		// cancel-response observer is attached after it.
		contactsViewModel.refreshContactRequests();
		contactsViewModel.repository.getCancelResponse().observe(this, new CancelObserver(ContactRequestActivity.this));
	}

	@Override
	public void onClick(View v) {
		// Both ids do the same thing.
		if (v.getId() == R.id.back || v.getId() == R.id.cancel_button) {
			onBackPressed();
		}
	}

}
