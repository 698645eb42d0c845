/*
 * Stand-in for io.branch.referral.BranchError (Branch deep-link SDK), which is not served here.
 * The Branch stand-in reports every request with one of these, as nothing is sent.
 */
package io.branch.referral;

public class BranchError {
    public static final int ERR_BRANCH_NO_CONNECTIVITY = -113;

    private final String message;
    private final int errorCode;

    public BranchError(String message, int errorCode) {
        this.message = message;
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return message;
    }
}
