package meeting.app.core.conference.share.session;

/** Pauses the capture while the source is measured again. */
public class ShareSessionAdapter implements Runnable {
    private final ShareSession session;

    public ShareSessionAdapter(ShareSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.paused = true;
    }
}
