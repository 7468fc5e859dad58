/*
 * Checks that both converters shrink an image whose vector text would be too long in the same way:
 * the two texts must match, fit in 32767 characters, and decode to raw points whose width is under
 * the image's 240.
 */
package com.obvivia.signatureimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elvoro.esl.codec.base64.Base64Decoder;
import com.elvoro.esl.mapping.transaction.document.field.conversion.ImageVectorConverter;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignatureCaptureValueConverterTest {

    @Test
    void aTooLongVectorIsShrunkToFitTheSameWayByBothConverters(@TempDir File dir) throws Exception {
        // Every other pixel dark: 14400 one-pixel strokes, far over 32767 characters of text.
        BufferedImage image = new BufferedImage(240, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 240; x++) {
                // Even columns are black and odd ones white, so each row gives 120 one-pixel runs.
                image.setRGB(x, y, x % 2 == 0 ? 0 : 0xFFFFFF);
            }
        }
        File file = new File(dir, "dense.png");
        ImageIO.write(image, "png", file);

        String vector = new SignatureCaptureValueConverter().convertImage(file.getPath(), 100);
        assertEquals(new com.elvoro.esl.signer.SignatureCaptureValueConverter().convertToVectorFromImageFormat(file.getPath(), 100), vector);
        assertTrue(vector.length() <= 32767);
        String raw = ImageVectorConverter.convertToRawImage(Base64Decoder.decode(vector));
        // Field 3 of the raw header is the width, since the converters write step, x, y, width and
        // height.
        assertTrue(Integer.parseInt(raw.split("_")[3]) < 240, raw);
    }
}
