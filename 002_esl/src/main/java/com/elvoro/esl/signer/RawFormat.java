/*
 * Holds a text encoding of pen strokes: a header "step_x_y_width_height", then strokes that each
 * start with "!". Each stroke lists its values separated by "_" and ends with "'". It can be built
 * with addStroke and Strokes.addPoint and written out with toString. It can also be parsed by the
 * String constructor and read back through getStrokes, Strokes.getPoints and Points.setPoint.
 * There is only one Strokes and one Points instance, so only one pass can run at a time, and each
 * getPoints call replaces the previous stroke's tokens.
 */
package com.elvoro.esl.signer;

import java.util.Enumeration;
import java.util.StringTokenizer;

public class RawFormat {
	/**
	 * Holds only the stroke part; the header is never stored here.
	 */
	private final StringBuffer raw = new StringBuffer();
	/**
	 * Number of values per point; only the first two are read as x and y.
	 */
	private int step = 2;
	private int x;
	private int y;
	private int width;
	private int height;
	private StringTokenizer tokens;
	private final Strokes strokes = new Strokes();
	private final Points points = new Points();
	/**
	 * Set by addStroke so that the next addPoint starts the stroke without a separator.
	 */
	private boolean firstPoint = true;

	public class Strokes implements Enumeration<Object> {
		private StringTokenizer tokens;
		private String stroke;

		private Strokes() {
		}

		/**
		 * Returns null once no strokes remain.
		 */
		public Points getPoints() {
			if (hasMoreElements()) {
				nextElement();
				points.setStroke(stroke);
				return points;
			}
			return null;
		}

		@Override
		public boolean hasMoreElements() {
			return tokens.hasMoreElements();
		}

		@Override
		public Object nextElement() {
			stroke = (String) tokens.nextElement();
			return stroke;
		}

		/**
		 * The trailing quote is moved to the new point. For example, after 10,20 raw ends
		 * "10_20'", and adding 30,40 makes it "10_20_30_40'".
		 */
		public void addPoint(int x, int y) {
			if (!firstPoint) {
				raw.deleteCharAt(raw.length() - 1);
				raw.append("_");
			}
			raw.append(x).append("_").append(y).append("'");

			firstPoint = false;
		}

		public void setTokens(StringTokenizer tokens) {
			this.tokens = tokens;
		}
	}

	public class Points implements Enumeration<Object> {
		private StringTokenizer tokens;

		private void setStroke(String stroke) {
			tokens = new StringTokenizer(stroke, "_");
		}

		@Override
		public boolean hasMoreElements() {
			return tokens.hasMoreElements();
		}

		@Override
		public Object nextElement() {
			// Strips the quote so the last value of a stroke parses as an integer.
			return ((String) tokens.nextElement()).replace("'", "");
		}

		/**
		 * At least step values must remain in the stroke, or the tokenizer throws.
		 */
		public void setPoint(Point p) {
			p.x = Integer.parseInt((String) nextElement());
			p.y = Integer.parseInt((String) nextElement());

			for (int i = 0; i < step - 2; ++i) {
				nextElement();
			}
		}
	}

	public class Point {
		public int x;
		public int y;
	}

	public RawFormat() {
	}

	public RawFormat(String raw) {
		// raw keeps the strokes from the first "!" on; toString writes the header from the fields.
		this.raw.append(raw.substring(raw.contains("!") ? raw.indexOf('!') : raw.length()));
		tokens = new StringTokenizer(raw, "!");
		// The header must hold five integers, or parsing throws.
		StringTokenizer header = new StringTokenizer(tokens.nextToken(), "_");
		setStep(Integer.parseInt(header.nextToken()));
		setX(Integer.parseInt(header.nextToken()));
		setY(Integer.parseInt(header.nextToken()));
		setWidth(Integer.parseInt(header.nextToken()));
		setHeight(Integer.parseInt(header.nextToken()));
	}

	public Strokes getStrokes() {
		// Hands over the tokenizer set by the parsing constructor without rewinding it, so a
		// second pass finds no strokes.
		strokes.setTokens(tokens);
		return strokes;
	}

	public Strokes addStroke() {
		raw.append("!");
		firstPoint = true;
		return strokes;
	}

	@Override
	public String toString() {
		// The demo in main prints "2_0_0_100_50!10_20_30_40'!50_60'".
		return getStep() + "_" + getX() + "_" + getY() + "_"
				+ getWidth() + "_" + getHeight() + raw;
	}

	/**
	 * Builds two strokes, prints them, then parses the output and lists each stroke's values.
	 */
	public static void main(String[] args) {
		RawFormat rf = new RawFormat();
		rf.setStep(2);
		rf.setX(0);
		rf.setY(0);
		rf.setWidth(100);
		rf.setHeight(50);

		Strokes strokes = rf.addStroke();
		strokes.addPoint(10, 20);
		strokes.addPoint(30, 40);

		strokes = rf.addStroke();
		strokes.addPoint(50, 60);

		System.out.println(rf.toString());

		rf = new RawFormat(rf.toString());

		strokes = rf.getStrokes();
		while (strokes.hasMoreElements()) {
			System.out.println("stroke");
			Points points = strokes.getPoints();
			while (points.hasMoreElements()) {
				System.out.println("point: " + points.nextElement());
			}
		}
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
