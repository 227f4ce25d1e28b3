package params;

public class ClientContext extends DialogCallback {
}
