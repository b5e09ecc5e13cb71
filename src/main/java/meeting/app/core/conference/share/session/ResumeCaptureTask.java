/*
 * run only clears session.paused; nothing synchronizes the field, so run it where the flag is
 * read.
 */
package meeting.app.core.conference.share.session;

/** Resumes the capture once the source has been measured again. */
public class ResumeCaptureTask implements Runnable {
    private final ShareSession session;

    public ResumeCaptureTask(ShareSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.paused = false;
    }
}
