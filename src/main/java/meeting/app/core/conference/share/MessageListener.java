package meeting.app.core.conference.share;

import meeting.app.core.conference.share.session.ShareSessionListener;

/** The screen share of the call: whether it has started, and its session. */
public class MessageListener {
    public boolean started;
    public ShareSessionListener session;
}
