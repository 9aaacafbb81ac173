/*
 * Encodes a string as a UTF-8 QR code with no quiet-zone margin and draws it into an 800 by 800
 * ARGB bitmap, with black modules on a transparent background. It returns null when the writer
 * rejects the input with IllegalArgumentException, while WriterException still propagates.
 */
package th.in.myhealth.android.helpers;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

public class BarcodeHelper {

    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;
    private static final int TRANSPARENT = 0x00FFFFFF;
    private static final int WIDTH = 800;
    private static final int HEIGHT = 800;

    public static Bitmap createQRCode(String value) throws WriterException {
        BitMatrix result;
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 0);
            // The width and height read back below come from the returned matrix, not from the
            // requested constants.
            result = new MultiFormatWriter().encode(value, BarcodeFormat.QR_CODE, WIDTH, HEIGHT, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }

        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row, so the index is y * width + x. Unset modules
                // become fully transparent rather than white.
                pixels[offset + x] = result.get(x, y) ? BLACK : TRANSPARENT;
            }
        }


        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
