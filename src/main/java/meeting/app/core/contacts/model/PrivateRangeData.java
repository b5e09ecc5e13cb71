/*
 * Nothing here assigns ranges, so getRanges returns null until it is set, and it hands out the
 * list itself.
 */
package meeting.app.core.contacts.model;

import java.util.List;

/** The private address ranges, each as its first and last address, that a dial-out may not reach. */
public class PrivateRangeData {
    private List<List<String>> ranges;

    public List<List<String>> getRanges() {
        return ranges;
    }
}
