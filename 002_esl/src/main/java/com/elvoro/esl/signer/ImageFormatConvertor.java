/*
 * Draws a RawFormat stroke string onto a grayscale image and encodes that image with an ImageIO
 * writer picked by MIME type. convertRawImageTo parses and draws through
 * createBufferedImageFromRaw, which scales every point by the single factor from getImageRatio. It
 * then passes the image to convertBufferedImageTo for encoding. JPEG output is written at the
 * highest compression quality. An unknown MIME type raises ValidationException, and an I/O failure
 * while writing becomes InternalServerException.
 */
package com.elvoro.esl.signer;

import com.google.common.net.MediaType;
import com.elvoro.esl.exception.InternalServerException;
import com.elvoro.esl.exception.ValidationException;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageFormatConvertor {

    public byte[] convertRawImageTo(String rawImage, int width, int height, String imageFormat) {
        BufferedImage bufferedImageFromRaw = createBufferedImageFromRaw(rawImage, width, height);
        return convertBufferedImageTo(bufferedImageFromRaw, imageFormat);
    }

    BufferedImage createBufferedImageFromRaw(String content, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D graphics = image.createGraphics();
        graphics.setBackground(Color.white);
        graphics.fillRect(0, 0, width, height);
        // Strokes are drawn in black on the grayscale canvas.
        graphics.setColor(Color.black);

        RawFormat rf = new RawFormat(content);
        // Both Point objects are bound to rf and reused for every point, so no object is created
        // per point.
        RawFormat.Point point = rf.new Point();
        RawFormat.Point previousPoint = rf.new Point();
        RawFormat.Strokes strokes;
        float xRatio, yRatio;
        boolean first;
        Line2D.Double line;
        // The header origin is subtracted from each coordinate, so a point at (x, y) from the
        // header lands at image pixel (0, 0).
        int xMargin = rf.getX();
        int yMargin = rf.getY();

        // Using one factor for both axes keeps the aspect ratio. For example, a 100x50 header
        // drawn into 200x200 gives x 2.0 and y 4.0, so 2.0 is used and the drawing fills 200x100.
        float ratio = getImageRatio(rf, width, height);
        xRatio = ratio;
        yRatio = ratio;

        strokes = rf.getStrokes();
        while (strokes.hasMoreElements()) {
            RawFormat.Points points = strokes.getPoints();

            // The first point of each stroke only seeds previousPoint, so separate strokes are
            // never joined and a one-point stroke draws nothing.
            first = true;
            while (points.hasMoreElements()) {
                // setPoint reads x and y and skips any extra values per point that the header step
                // declares.
                points.setPoint(point);
                if (!first) {
                    line = new Line2D.Double(
                            xRatio * (previousPoint.x - xMargin),
                            yRatio * (previousPoint.y - yMargin),
                            xRatio * (point.x - xMargin),
                            yRatio * (point.y - yMargin));
                    graphics.draw(line);
                }
                first = false;
                previousPoint.x = point.x;
                previousPoint.y = point.y;
            }
        }

        return image;
    }

    float getImageRatio(RawFormat rf, int width, int height) {
        // Float division means a header width of zero gives Infinity for that axis, so Math.min
        // takes the other axis.
        float xRatio = (float)width / rf.getWidth();
        float yRatio = (float)height / rf.getHeight();
        return Math.min(xRatio, yRatio);
    }

    byte[] convertBufferedImageTo(BufferedImage image, String imageFormat) {
        ImageWriter writer = null;

        try(ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageOutputStream ios = ImageIO.createImageOutputStream(baos)) {

            // The lookup needs an exact MIME string such as "image/png"; with no match, writer
            // stays null.
            Iterator<ImageWriter> imageWritersByMIMEType = ImageIO.getImageWritersByMIMEType(imageFormat);
            if (!imageWritersByMIMEType.hasNext()) {
                throw new ValidationException("error.validation.signatureImageType", "Invalid image type: " + imageFormat);
            }
            writer = imageWritersByMIMEType.next();
            ImageWriteParam defaultWriteParam = writer.getDefaultWriteParam();

            setCompressionQuality(defaultWriteParam, imageFormat);

            writer.setOutput(ios);
            // No stream metadata or thumbnails are passed; the parameters come from the writer's
            // defaults.
            writer.write(null, new IIOImage(image, null, null), defaultWriteParam);
            // The stream caches what the writer wrote; flush it into baos before reading it.
            ios.flush();
            return baos.toByteArray();
        } catch (IOException e ) {
            throw new InternalServerException(e);
        } finally {
            // Disposing in finally frees the writer even when write throws.
            if (writer != null) {
                writer.dispose();
            }
        }
    }

    private void setCompressionQuality(ImageWriteParam param, String imageFormat) {
        // The check is an exact string match on Guava's JPEG media type, so any other spelling
        // keeps the writer's default quality.
        if (MediaType.JPEG.toString().equals(imageFormat)) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(1.0f);
        }
    }
}
