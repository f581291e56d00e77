package unnamed;

/**
 * Error codes for a license check.
 */
public enum LicenseErrorCode {

    /**
     * Package name is not valid.
     */
    INVALID_PACKAGE_NAME,
    /**
     * Invalid UID.
     */
    NON_MATCHING_UID,
    /**
     * Not handled by the market.
     */
    NOT_MARKET_MANAGED,
    /**
     * Check already in progress.
     */
    CHECK_IN_PROGRESS,
    /**
     * Invalid public key.
     */
    INVALID_PUBLIC_KEY,
    /**
     * Missing permission.
     */
    MISSING_PERMISSION
    ;
}
