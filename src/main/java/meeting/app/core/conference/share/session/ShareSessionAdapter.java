package meeting.app.core.conference.share.session;

/** Pauses the capture while the source is measured again. */
public class ShareSessionAdapter implements Runnable {
    private final ShareSessionListener session;

    public ShareSessionAdapter(ShareSessionListener session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.paused = true;
    }
}
