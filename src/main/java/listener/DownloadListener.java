package listener;

/**
 * Receives the results of one HTTP request of RequestManager. onResult sorts DownloadTask's
 * messages out; a listener that calls its request stale (isStale, isCancelled or isActive, the
 * names the callers use) gets nothing more.
 */
public abstract class DownloadListener {

    public final void onResult(Object tag, int type, int arg1, int arg2, String str, byte[] data) {
        if (isStale(tag) || isCancelled(tag) || isActive(tag)) {
            return;
        }
        switch (type) {
            case 0:
                // arg2 is the errno, 1 for a timeout
                onError(str, arg2);
                break;
            case 1:
                onData(data);
                break;
            case 2:
                onCancel();
                break;
            case 3:
                // arg1: 1 percent, 2 done (str is the disposition or MD5), 4 cancelled, 5 start,
                // 6 MD5 percent
                onProgress(arg1, arg2, str);
                break;
            case 4:
                onRedirect(str);
                break;
        }
    }

    public boolean isStale(Object tag) {
        return false;
    }

    public boolean isCancelled(Object tag) {
        return false;
    }

    public boolean isActive(Object tag) {
        return false;
    }

    public void onCancel() {
    }

    public void onError(String error, int errno) {
    }

    public void onRedirect(String url) {
    }

    public void onData(byte[] data) {
    }

    public void onProgress(int what, int value, String text) {
    }
}
