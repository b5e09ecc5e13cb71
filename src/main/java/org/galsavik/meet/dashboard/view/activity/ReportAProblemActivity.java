/*
 * Runs a two-step screen for reporting a problem. In step one, picking a feature rebuilds the
 * problem-type list that both adapters share and enables Next. In step two, the user writes a
 * description and chooses a time. Next becomes Send, and it stays disabled until the description
 * is non-empty and the chosen time is in the past. Sending builds a JSON body from the selections,
 * the description and the date text kept in dateTimeBuffer, then posts it through NetworkUtility
 * on an io thread; ReportProblemObserver receives the result on the main thread.
 */
package org.galsavik.meet.dashboard.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.base.dashboard.view.report.ReportProblemObserver;
import app.core.base.dashboard.view.report.adapter.FeatureListAdapter;
import app.core.base.dashboard.view.report.adapter.ProblemListAdapter;
import app.core.base.dashboard.view.report.listener.item.OnProblemItemClickListener;
import app.core.base.picker.view.fragment.DatePickerFragment;
import app.core.base.ui.dialog.ProgressDialogHelper;
import app.core.features.auth.ui.activity.AppBaseActivity;
import app.main.core.common.utils.UserPreferences;
import app.main.core.dashboard.view.activity.interfaces.listener.OnAboutItemClickListener;
import app.main.core.network.NetworkUtility;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.galsavik.meet.common.utilities.HelperUtility;

import com.galsavik.rilconferences.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc - Screen for reporting a problem: the user picks a feature and a problem type,
 * then describes the problem and sends it.
 */
