/*
 * Forwards archive progress to the owning upload log, capping values above 100, and asks the
 * caller to continue until the log is cancelled.
 */
package app.remote;

import com.evsavex.goodcomlib.utils.ZipUtil;

public class ClampedProgressListener implements ZipUtil.OnProgressListener {

    public final UploadLog owner;

    public ClampedProgressListener(UploadLog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onProgress(int value) {
        int clamped = value;
        if (clamped > 100) {
            clamped = 100;
        }
        owner.report(true, clamped, null);
        return !owner.cancelled;
    }
}
