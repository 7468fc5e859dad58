/*
 * Tests SignatureCaptureValueConverter from both ends. Images are drawn in memory, saved as PNG in
 * a temporary folder and converted to vector text, which must equal the import module's text for
 * the same path and threshold. The text is then decoded back to raw points or rendered to an
 * image, and bad input must raise the expected exceptions.
 */
package com.elvoro.esl.signer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elvoro.esl.codec.base64.Base64Encoder;
import com.elvoro.esl.exception.InternalServerException;
import com.elvoro.esl.exception.ValidationException;
import com.elvoro.esl.mapping.transaction.document.field.conversion.ImageVectorConverter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignatureCaptureValueConverterTest {

    private final SignatureCaptureValueConverter converter = new SignatureCaptureValueConverter();

    @TempDir
    File dir;

    @Test
    void imageToVectorMatchesTheImportAndRendersBackItsLines() throws Exception {
        BufferedImage image = blank(60, 20);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(5, 8, 50, 4);
        g.dispose();
        String path = write(image);

        String vector = converter.convertToVectorFromImageFormat(path, 128);
        assertEquals(new com.obvivia.signatureimport.SignatureCaptureValueConverter().convertImage(path, 128), vector);

        for (String type : new String[] {"image/png", "image/gif"}) {
            BufferedImage rendered = ImageIO.read(new ByteArrayInputStream(
                    converter.convertToImageFromVectorFormat(vector, 60, 20, type)));
            // The low byte is blue: 0 inside the filled rectangle at row 9, and 255 on the white
            // row 3 above it.
            assertEquals(0, rendered.getRGB(30, 9) & 0xFF, type);
            assertEquals(255, rendered.getRGB(30, 3) & 0xFF, type);
        }
    }

    @Test
    void everyPacketTypeMatchesTheImportAndDecodesToTheRuns() throws Exception {
        // Runs of 3 or more, 2 and 1 pixels, with moves that need each packet type. Row 1's run
        // reaches the row's end.
        BufferedImage image = blank(8400, 2);
        // From 180, the pen-up move to 1300 is 1120, over 255, so it takes a type 4 packet. Row 1
        // then starts with a move of -4900 back to x 0, over 4095, which gives a pen-up type 5
        // packet with the x sign bit.
        int[][] runs = {{10, 12}, {20, 21}, {30, 30}, {100, 180}, {1300, 2600}, {2700, 4900}};
        for (int[] run : runs) {
            for (int x = run[0]; x <= run[1]; x++) {
                image.setRGB(x, 0, 0);
            }
        }
        for (int x = 0; x <= 8399; x++) {
            image.setRGB(x, 1, 0);
        }
        String path = write(image);

        String vector = converter.convertToVectorFromImageFormat(path, 128);
        assertEquals(new com.obvivia.signatureimport.SignatureCaptureValueConverter().convertImage(path, 128), vector);
        // Row 1's midpoint is (0 + 8399) / 2 = 4199 by integer division.
        assertEquals("2_0_0_8400_2!10_0_11_0_12_0'!20_0'!21_0'!30_0'!100_0_140_0_180_0'!1300_0_1950_0_2600_0'"
                + "!2700_0_3800_0_4900_0'!0_1_4199_1_8399_1'", converter.convertToRawFromVectorFormat(vector));
    }

    @Test
    void rawTextSurvivesTheVectorFormatWithDeltasOfBothSignsOnBothAxes() throws Exception {
        // The move from 2900_3030 to 100_7500 is -2800, 4470, over 4095, so it is a pen-down type
        // 5 packet with only the x sign set; 5_9 to 2_7 gives a one-byte packet with both signs.
        String raw = "2_0_0_9000_9000!5_9_2_7_40_60_900_30_2900_3030_100_7500'!20_200'!3000_10'!3100_100'";
        assertEquals(raw, ImageVectorConverter.convertToRawImage(ImageVectorConverter.convertToVectorialImage(raw)));
    }

    @Test
    void unknownImageTypeAndTruncatedVectorAreRejected() throws Exception {
        String vector = Base64Encoder.encode(ImageVectorConverter.convertToVectorialImage("2_0_0_10_10!1_1_5_5'"));
        assertThrows(ValidationException.class, () -> converter.convertToImageFromVectorFormat(vector, 10, 10, "image/foo"));

        // The header ends at byte 44 (4 prefix, 16 digest, 24 header), so 45 bytes keep only the
        // first byte of the two-byte pen-up packet for 1_1, and decoding runs out of data.
        byte[] truncated = Arrays.copyOf(ImageVectorConverter.convertToVectorialImage("2_0_0_10_10!1_1_5_5'"), 45);
        assertThrows(InternalServerException.class,
                () -> converter.convertToImageFromVectorFormat(Base64Encoder.encode(truncated), 10, 10, "image/png"));
    }

    private static BufferedImage blank(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    private String write(BufferedImage image) throws Exception {
        File file = new File(dir, "signature.png");
        ImageIO.write(image, "png", file);
        return file.getPath();
    }
}
