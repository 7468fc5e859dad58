package com.elvoro.esl.mapping.transaction.document.field.conversion;

import com.elvoro.esl.signer.RawFormat;

import java.awt.Color;
import java.awt.image.BufferedImage;

/**
 * Scans an image row by row into RawFormat strokes. A pixel is drawn when the mean of its red,
 * green and blue is at most the threshold; each horizontal run of drawn pixels gives strokes.
 */
public class RasterToVectorConverter {

	public static RawFormat convertImageToRawFormat(BufferedImage image, Integer rgbThreshold) {
		RawFormat rawFormat = new RawFormat();
		rawFormat.setStep(2);
		rawFormat.setX(0);
		rawFormat.setY(0);
		rawFormat.setWidth(image.getWidth());
		rawFormat.setHeight(image.getHeight());

		for (int y = 0; y < image.getHeight(); y++) {
			boolean previous = false;
			int startX = 0;
			int endX = 0;
			// x == width stands for a light pixel past the row's end, which closes a run that
			// reaches the last pixel.
			for (int x = 0; x <= image.getWidth(); x++) {
				// Color(int) ignores the alpha bits, as in the vector format's own scan.
				Color color = new Color(x < image.getWidth() ? image.getRGB(x, y) : 0xFFFFFF);
				boolean drawPixel = x < image.getWidth()
						&& (color.getRed() + color.getGreen() + color.getBlue()) / 3 <= rgbThreshold;
				if (drawPixel) {
					if (!previous) {
						startX = x;
					}
					endX = x;
					previous = true;
				} else if (previous) {
					// A run is closed by the first light pixel after it.
					addRun(rawFormat, startX, endX, y);
					previous = false;
				}
			}
		}
		return rawFormat;
	}

	/**
	 * A run of three or more pixels is one stroke through its start, midpoint and end; e.g. 10..20
	 * gives 10, 15, 20. A shorter run gives a one-point stroke for each of its pixels.
	 */
	private static void addRun(RawFormat rawFormat, int startX, int endX, int y) {
		if (endX - startX >= 2) {
			RawFormat.Strokes stroke = rawFormat.addStroke();
			stroke.addPoint(startX, y);
			stroke.addPoint((startX + endX) / 2, y);
			stroke.addPoint(endX, y);
		} else {
			for (int x = startX; x <= endX; x++) {
				rawFormat.addStroke().addPoint(x, y);
			}
		}
	}
}
