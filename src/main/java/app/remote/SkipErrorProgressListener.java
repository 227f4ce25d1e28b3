/*
 * Forwards archive progress to the owning upload log, capped at 100. It drops negative values
 * except -2 and asks to continue until the log is cancelled.
 */
package app.remote;

import com.evsavex.goodcomlib.utils.ZipUtil;

public class SkipErrorProgressListener implements ZipUtil.OnProgressListener {

    public final UploadLog owner;

    public SkipErrorProgressListener(UploadLog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onProgress(int value) {
        if (value > 100) {
            value = 100;
        }
        // Don't report negative values other than -2
        if (value >= 0 || value == -2) {
            owner.report(true, value, null);
        }
        return !owner.cancelled;
    }
}
