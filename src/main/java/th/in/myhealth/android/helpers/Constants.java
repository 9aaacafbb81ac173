/*
 * Shared constants: display and value date patterns, numeric item ids for specific checkup items,
 * the API base address, the Buddhist-era year offset, boolean flags, a list of trend item ids and
 * a number format for results.
 */
package th.in.myhealth.android.helpers;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Constants {

    /**
     * Chosen once when the class loads, from the default locale at that moment, so a later locale
     * change does not update it.
     */
    public static final String DATE_FORMATTER_DISPLAY = Locale
            .getDefault()
            .getLanguage()
            .equals("th") ? "d MMM yyyy" : "MMM d, yyyy";
    public static final String MOUNT_FORMATTER = "MMM";
    public static final String DAY_FORMATTER = "d";
    public static final String YEAR_FORMATTER = "yyyy";
    public static final String DATE_FORMATTER_VALUE = "yyyy-MM-dd";


    public static final int ITEM_SYSTOLIC_BP = 2;
    public static final int ITEM_DIASTOLIC_BP = 3;
    public static final int ITEM_HBA1C = 40;
    public static final int ITEM_FBS = 22;
    public static final int ITEM_HCT = 7;
    public static final int ITEM_CHOLESTEROL = 14;
    public static final int ITEM_HDL = 16;
    public static final int ITEM_TRIGLYCERIDE = 15;
    public static final int ITEM_LDL = 17;
    public static final int ITEM_CREATININE = 21;
    public static final int ITEM_URIC_ACID= 23;

    public static final int ITEM_WEIGHT = 901; // น้ำหนัก
    public static final int ITEM_FAT_PERCENT = 902; // เปอร์เซ็นต์ไขมัน
    public static final int ITEM_MUSCLE_MASS = 905; // ปริมาณกล้ามเนื้อ

    public static final String HOSTING = "https://www.service-host.example/api/";
    /**
     * Added to a year to give the Buddhist-era year, as FormatDateHelper does.
     */
    public static final int COVERT_CRISTIAN_TO_BUDDHISM = 543;

    public static final Boolean EDIT = true;
    public static final Boolean NOT_EDIT = false;

    public static final Boolean RECOMMEND_REGISTER = true;

    /**
     * Arrays.asList gives a fixed-size list, so adding or removing ids throws
     * UnsupportedOperationException.
     */
    public final static List<Integer> TREND_TANITA_ITEM_LIST = Arrays.asList(
            ITEM_WEIGHT,
            ITEM_MUSCLE_MASS,
            ITEM_FAT_PERCENT
    );

    /**
     * Shows at most three decimals and drops trailing zeros: 3.14159 formats as "3.142" and 5.0 as
     * "5".
     */
    public static final DecimalFormat RESULT_NUMBER_FORMAT = new DecimalFormat("0.###");

    public Constants() {

    }

}
