package jalralio.sstamp;

// A stamping request that did not reach an answer from the PAC (the PAC's own refusals are CFDiException).
public class StampException extends Exception {

    /**
     * The cause is kept so the original failure stays in the stack trace.
     */
    public StampException(String message, Throwable cause) {
        super(message, cause);
    }
}
