package auth;

/** Gets the outcome of a login. */
public interface LoginCallback {
    void onLoginSucceeded(boolean bypassLogin, String authToken, String userIdentifier);

    void onLoginFailed(String errorMessage);
}
