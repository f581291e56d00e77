/*
 * The three outcomes a license check can report.
 */
package unnamed;

public enum LicenseState {
    LICENSED, NOT_LICENSED, RETRY
}
