package params;

public class OptionsDialogParams extends DialogCallback {
}
