package params;

public class CheckBoxDialogParams extends DialogCallback {
}
