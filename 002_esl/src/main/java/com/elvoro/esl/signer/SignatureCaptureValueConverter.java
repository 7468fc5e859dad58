/*
 * Converts signature captures between a Base64 vector form and raster images. In one direction it
 * Base64-decodes the vector, turns it into a RawFormat string with ImageVectorConverter, and
 * renders that string through ImageFormatConvertor. In the other it reads an image, traces it into
 * a RawFormat with RasterToVectorConverter, and Base64-encodes the vector form of its string. I/O
 * and vector conversion failures are rethrown as InternalServerException.
 */
package com.elvoro.esl.signer;

import com.elvoro.esl.codec.base64.Base64Decoder;
import com.elvoro.esl.codec.base64.Base64Encoder;
import com.elvoro.esl.exception.InternalServerException;
import com.elvoro.esl.mapping.transaction.document.field.conversion.ImageVectorConverter;
import com.elvoro.esl.mapping.transaction.document.field.conversion.RasterToVectorConverter;
import com.elvoro.esl.mapping.transaction.document.field.conversion.VectorFormatConversionException;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;

public class SignatureCaptureValueConverter {

    public byte[] convertToImageFromVectorFormat(String vectorFormat, int width, int height, String imageFormat) {
        return convertToImageFromVectorFormat(vectorFormat, width, height, imageFormat, new ImageFormatConvertor());
    }

    /**
     * This overload accepts the convertor as an argument so a different instance can be supplied.
     */
    byte[] convertToImageFromVectorFormat(String vectorFormat, int width, int height, String imageFormat, ImageFormatConvertor imageFormatConvertor) {
        String rawImage = convertToRawFromVectorFormat(vectorFormat);
        return imageFormatConvertor.convertRawImageTo(rawImage, width, height, imageFormat);
    }

    String convertToRawFromVectorFormat(String vectorFormat) {
        try {
            // A blank vector returns an empty string without decoding.
            return StringUtils.isNotBlank(vectorFormat) ? ImageVectorConverter.convertToRawImage(Base64Decoder.decode(vectorFormat)) : "";
        } catch (IOException e) {
            throw new InternalServerException("Could not decode a capture from vector to raw format.", e);
        }
    }

    public String convertToVectorFromImageFormat(String path, Integer rgbThreshold) {
        try {
            BufferedImage sourceImage = ImageIO.read(new File(path));
            String convertToVectorFromImage = convertToVectorFromImage(sourceImage, rgbThreshold);

            // Shrink the source image step by step until the encoded vector fits in 32767 characters
            double factor = 1.0;
            // Each pass grows the factor by 0.1 and resizes the original image, not the previous
            // result. For example, 1000x500 at factor 1.1 becomes 909x454 after the int casts.
            while (convertToVectorFromImage.length() > 32767) {
                factor = factor + 0.1;
                final BufferedImage resize = resize(sourceImage, (int) (sourceImage.getWidth() / factor), (int) (sourceImage.getHeight() / factor));
                convertToVectorFromImage = convertToVectorFromImage(resize, rgbThreshold);
            }
            return convertToVectorFromImage;
        } catch (VectorFormatConversionException | IOException e) {
            throw new InternalServerException(e);
        }
    }

    /**
     * Unlike the path variant, this one applies no length limit and does no resizing.
     */
    public String convertToVectorFromImageFormat(InputStream is, Integer rgbThreshold) {
        try {
            BufferedImage sourceImage = ImageIO.read(is);
            return convertToVectorFromImage(sourceImage, rgbThreshold);
        } catch (VectorFormatConversionException | IOException e) {
            throw new InternalServerException(e);
        }
    }

    private String convertToVectorFromImage(BufferedImage sourceImage, Integer rgbThreshold) throws VectorFormatConversionException {
        RawFormat rawFormat = RasterToVectorConverter.convertImageToRawFormat(sourceImage, rgbThreshold);
        return Base64Encoder.encode(ImageVectorConverter.convertToVectorialImage(rawFormat.toString()));
    }

    private BufferedImage resize(BufferedImage img, int newW, int newH) {
        Image tmp = img.getScaledInstance(newW, newH, Image.SCALE_SMOOTH);
        // The result is ARGB whatever the source type, and it is drawn from a smoothly scaled
        // instance.
        BufferedImage dimg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = dimg.createGraphics();
        g2d.drawImage(tmp, 0, 0, null);
        g2d.dispose();

        return dimg;
    }

}
