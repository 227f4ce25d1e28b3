package app.remote;

import com.evsavex.goodcomlib.utils.ZipUtil;

public class ZipProgressListener implements ZipUtil.OnProgressListener {

    public final UploadLog owner;

    public ZipProgressListener(UploadLog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onProgress(int value) {
        // Clamp to 100 and forward non-negative progress and the -2 code;
        // keep going as long as the owner is not cancelled.
        int clamped = value;
        if (clamped > 100) {
            clamped = 100;
        }
        if (clamped >= 0 || clamped == -2) {
            owner.report(true, clamped, null);
        }
        return !owner.cancelled;
    }
}
