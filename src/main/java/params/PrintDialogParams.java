package params;

public class PrintDialogParams extends DialogCallback {
    /** 2 puts the message beside the progress bar. */
    public int layoutType;
}
