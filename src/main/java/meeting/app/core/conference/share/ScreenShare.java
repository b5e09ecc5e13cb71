/*
 * Two plain public fields set by callers; nothing here ties started to session.
 */
package meeting.app.core.conference.share;

import meeting.app.core.conference.share.session.ShareSession;

/** The screen share of the call: whether it has started, and its session. */
public class ScreenShare {
    public boolean started;
    public ShareSession session;
}
