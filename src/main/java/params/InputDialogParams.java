package params;

public class InputDialogParams extends DialogCallback {
}
