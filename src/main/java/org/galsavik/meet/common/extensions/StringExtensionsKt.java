/*
 * String helpers for meeting screens: spelling digits and passwords out as words, reading day,
 * month and year from two date text formats, counting minutes until a timestamp, testing user-id
 * prefixes, filtering meeting-id characters, checking for blank text and stripping repeated
 * prefixes or suffixes. The date getters parse with one format and re-format through
 * DateTimeUtility's formatters. They rethrow parse failures unchecked through sneakyThrow and use
 * the current date when parsing yields null. Every method works only on its arguments and keeps no
 * state of its own.
 */
package org.galsavik.meet.common.extensions;

import androidx.core.text.HtmlCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.galsavik.meet.common.utilities.DateTimeUtility;
import org.galsavik.meet.language.LocaleManager;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class StringExtensionsKt {
    /**
     * Null counts as containing the id, so missing text gives true; otherwise the substring test
     * is case-sensitive, so "meetingid=5" gives false.
     */
    public static final boolean containsMeetingId(@Nullable String text) {
        if (text != null) {
            return StringsKt.contains(text, "meetingId", false);
        }
        return true;
    }

    @NotNull
    public static final String convertDigitsToSpokenWords(@NotNull String digits) {
        Intrinsics.checkNotNullParameter(digits, "digits");
        StringBuilder sb = new StringBuilder();
        char[] charArray = digits.toCharArray();
        Intrinsics.checkNotNullExpressionValue(charArray, "toCharArray(...)");
        for (char c : charArray) {
            // Each digit maps to its word plus a space, and any other character adds nothing, so
            // "40a1" builds "four zero one " before the trim.
            sb.append(c == '0' ? "zero " : c == '1' ? "one " : c == '2' ? "two " : c == '3' ? "three " : c == '4' ? "four " : c == '5' ? "five " : c == '6' ? "six " : c == '7' ? "seven " : c == '8' ? "eight " : c == '9' ? "nine " : "");
        }
        String words = sb.toString();
        Intrinsics.checkNotNullExpressionValue(words, "toString(...)");
        // Trimming drops the space left after the last word, and input with no digits gives an
        // empty result.
        return StringsKt.trim(words).toString();
    }

    @NotNull
    public static final String formatPassword(@NotNull String password) {
        Intrinsics.checkNotNullParameter(password, "password");
        StringBuilder sb = new StringBuilder();
        int length = password.length();
        int i = 0;
        // Letters get a case word, digits get a following space, and other characters are appended
        // bare, so "aB3!" becomes "small a Capital B 3 !" while "!!" stays "!!".
        while (i < length) {
            char c = password.charAt(i);
            if (Character.isUpperCase(c)) {
                sb.append("Capital " + c + " ");
            } else if (Character.isLowerCase(c)) {
                sb.append("small " + c + " ");
            } else if (Character.isDigit(c)) {
                sb.append(c + " ");
            } else {
                sb.append(c);
            }
            i++;
        }
        String spelled = sb.toString();
        Intrinsics.checkNotNullExpressionValue(spelled, "toString(...)");
        return StringsKt.trim(spelled).toString();
    }

    @NotNull
    public static final String getDayFromDate(@NotNull String date) {
        Intrinsics.checkNotNullParameter(date, "<this>");
        Date parsedDate;
        try {
            // The pattern is read in the current app locale, so day and month names in the text
            // must be in that locale's language or parsing fails.
            parsedDate = new SimpleDateFormat("EEE dd MMM, yyyy", LocaleManager.getCurrentLocale()).parse(date);
        } catch (ParseException e) {
            // sneakyThrow never returns; the throw keyword lets the compiler treat parsedDate as
            // assigned, and the ParseException escapes without being declared.
            throw sneakyThrow(e);
        }
        if (parsedDate == null) {
            parsedDate = new Date();
        }
        // The output shape comes from DateTimeUtility's day formatter, not from the input pattern.
        String day = DateTimeUtility.INSTANCE.getDAY_ENG_SDF().format(parsedDate);
        Intrinsics.checkNotNullExpressionValue(day, "format(...)");
        return day;
    }

    @NotNull
    public static final String getDayFromEndDate(@NotNull String date) {
        Intrinsics.checkNotNullParameter(date, "<this>");
        DateTimeUtility dateTimeUtility = DateTimeUtility.INSTANCE;
        Date parsedDate;
        try {
            // Unlike getDayFromDate, the input is read with DateTimeUtility's meeting date
            // formatter, so the two methods accept different text.
            parsedDate = dateTimeUtility.getMEETING_DATE_ENG_SDF().parse(date);
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
        if (parsedDate == null) {
            parsedDate = new Date();
        }
        String day = dateTimeUtility.getDAY_ENG_SDF().format(parsedDate);
        Intrinsics.checkNotNullExpressionValue(day, "format(...)");
        return day;
    }

    @NotNull
    public static final String getMonthFromDate(@NotNull String date) {
        Intrinsics.checkNotNullParameter(date, "<this>");
        Date parsedDate;
        try {
            parsedDate = new SimpleDateFormat("EEE dd MMM, yyyy", LocaleManager.getCurrentLocale()).parse(date);
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
        if (parsedDate == null) {
            parsedDate = new Date();
        }
        // The parse is the same as getDayFromDate's; only the output formatter differs.
        String month = DateTimeUtility.INSTANCE.getMONTH_ENG_SDF().format(parsedDate);
        Intrinsics.checkNotNullExpressionValue(month, "format(...)");
        return month;
    }

    @NotNull
    public static final String getMonthFromEndDate(@NotNull String date) {
        Intrinsics.checkNotNullParameter(date, "<this>");
        DateTimeUtility dateTimeUtility = DateTimeUtility.INSTANCE;
        Date parsedDate;
        try {
            parsedDate = dateTimeUtility.getMEETING_DATE_ENG_SDF().parse(date);
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
        if (parsedDate == null) {
            parsedDate = new Date();
        }
        String month = dateTimeUtility.getMONTH_ENG_SDF().format(parsedDate);
        Intrinsics.checkNotNullExpressionValue(month, "format(...)");
        return month;
    }

    /**
     * Returns whole minutes from now until time, positive for the future and negative for the
     * past; integer division truncates toward zero, so 90 seconds ahead gives 1 and 90 seconds
     * behind gives -1.
     */
    public static final int getTimeDifferenceFromNow(@NotNull String time) throws ParseException {
        Intrinsics.checkNotNullParameter(time, "<this>");
        TimeZone timeZone = TimeZone.getTimeZone("IST+05:30");
        // The quoted Z is a literal, so the text is read in the zone set on the formatter, and
        // parse failures surface as the declared ParseException.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", LocaleManager.getCurrentLocale());
        simpleDateFormat.setTimeZone(timeZone);
        Calendar now = Calendar.getInstance(timeZone);
        Date parsedTime = simpleDateFormat.parse(time);
        if (parsedTime == null) {
            parsedTime = now.getTime();
        }
        return (int) (((parsedTime.getTime() - now.getTime().getTime()) / 1000) / 60);
    }

    @NotNull
    public static final String getYearFromDate(@NotNull String date) {
        Intrinsics.checkNotNullParameter(date, "<this>");
        Date parsedDate;
        try {
            parsedDate = new SimpleDateFormat("EEE dd MMM, yyyy", LocaleManager.getCurrentLocale()).parse(date);
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
        if (parsedDate == null) {
            parsedDate = new Date();
        }
        String year = DateTimeUtility.INSTANCE.getYEAR_ENG_SDF().format(parsedDate);
        Intrinsics.checkNotNullExpressionValue(year, "format(...)");
        return year;
    }

    @NotNull
    public static final String getYearFromEndDate(@NotNull String date) {
        Intrinsics.checkNotNullParameter(date, "<this>");
        DateTimeUtility dateTimeUtility = DateTimeUtility.INSTANCE;
        Date parsedDate;
        try {
            parsedDate = dateTimeUtility.getMEETING_DATE_ENG_SDF().parse(date);
        } catch (ParseException e) {
            throw sneakyThrow(e);
        }
        if (parsedDate == null) {
            parsedDate = new Date();
        }
        String year = dateTimeUtility.getYEAR_ENG_SDF().format(parsedDate);
        Intrinsics.checkNotNullExpressionValue(year, "format(...)");
        return year;
    }

    public static final boolean isGuestUser(@NotNull String userId) {
        Intrinsics.checkNotNullParameter(userId, "<this>");
        // Both prefix tests are case-sensitive, so "GU-1" is not a guest id, and a "gu-" id fails
        // the "u-" test below because it starts with "g".
        return StringsKt.startsWith(userId, "gu-", false);
    }

    public static final boolean isJioMeetUser(@NotNull String userId) {
        Intrinsics.checkNotNullParameter(userId, "<this>");
        return StringsKt.startsWith(userId, "u-", false);
    }

    public static final boolean isMeetingIdContainsRestrictedChars(@NotNull String meetingId) {
        Intrinsics.checkNotNullParameter(meetingId, "<this>");
        if (Pattern.compile("[i0oOlI]").matcher(meetingId).find()) {
            return true;
        }
        return false;
    }

    public static final boolean isNameLengthValid(@NotNull String name) {
        Intrinsics.checkNotNullParameter(name, "<this>");
        // Length is counted after trimming edge whitespace, so at least two characters must
        // remain: " a " is rejected and "ab" passes.
        String trimmed = StringsKt.trim(name).toString();
        return trimmed.length() > 1 || trimmed.length() > 1;
    }

    public static final boolean isNotValidOrEmpty(@Nullable String text) {
        // Exact negation of isValidAndNotEmpty, so null and blank text give true.
        if (!isValidAndNotEmpty(text)) {
            return true;
        }
        return false;
    }

    public static final boolean isValidAndNotEmpty(@Nullable String text) {
        // Null, empty and whitespace-only text all give false, since "  " trims to length zero.
        if (text != null && StringsKt.trim(text).toString().length() != 0) {
            return StringsKt.trim(text).toString().length() > 0;
        }
        return false;
    }

    public static final boolean isVideoOrAudio(@NotNull String mimeType) {
        Intrinsics.checkNotNullParameter(mimeType, "<this>");
        // Case-sensitive substring test, so "video/mp4" passes but "Video/mp4" does not.
        if (StringsKt.contains(mimeType, "video", false) || StringsKt.contains(mimeType, "audio", false)) {
            return true;
        }
        return false;
    }

    @NotNull
    public static final String parseHtml(@NotNull String html) {
        Intrinsics.checkNotNullParameter(html, "<this>");
        // Flag 0 selects legacy mode; tags are stripped and entities decoded into plain text.
        String text = HtmlCompat.fromHtml(html, 0).toString();
        Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
        return text;
    }

    @NotNull
    public static final String removeAllStart(@NotNull String str, @NotNull String remove) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        Intrinsics.checkNotNullParameter(remove, "remove");
        // An empty remove must return early, because every string starts with it and the recursion
        // below would never shrink str.
        if (str.length() == 0 || remove.length() == 0) {
            return str;
        }
        if (StringsKt.startsWith(str, remove, false)) {
            str = str.substring(remove.length());
            Intrinsics.checkNotNullExpressionValue(str, "substring(...)");
            // The recursion strips every leading copy, so "ababx" with "ab" becomes "abx" and then
            // "x".
            return StringsKt.startsWith(str, remove, false) ? removeAllStart(str, remove) : str;
        }
        return str;
    }

    @NotNull
    public static final String removeAllSuffix(@NotNull String str, @NotNull String remove) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        Intrinsics.checkNotNullParameter(remove, "remove");
        // This is the same empty guard as in removeAllStart, kept for the same reason.
        if (str.length() == 0 || remove.length() == 0) {
            return str;
        }
        if (StringsKt.endsWith(str, remove, false)) {
            str = str.substring(0, str.length() - remove.length());
            Intrinsics.checkNotNullExpressionValue(str, "substring(...)");
            // For example, "xabab" with "ab" becomes "xab" and then "x".
            return StringsKt.endsWith(str, remove, false) ? removeAllSuffix(str, remove) : str;
        }
        return str;
    }

    @NotNull
    public static final String removeCaseId(@Nullable String text, @Nullable String caseId) {
        // Null text gives an empty string, and empty text or a missing or empty caseId leaves text
        // unchanged.
        if (text == null || text.length() == 0 || caseId == null || caseId.length() == 0) {
            return text == null ? "" : text;
        } else if (!isValidAndNotEmpty(caseId) || !StringsKt.startsWith(text, caseId, false)) {
            return text;
        } else {
            // Only caseId followed by " -" is removed before the edges are trimmed, so "C7 - Hi"
            // with "C7" gives "Hi", while "C7Hi" stays "C7Hi".
            return StringsKt.trim(StringsKt.removePrefix(text, caseId + " -")).toString();
        }
    }

    @NotNull
    public static final String removeRestrictedCharsInMeetingId(@NotNull String meetingId) {
        Intrinsics.checkNotNullParameter(meetingId, "<this>");
        // Deletes every character that isMeetingIdContainsRestrictedChars flags, so "a0bIc"
        // becomes "abc".
        String cleaned = Pattern.compile("[i0oOlI]").matcher(meetingId).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(cleaned, "replaceAll(...)");
        return cleaned;
    }

    @NotNull
    public static final String replaceAllWhiteSpaces(@NotNull String text) {
        Intrinsics.checkNotNullParameter(text, "<this>");
        // In Java regex \s already covers space, tab, newline and the other ASCII whitespace, so
        // all of them are removed anywhere in the text: "a b\tc" gives "abc".
        String compacted = Pattern.compile("[\\n\\t\\s ]").matcher(text).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(compacted, "replaceAll(...)");
        return compacted;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic casts are erased, so no ClassCastException occurs; callers infer T as
        // RuntimeException, which bypasses the checked-exception rule.
        throw (T) thrown;
    }
}
