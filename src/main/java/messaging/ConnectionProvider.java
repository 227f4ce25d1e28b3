package messaging;

import connection.ActionOptions;

public interface ConnectionProvider {
    /**
     * Read-only accessors for connection options, client id and user name.
     */
    interface ConnectionInfo {
        ActionOptions getConnection();
        String getClientId();
        String getUserName();
    }
}