public final class ReportAProblemActivity extends AppBaseActivity implements View.OnClickListener, OnAboutItemClickListener, OnProblemItemClickListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Component of this class
     */
    public ConstraintLayout firstReportLayout;
    /**
     * onClick on Next checks which of the two report layouts is visible to decide whether to
     * advance to the second step or to send.
     */
    public ConstraintLayout secondReportLayout;
    public TextView dateView;
    public SwitchCompat turnOffTicketSwitch;
    public SwitchCompat turnOffLogSwitch;
    public RelativeLayout turnOffTicketLayout;
    public RelativeLayout ticketIdLayout;
    public RelativeLayout timeLayout;
    public RelativeLayout logLayout;
    public EditText ticketIdInput;
    public TextView backButton;
    public TextView nextButton;
    public RecyclerView featureRecycler, problemListView;

    public EditText problemDescriptionInput;
    /**
     * Stays null until onRowClicked stores the tapped feature; its text picks which problem types
     * are offered.
     */
    public String selectedFeature;
    /**
     * Cleared to null when the feature changes and set by onProblemTypeSelected; it is sent as
     * problemType.
     */
    public String selectedProblemType;
    public View ticketIdDivider;

    /**
     * The onCreate moment formatted as yyyy-MM-dd HH:mm; the date picker receives it as both its
     * default and its selected date.
     */
    public String currentDateTime;

    public FeatureListAdapter featureAdapter;
    public ProblemListAdapter problemAdapter;

    /**
     * Stays false until appendTime judges a chosen time not to be in the past.
     */
    public boolean timeInvalid;

    public final String logTag = "ReportAProblemActivity";

    /**
     * Backs featureAdapter and is filled once in onCreate, so row positions map to Meeting, Chat
     * and Others in that order.
     */
    public final List<String> featureItems = new ArrayList<>();
    /**
     * The same list instance is handed to problemAdapter, so it is cleared and refilled in place;
     * replacing the object would leave the adapter showing stale rows.
     */
    public List<String> problemTypes = new ArrayList<>();
    /**
     * Starts as the onCreate time in the dd/MM/yyyy, hh:mm a form; appendTime adds ", " and a time
     * to it, and the send path parses it with that same pattern.
     */
    public StringBuffer dateTimeBuffer = new StringBuffer();
    /**
     * Starts true, so the description must be typed before the second step can be sent.
     */
    public boolean descriptionEmpty = true;

    /**
     * Ths is used for  to check which item is selected and reflect changes on the
     * basis of that selection.
     */
    @Override
    public void onRowClicked(int position) {
        // A problem type chosen under another feature is dropped, with its mark.
        if (!featureItems.get(position).equals(selectedFeature)) {
            selectedProblemType = null;
            problemAdapter.setSelected(RecyclerView.NO_POSITION);
        }
        // The feature is stored before the list is rebuilt because the rebuild branches on it, and
        // the adapter refresh lets the row highlight follow the new choice.
        selectedFeature = featureItems.get(position);
        if (featureAdapter != null) {
            featureAdapter.notifyDataSetChanged();
        } else {
            throw new NullPointerException();
        }
        // Cleared in place because the adapter holds this same list.
        problemTypes.clear();
        // Each feature maps to a fixed set of types; for example, Chat yields Message, Contacts
        // and Others. A string that matches none of the three features leaves the list empty.
        if (selectedFeature.equals(getString(R.string.meeting))) {
            problemTypes.add(getString(R.string.audio_quality));
            problemTypes.add(getString(R.string.video_quality));
            problemTypes.add(getString(R.string.screen_sharing));
            problemTypes.add(getString(R.string.join_meeting));
            problemTypes.add(getString(R.string.others));
        } else if (selectedFeature.equals(getString(R.string.chat))) {
            problemTypes.add(getString(R.string.message));
            problemTypes.add(getString(R.string.contacts));
            problemTypes.add(getString(R.string.others));
        } else if (selectedFeature.equals(getString(R.string.others))) {
            problemTypes.add(getString(R.string.others));
        }
        if (problemAdapter != null) {
            problemAdapter.notifyDataSetChanged();
        } else {
            throw new NullPointerException();
        }
        // Next is enabled as soon as any feature is tapped, whether or not a problem type is
        // chosen; updateNextButton is not consulted here.
        if (nextButton != null) {
            nextButton.setAlpha(1.0f);
            nextButton.setEnabled(true);
            nextButton.setClickable(true);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * @description -This is used for read layout and initialise it's component
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        new UserPreferences(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH);
        sdf.format(date);

        featureRecycler = findViewById(R.id.featureRecyclerView);
        problemListView = findViewById(R.id.rvProblemList);

        // The adapter is created over the still-empty list, so the notify after the three items
        // are added is what makes the rows appear.
        featureAdapter = new FeatureListAdapter(this, featureItems);
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
        featureRecycler.setLayoutManager(recyclerViewLayoutManager);
        featureRecycler.setAdapter(featureAdapter);

        featureItems.add(getString(R.string.meeting));
        featureItems.add(getString(R.string.chat));
        featureItems.add(getString(R.string.others));

        if (featureAdapter != null) {
            featureAdapter.notifyDataSetChanged();
        } else {
            throw new NullPointerException();
        }

        // The problem list stays empty until a feature is tapped and onRowClicked fills it.
        problemAdapter = new ProblemListAdapter(this, problemTypes);
        LinearLayoutManager rvProblemListLayoutManager = new LinearLayoutManager(this);
        problemListView.setLayoutManager(rvProblemListLayoutManager);
        problemListView.setAdapter(problemAdapter);

        // Each clickable view is looked up and wired here; a view missing from the layout throws
        // at once instead of failing on the first tap.
        this.backButton = findViewById(R.id.tv_back);
        if(this.backButton != null){
            this.backButton.setOnClickListener(this);
        }else {
            throw new NullPointerException();
        }

        this.nextButton = findViewById(R.id.tv_next);
        if(this.nextButton != null){
            this.nextButton.setOnClickListener(this);
        }else {
            throw new NullPointerException();
        }

        firstReportLayout = findViewById(R.id.reportLayout1);
        secondReportLayout = findViewById(R.id.reportLayout2);

        this.dateView = findViewById(R.id.textView_Date);
        if(this.dateView != null){
            this.dateView.setOnClickListener(this);
        }else {
            throw new NullPointerException();
        }
        ImageView checkBoxImage = findViewById(R.id.selected_item);
        problemDescriptionInput = findViewById(R.id.problem_description);

        turnOffTicketLayout = findViewById(R.id.turnOffTicketLayout);
        turnOffTicketSwitch = findViewById(R.id.turnOffTicketSwitch);
        turnOffLogSwitch = findViewById(R.id.turnOffLogSwitch);
        ticketIdDivider = findViewById(R.id.ticketIdDivider);
        ticketIdLayout = findViewById(R.id.inputTicketIdLayout);
        ticketIdInput = findViewById(R.id.etTicketID);
        timeLayout = findViewById(R.id.timeLayout);
        logLayout = findViewById(R.id.logLayout);
        if(turnOffTicketLayout != null){
            turnOffTicketLayout.setOnClickListener(this);
        }else{
            throw new NullPointerException();
        }
       if( timeLayout != null){
           timeLayout.setOnClickListener(this);
       }else{
           throw new NullPointerException();
       }
        if(logLayout != null){
            logLayout.setOnClickListener(this);
        }else{
            throw new NullPointerException();
        }

        // The watcher keeps descriptionEmpty current and re-evaluates Next on every edit,
        // combining it with the time check that appendTime last set.
        problemDescriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Null counts as empty, so Next stays disabled until at least one character is
                // typed.
                descriptionEmpty = s == null || s.length() == 0;
                updateNextButton(timeInvalid, descriptionEmpty);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        if(turnOffTicketSwitch != null){
            turnOffTicketSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            });
        }


      // Toggling the log switch makes the options menu rebuild.
      if(turnOffLogSwitch != null){
          turnOffLogSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
              invalidateOptionsMenu();
          });

      }

        // One Calendar moment is formatted three ways: for the picker, for display and for the
        // stored buffer. For a time of 14:07, the display gets 02:07pm and the buffer gets 02:07
        // PM.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat serverDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        currentDateTime = serverDateFormatter.format(c.getTime());

        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMM', 'hh:mma",
                Locale.ENGLISH);

        SimpleDateFormat problemDateFormatter = new SimpleDateFormat("dd/MM/yyyy, hh:mm a",
                Locale.ENGLISH);

        String formattedDate = dateFormatter.format(c.getTime());
        dateTimeBuffer.append(problemDateFormatter.format(c.getTime()));
        // Only the displayed text is lowercased; the buffer keeps AM/PM so that the a field of its
        // pattern can parse it back.
        formattedDate = formattedDate.replace("AM", "am").replace("PM", "pm");
        dateView.setText(formattedDate);
    }

    /**
     * @description method used for inflating layout
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_report_a_problem;
    }

    /**
     * Enables the next button only when the chosen time is valid and the description is not empty.
     */
    public final void updateNextButton(boolean timeInvalid, boolean empty) {
        // For example, with a valid time but an empty description, Next is dimmed to 0.5 alpha and
        // made unclickable.
        if (!timeInvalid && !empty) {
            nextButton.setAlpha(1.0f);
            nextButton.setEnabled(true);
            nextButton.setClickable(true);
        } else {
            nextButton.setAlpha(0.5f);
            nextButton.setEnabled(false);
            nextButton.setClickable(false);
        }
    }

    /**
     * Handles clicks on the back and next buttons, the ticket and log rows
     * and the date and time fields.
     */
    @Override
    public void onClick(View view) {

        // A null view has no id to switch on, so the click is ignored.
        if (view == null) {
            return;
        }

        switch (view.getId()) {

            case R.id.tv_back:
                onBackPressed();
                break;

            case R.id.tv_next:

                // Moving to step two relabels Next as Send and disables it until the description
                // watcher or appendTime re-enables it.
                if ((firstReportLayout.getVisibility() == View.VISIBLE)) {
                    firstReportLayout.setVisibility(View.GONE);
                    secondReportLayout.setVisibility(View.VISIBLE);
                    nextButton.setText(getString(R.string.send));
                    nextButton.setAlpha(0.5f);
                    nextButton.setEnabled(false);
                    nextButton.setClickable(false);
                } else if (secondReportLayout.getVisibility() == View.VISIBLE) {
                    // The progress dialog is shown before the request is built; nothing in this
                    // method dismisses it.
                    ProgressDialogHelper.showProgressDialog(this, "");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("feature", selectedFeature);
                        json.put("problemType", selectedProblemType);
                        json.put("problemDescription", problemDescriptionInput.getText().toString());

                        SimpleDateFormat problemDateFormatter = new SimpleDateFormat("dd/MM/yyyy, hh:mm a",
                                Locale.ENGLISH);
                        Date date = null;
                        try {
                            // On a ParseException, the stack trace is printed and date stays null
                            // when it is handed to formatDate.
                            date = problemDateFormatter.parse(dateTimeBuffer.toString());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String formattedDate = HelperUtility.formatDate(date);
                        json.put("problemOccurredOn", formattedDate);
                        // An absent or empty ticket id is sent as an empty string, so the key is
                        // always present.
                        json.put("ticketId", ticketIdInput.getText() == null || ticketIdInput.getText().length() == 0 ? "" : ticketIdInput.getText().toString());
                        json.put("fileId", "");
                        json.put("silent", false);
                        // The request runs on the io scheduler and its result is observed on the
                        // main thread, so ReportProblemObserver runs on the UI thread.
                        NetworkUtility.getInstance(this).reportProblem(json)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ReportProblemObserver(this));
                    } catch (JSONException jsonError) {
                        // A JSONException is rethrown unchecked.
                        throw new RuntimeException(jsonError);
                    }

                }
                break;

            // Both the time row and the date text open the same picker.
            case R.id.timeLayout:
            case R.id.textView_Date:
                // startDate always ends up equal to startingTime, so the picker's default and
                // selected dates are identical.
                String startingTime = currentDateTime;
                if (startingTime == null) {
                    throw new NullPointerException();
                }

                String startDate;

                if (startingTime != null) {
                    startDate = startingTime;
                } else {
                    throw new NullPointerException();
                }
                DatePickerFragment fragment = new DatePickerFragment();
                Bundle bundle = new Bundle();
                // The picker is shown under the tag date_picker with type 2 and the onCreate
                // timestamp in its arguments.
                bundle.putInt("type", 2);
                bundle.putString("defaultDate", startingTime);
                bundle.putString("selectedDate", startDate);
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "date_picker");
                break;

            // Tapping the row toggles the switch, which fires the switch listener set in onCreate
            // just as a direct tap would.
            case R.id.logLayout:
                if (turnOffLogSwitch != null) {
                    turnOffLogSwitch.setChecked(!turnOffLogSwitch.isChecked());
                } else {
                    throw new NullPointerException();
                }
                break;

            // The ticket switch's listener is empty, so this toggle changes only the switch state.
            case R.id.turnOffTicketLayout:
                if (turnOffTicketSwitch != null) {
                    turnOffTicketSwitch.setChecked(!turnOffTicketSwitch.isChecked());
                } else {
                    throw new NullPointerException();
                }
                break;
        }
    }

    /**
     * Stores the tapped type, refreshes the list so its highlight follows, and reveals the
     * description input for step two.
     */
    @Override
    public void onProblemTypeSelected(int position) {
        // position indexes problemTypes as last rebuilt in onRowClicked.
        selectedProblemType = problemTypes.get(position);
        if (problemAdapter != null) {
            problemAdapter.notifyDataSetChanged();
        } else {
            throw new NullPointerException();
        }
        if (problemDescriptionInput != null) {
            problemDescriptionInput.setVisibility(View.VISIBLE);
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Appends the chosen time to the stored date; a time that is not in the past
     * is marked red and blocks the next button.
     */
    public final void appendTime(String selectedTime) {
        // The buffer is extended, not replaced, so whatever it already holds stays ahead of the
        // new ", time" text when it is parsed below.
        dateTimeBuffer.append(", ").append(selectedTime);
        SimpleDateFormat problemDateFormatter = new SimpleDateFormat("dd/MM/yyyy, hh:mm a",
                Locale.ENGLISH);
        boolean dateInPast;
        try {
            Date date = problemDateFormatter.parse(dateTimeBuffer.toString());
            // The time counts as past only when the current clock is strictly later; a parse
            // failure sets dateInPast to false, which marks the time invalid.
            dateInPast = System.currentTimeMillis() > date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            dateInPast = false;
        }
        // A time that is not in the past turns the date text red and sets timeInvalid, which
        // disables Next; otherwise the other color is restored and Next depends on the description
        // alone.
        if (!dateInPast) {
            dateView.setTextColor(ContextCompat.getColor(this, R.color.text_red_color));
            timeInvalid = true;
            updateNextButton(timeInvalid, descriptionEmpty);
        } else {
            dateView.setTextColor(ContextCompat.getColor(this, R.color.offline_icon_color));
            timeInvalid = false;
            updateNextButton(timeInvalid, descriptionEmpty);
        }
        // The displayed form is compacted: for example, 03:15 PM becomes 03:15pm and is appended
        // to the date text as ,03:15pm.
        selectedTime = selectedTime.replace("AM", "am").replace("PM", "pm");
        selectedTime = selectedTime.replace(" ", "");
        dateView.append("," + selectedTime);
    }
}
