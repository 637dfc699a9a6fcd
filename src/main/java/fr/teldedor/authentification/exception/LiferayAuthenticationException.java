/*
 * Checked exception raised when authentication setup cannot complete.
 */
package fr.teldedor.authentification.exception;

public class LiferayAuthenticationException extends Exception {

    public LiferayAuthenticationException(String message, Throwable t) {
        super(message, t);
    }

}
