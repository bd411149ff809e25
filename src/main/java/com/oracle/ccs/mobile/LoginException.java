package com.oracle.ccs.mobile;

/**
 * A social server login that failed; carries the reason as a {@link WelvatecExceptionType}.
 */
public class LoginException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final WelvatecExceptionType m_loginResult;

    public LoginException() {
        // Thrown without a reason when the server keeps refusing the credentials.
        this(WelvatecExceptionType.NOT_LOGGED_IN);
    }

    public LoginException(WelvatecExceptionType loginResult) {
        super(loginResult == null ? null : loginResult.name());
        m_loginResult = loginResult;
    }

    public WelvatecExceptionType getLoginResult() {
        return m_loginResult;
    }
}
