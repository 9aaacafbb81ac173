/*
 * Random value helpers: alphanumeric strings from SecureRandom, and ints, longs, doubles and dates
 * within a range from ordinary pseudo-random sources.
 */
package th.in.myhealth.android.helpers;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

public class RandomHelper {

    /**
     * Each character is drawn uniformly from the 62 digits and letters, and a length of 0 returns
     * an empty string.
     */
    public static String randomString(int lengthOfString) {

        String CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

        SecureRandom rnd = new SecureRandom();

        StringBuilder sb = new StringBuilder(lengthOfString);
        for (int i = 0; i < lengthOfString; i++)
            sb.append(CHARACTERS.charAt(rnd.nextInt(CHARACTERS.length())));
        return sb.toString();
    }

    /**
     * Both ends are included: min 1 and max 6 give nextInt(6) + 1, so 1 to 6. If max is less than
     * min, the bound is not positive and nextInt throws.
     */
    public static int randomInt(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * The upper end is excluded because Math.random() stays below 1: min 10 and max 20 yield 10 to
     * 19.
     */
    public static long randomLong(long min, long max) {
        double random = Math.random();
        return min + (long) (random * (max - min));
    }

    public static double randomDouble(double min, double max) {
        Random r = new Random();
        return min + (max - min) * r.nextDouble();
    }

    /**
     * Takes randomLong's range, so the max instant itself is not returned unless min equals max.
     */
    public static Date randomDate(Date min, Date max) {
        return new Date(randomLong(min.getTime(), max.getTime()));
    }

}
