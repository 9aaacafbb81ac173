package th.in.myhealth.android.managers.identity;

/**
 * A Thai citizen id: 13 digits, the last one a check digit over the first 12.
 */
public class CitizenId {

    private final String mId;

    public CitizenId(String id) {
        mId = id;
    }

    /**
     * The check digit is (11 - sum % 11) % 10, where sum adds digit i times (13 - i) for the first
     * 12 digits.
     */
    public boolean validate() {
        if (mId == null || !mId.matches("[0-9]{13}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            sum += (mId.charAt(i) - '0') * (13 - i);
        }
        return (11 - sum % 11) % 10 == mId.charAt(12) - '0';
    }
}
