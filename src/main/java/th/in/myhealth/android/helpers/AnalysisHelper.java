/*
 * Decides whether a checkup's item results count as normal. The checkup-level isNormalResult
 * passes each result through shouldAnalysisResult, so only interpret types 1 to 5 are judged, and
 * it reports normal only when none of them fail. The item-level overload picks its test from the
 * item's interpret type: a comparison of the parsed value against the min or max range, or a
 * case-insensitive match with the item's default range.
 */
package th.in.myhealth.android.helpers;

import th.in.myhealth.android.models.Checkup;
import th.in.myhealth.android.models.ItemResult;

public class AnalysisHelper {

    /**
     * An empty result list gives zero failures, so it returns true.
     */
    public static boolean isNormalResult(Checkup checkup) {
        int countDanger = 0;
        for (ItemResult rs : checkup.getItemResults()) {
            if(AnalysisHelper.shouldAnalysisResult(rs)) {
                if (!isNormalResult(rs)){
                    countDanger++;
                }
            }
        }

        return countDanger == 0;
    }
    /**
     * Cases 1 and 2 do not catch parse failures, so a non-numeric value there throws
     * NumberFormatException to the caller. Cases 3 to 5 return false instead, and any unlisted
     * interpret type returns false.
     */
    public static boolean isNormalResult(ItemResult item) throws NumberFormatException {
        switch (item.getItem().getInterpretType()) {
            case 1:
                return Double.parseDouble(item.getValue()) < item.getMinRange();
            case 2:
                return Double.parseDouble(item.getValue()) > item.getMinRange();
            case 3:
                try {
                    return Double.parseDouble(item.getValue()) > item.getMaxRange();
                } catch (NumberFormatException error){
                    return false;
                }
            case 4:
                try {
                    return Double.parseDouble(item.getValue()) < item.getMaxRange();
                } catch (NumberFormatException error){
                    return false;
                }
            case 5:
                try {
                    // Case 5 is an inclusive band: with min 3.5 and max 5.5, a value of 5.5 passes
                    // and 5.6 fails.
                    return DoubleHelper.parseDouble(item.getValue()) >= item.getMinRange() && DoubleHelper.parseDouble(item.getValue()) <= item.getMaxRange();
                } catch (NumberFormatException ex){
                    return false;
                }
            case 6:
            case 7:
            case 8:
                // Types 6 to 8 are never reached from the checkup-level method, because
                // shouldAnalysisResult rejects them.
                return item.getValue().equalsIgnoreCase(item.getItem().getDefaultRange());
            default:
                return false;
        }
    }

    public static boolean shouldAnalysisResult(ItemResult item){
        try {
            switch (item.getItem().getInterpretType()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    return true;
                default:
                    return false;
            }
        }
        catch(NullPointerException ex){
            ex.printStackTrace();
            return false;
        }
    }
}
