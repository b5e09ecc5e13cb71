/*
 * Reformats a string into a fixed mask, keeping only its digits and placing them in order at the
 * mask's '#' positions.
 */
package app.meeting.core.common.util;

/** Lays typed digits into a mask such as "### ### ####", where '#' takes a digit. */
public class MeetingIdFormatter {
    public final String mask;

    public MeetingIdFormatter(String mask) {
        this.mask = mask;
    }

    public boolean isPlaceholder(char c) {
        return c == '#';
    }

    /** The digits of text in the mask's places, with the mask's other characters between them. */
    public String format(CharSequence text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits.append(text.charAt(i));
            }
        }
        StringBuilder formatted = new StringBuilder();
        int next = 0;
        // The loop stops as soon as the digits run out, so no trailing separator is added, and
        // digits beyond the mask's '#' count are dropped. With mask "### ### ####" and input
        // "12a34", the digits are "1234" and the result is "123 4".
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            formatted.append(isPlaceholder(mask.charAt(i)) ? digits.charAt(next++) : mask.charAt(i));
        }
        return formatted.toString();
    }
}
