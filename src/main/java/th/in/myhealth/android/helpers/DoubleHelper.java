package th.in.myhealth.android.helpers;

public class DoubleHelper {

    /**
     * Like Double.parseDouble, but spaces and thousands separators are ignored, so " 1,250 " gives
     * 1250. Null throws NumberFormatException too.
     */
    public static double parseDouble(String value) throws NumberFormatException {
        if (value == null) {
            throw new NumberFormatException("null");
        }
        return Double.parseDouble(value.replace(",", "").replace(" ", ""));
    }
}
