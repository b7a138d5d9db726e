/*
 * Renders text as a square QR code image. ZXing's QRCodeWriter builds a bit matrix using the given
 * error-correction level, UTF-8 text and a one-module quiet zone. Each module is then copied pixel
 * by pixel into an RGB image, black where the bit is set and white otherwise.
 */
package jalralio.sutil;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.Map;

// QR code (CBB) image of a text.
public class QRCodeCBB {

    /**
     * size is the requested width and height in pixels. The matrix comes back larger when the code
     * needs more room than that.
     */
    public static BufferedImage encode(String text, ErrorCorrectionLevel level, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, level);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        // The image takes the matrix's own dimensions rather than size, so a larger matrix is
        // never cut off.
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) {
                image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return image;
    }
}
