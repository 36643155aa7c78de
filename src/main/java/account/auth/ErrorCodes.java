/*
 * Error code constants held as strings in two ranges, 6000xx and 7000xx, so they are compared with
 * String.equals, not numerically.
 */
package account.auth;

public class ErrorCodes {
    public static final String ERROR_600000 = "600000";
    public static final String ERROR_600001 = "600001";
    public static final String ERROR_600002 = "600002";
    public static final String ERROR_600011 = "600011";
    public static final String ERROR_700000 = "700000";
    public static final String ERROR_700001 = "700001";
    public static final String ERROR_700002 = "700002";
}
