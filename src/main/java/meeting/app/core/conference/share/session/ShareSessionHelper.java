package meeting.app.core.conference.share.session;

/** Resumes the capture once the source has been measured again. */
public class ShareSessionHelper implements Runnable {
    private final ShareSessionListener session;

    public ShareSessionHelper(ShareSessionListener session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.paused = false;
    }
}
