/*
 * Lists how often a planned meeting repeats. Each option pairs a numeric value, a string sent to
 * the API, a display string resource and a month count. Callers pick whichever field suits their
 * layer.
 */
package org.galsavik.meet.planmeeting.model;

import com.galsavik.rilconferences.R;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;


public enum RepeatMeetingFrequency {
    NEVER(0, "none", R.string.does_not_repeat, 0),
    DAILY(1, "daily", R.string.every_day, 3),
    WEEKLY(2, "weekly", R.string.every_week, 6),
    MONTHLY(3, "monthly", R.string.every_month, 12);

    /**
     * Built once from values() when the enum loads, and handed out unchanged by getEntries.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    @NotNull
    private final String apiValue;
    /**
     * The month count fixed per constant: NEVER 0, DAILY 3, WEEKLY 6, MONTHLY 12.
     */
    private final int defaultMonths;
    private final int stringResId;
    private final int value;

    @NotNull
    public static EnumEntries getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return this.value;
    }

    @NotNull
    public final String getApiValue() {
        return this.apiValue;
    }

    public final int getStringResId() {
        return this.stringResId;
    }

    public final int getDefaultMonths() {
        return this.defaultMonths;
    }

    RepeatMeetingFrequency(int value, String apiValue, int stringResId, int defaultMonths) {
        this.value = value;
        this.apiValue = apiValue;
        this.stringResId = stringResId;
        this.defaultMonths = defaultMonths;
    }
}
