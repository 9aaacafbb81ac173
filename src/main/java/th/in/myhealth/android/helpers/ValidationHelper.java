/*
 * Checks form input and returns a localized error message from the string resources, or null when
 * the input passes. Instances can be made directly or shared through getInstance, which keeps
 * whichever context it was first given. The password-confirmation check reuses the password rule
 * before comparing the two strings.
 */
package th.in.myhealth.android.helpers;

import android.content.Context;
import android.util.Patterns;

import java.util.Date;

import th.in.myhealth.android.R;
import th.in.myhealth.android.managers.identity.CitizenId;

public class ValidationHelper {

    private static final String LOG_TAG = "ValidationHelper";
    private static ValidationHelper mInstance;
    private final Context mContext;

    public final static int MIN_PASSWORD_LENGTH = 8;

    public ValidationHelper(Context context) {
        this.mContext = context;
    }

    /**
     * The first caller's context is kept for the life of the process, and later calls ignore their
     * context argument.
     */
    public static synchronized ValidationHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ValidationHelper(context);
        }
        return mInstance;
    }

    public String validText(String data) {
        if (this.isEmptyData(data)) {
            return this.mContext.getString(R.string.error_form_empty_data);
        }
        return null;
    }

    /**
     * Empty input is reported before CitizenId is consulted, so an empty id never reaches the
     * validator.
     */
    public String validCitizenId(String citizenId) {
        if (this.isEmptyData(citizenId)) {
            return this.mContext.getString(R.string.error_form_empty_data);
        } else {
            CitizenId validator = new CitizenId(citizenId);
            boolean isValidCitizenId = validator.validate();
            if (!isValidCitizenId) {
                return this.mContext.getString(R.string.error_form_citizen_id_invalid);
            }
        }
        return null;
    }

    /**
     * Zero and negative numbers count as missing and get the empty-data message: 0.0 fails and
     * 0.01 passes.
     */
    public String validNumeric(double value) {
        if (value <= 0) {
            return this.mContext.getString(R.string.error_form_empty_data);
        } else {
            return null;
        }
    }

    public String validDate(Date date) {
        if (date == null) {
            return this.mContext.getString(R.string.error_form_empty_data);
        } else {
            return null;
        }
    }

    /**
     * Uses Android's Patterns.EMAIL_ADDRESS, and the whole string must match, not just part of it.
     */
    public String validEmail(String email) {
        if (this.isEmptyData(email)) {
            return this.mContext.getString(R.string.error_form_empty_data);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return this.mContext.getString(R.string.error_form_email_pattern_not_match);
        } else {
            return null;
        }
    }

    public String validPassword(String password) {
        if (this.isEmptyData(password)) {
            return this.mContext.getString(R.string.error_form_empty_data);
        } else if (password.length() < MIN_PASSWORD_LENGTH) {
            // The error string needs a format placeholder for the minimum length, which is 8. A
            // 7-character password fails and an 8-character one passes.
            return String.format(this.mContext.getString(R.string.error_form_password_too_short), MIN_PASSWORD_LENGTH);
        } else {
            return null;
        }
    }

    /**
     * The confirmation is checked against the password rules first, so an empty or short
     * confirmation reports that error rather than a mismatch. The comparison is exact and
     * case-sensitive. The password must be non-null once the confirmation passes, or equals throws
     * NullPointerException.
     */
    public String validMatchPassword(String password, String confirmationPassword) {
        if (this.validPassword(confirmationPassword) != null) {
            return this.validPassword(confirmationPassword);
        } else if (!password.equals(confirmationPassword)) {
            return this.mContext.getString(R.string.error_form_confirmation_password_not_matched);
        } else {
            return null;
        }
    }

    /**
     * Only null and the empty string count as empty, so a string of spaces passes.
     */
    private boolean isEmptyData(String data) {
        return data == null || data.equals("");
    }

}
