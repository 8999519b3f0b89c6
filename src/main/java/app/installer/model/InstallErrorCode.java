/*
 * Maps an install failure to the string the user sees. Each constant pairs the platform's negative
 * legacy status code with the text its status message starts with and a string resource. Several
 * failures share one string, so the message alone does not tell which constant matched.
 */
package app.installer.model;

import com.rendatra.apksinstaller.R;

/**
 * Install failures that InstallService names by the platform's legacy status code or by the start
 * of the session's status message. UNKNOWN comes last and matches no real failure, so that the
 * status switch after the lookup is reached.
 */
public enum InstallErrorCode {
    ALREADY_EXISTS(-1, "INSTALL_FAILED_ALREADY_EXISTS", R.string.installer_error_already_exists),
    INVALID_APK(-2, "INSTALL_FAILED_INVALID_APK", R.string.installer_error_invalid_apk),
    INSUFFICIENT_STORAGE(-4, "INSTALL_FAILED_INSUFFICIENT_STORAGE", R.string.installer_error_storage),
    UPDATE_INCOMPATIBLE(-7, "INSTALL_FAILED_UPDATE_INCOMPATIBLE", R.string.installer_error_update_incompatible),
    OLDER_SDK(-12, "INSTALL_FAILED_OLDER_SDK", R.string.installer_error_older_sdk),
    CONFLICTING_PROVIDER(-13, "INSTALL_FAILED_CONFLICTING_PROVIDER", R.string.installer_error_conflicting_provider),
    TEST_ONLY(-15, "INSTALL_FAILED_TEST_ONLY", R.string.installer_error_test_only),
    CPU_ABI_INCOMPATIBLE(-16, "INSTALL_FAILED_CPU_ABI_INCOMPATIBLE", R.string.installer_error_abi),
    MISSING_FEATURE(-17, "INSTALL_FAILED_MISSING_FEATURE", R.string.installer_error_missing_feature),
    VERSION_DOWNGRADE(-25, "INSTALL_FAILED_VERSION_DOWNGRADE", R.string.installer_error_downgrade),
    /**
     * Shares its string with INVALID_APK.
     */
    NOT_APK(-100, "INSTALL_PARSE_FAILED_NOT_APK", R.string.installer_error_invalid_apk),
    NO_CERTIFICATES(-103, "INSTALL_PARSE_FAILED_NO_CERTIFICATES", R.string.installer_error_no_certificates),
    INCONSISTENT_CERTIFICATES(-104, "INSTALL_PARSE_FAILED_INCONSISTENT_CERTIFICATES", R.string.installer_error_signature),
    USER_RESTRICTED(-111, "INSTALL_FAILED_USER_RESTRICTED", R.string.installer_error_user_restricted),
    /**
     * Shares its string with CPU_ABI_INCOMPATIBLE.
     */
    NO_MATCHING_ABIS(-113, "INSTALL_FAILED_NO_MATCHING_ABIS", R.string.installer_error_abi),
    /**
     * Integer.MIN_VALUE lies below every named code, and its prefix does not start with "INSTALL_"
     * as the others do.
     */
    UNKNOWN(Integer.MIN_VALUE, "UNKNOWN_INSTALL_ERROR", R.string.installer_error_generic);

    public final int legacyStatus;
    /**
     * Compared with the start of a status message, so "INSTALL_FAILED_OLDER_SDK: ..." names
     * OLDER_SDK.
     */
    public final String messagePrefix;
    /**
     * A string resource id, not the text itself.
     */
    public final int messageRes;

    InstallErrorCode(int legacyStatus, String messagePrefix, int messageRes) {
        this.legacyStatus = legacyStatus;
        this.messagePrefix = messagePrefix;
        this.messageRes = messageRes;
    }
}
