/*
 * Encodes a string as a Code 128 barcode forced into code set B, copies the bit matrix into a
 * grayscale image pixel by pixel, and saves that image as JPEG.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

/**
 * Writes the Code 128 (code set B) barcode of a ticket code as dir + "H" + code + ".jpg".
 */
public class Write128B {

public static void create(String code, String dir) {
	Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
	hints.put(EncodeHintType.FORCE_CODE_SET, "B");
	// Width 0 leaves the width to the encoder's own minimum; only the height is fixed.
	BitMatrix bars = new Code128Writer().encode(code, BarcodeFormat.CODE_128, 0, HEIGHT, hints);

	BufferedImage image = new BufferedImage(bars.getWidth(), bars.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
	for (int x = 0; x < image.getWidth(); x++)
		for (int y = 0; y < image.getHeight(); y++)
			image.setRGB(x, y, bars.get(x, y) ? 0x000000 : 0xFFFFFF);
	try {
		ImageIO.write(image, "jpg", new File(dir + "H" + code + ".jpg"));
	} catch (IOException e) {
		// A write failure is only printed, so no file appears and the caller is not told.
		e.printStackTrace();
	}
}

private static final int HEIGHT = 20;


}
