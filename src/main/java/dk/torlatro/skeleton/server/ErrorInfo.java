package dk.torlatro.skeleton.server;

/**
 * Holds error information (code and description).
 */
public final class ErrorInfo {
    public String code;
    public String description;

    /**
     * Returns a string description of this error.
     * @return Formatted error string.
     */
    public final String describe() {
        // Null fields print as "null"; code "409" and description "Conflict" give "Error code:409
        // Description:Conflict".
        return "Error code:" + code + " Description:" + description;
    }

    /**
     * Returns the error code as an integer.
     * @return Error code number, or 0 if null.
     */
    public final int getCode() {
        // A non-numeric code throws NumberFormatException.
        return code != null ? Integer.parseInt(code) : 0;
    }
}
