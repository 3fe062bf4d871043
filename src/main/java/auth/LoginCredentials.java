package auth;

/** What the user signs in with. */
public final class LoginCredentials {
    public String userName;
    public String password;
}
