package fr.teldedor.technical.exception;

/**
 * Checked exception when the links cannot be obtained.
 */
public class LinkManagerException extends Exception {

    public LinkManagerException(String message, Throwable t) {
        super(message, t);
    }

}
