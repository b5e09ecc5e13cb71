/*
 * run only sets session.paused, a plain field, so it should run on the thread that reads the flag.
 */
package meeting.app.core.conference.share.session;

/** Pauses the capture while the source is measured again. */
public class PauseCaptureTask implements Runnable {
    private final ShareSession session;

    public PauseCaptureTask(ShareSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.paused = true;
    }
}
