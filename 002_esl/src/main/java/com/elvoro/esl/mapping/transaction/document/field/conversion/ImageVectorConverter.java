package com.elvoro.esl.mapping.transaction.document.field.conversion;

import com.elvoro.esl.signer.RawFormat;
import com.elvoro.esl.util.ACSCryptoHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Converts RawFormat stroke text to the vector format and back.
 *
 * The vector format is a 4-byte prefix (1), the 16-byte MD5 of the data that follows, then that
 * data: width and height (16 bits each), code type 3 (RLE) and code size 3 (16 bits each), the
 * length of what follows the length plus 12 (32 bits), coord flag 3 (32 bits), width and height
 * again, the packet count (32 bits) and the packets. Numbers are little-endian.
 *
 * Each packet moves from the previous point (the first from 0,0) by absolute deltas, with sign bits
 * 0x20 for x and 0x10 for y in its first byte. The first point of a stroke is a pen-up packet, the
 * others are pen-down packets; the packet type is the smallest that holds both deltas:
 * <pre>
 * 1  pen down, up to 3     10sx xxyy
 * 2  pen down, up to 63    01sx xxyy  xxxx yyyy
 * 3  pen down, up to 1023  11sx xxyy  x8  y8
 * 6  pen up, up to 15      00sx 0000  xxxx yyyy
 * 7  pen up, up to 255     00sx 0010  x8  y8
 * 4  up to 4095            00sx 010p  xxxx yyyy  x8  y8   (p: pen down)
 * 5  larger                00sx 011p  x16  y16           (big-endian)
 * </pre>
 */
public class ImageVectorConverter {

	public static byte[] convertToVectorialImage(String raw) throws VectorFormatConversionException {
		RawFormat rawFormat = new RawFormat(raw);
		RawFormat.Point point = rawFormat.new Point();
		ByteArrayOutputStream packets = new ByteArrayOutputStream();
		int packetCount = 0;
		int previousX = 0;
		int previousY = 0;

		RawFormat.Strokes strokes = rawFormat.getStrokes();
		while (strokes.hasMoreElements()) {
			RawFormat.Points points = strokes.getPoints();
			boolean penDown = false;
			while (points.hasMoreElements()) {
				points.setPoint(point);
				writePacket(packets, point.x - previousX, point.y - previousY, penDown);
				packetCount++;
				previousX = point.x;
				previousY = point.y;
				penDown = true;
			}
		}

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		writeLittleEndian(data, rawFormat.getWidth(), 2);
		writeLittleEndian(data, rawFormat.getHeight(), 2);
		writeLittleEndian(data, 3, 2);    // code type 3: RLE
		writeLittleEndian(data, 3, 2);    // code size 3
		writeLittleEndian(data, packets.size() + 12, 4);
		writeLittleEndian(data, 3, 4);    // coord flag
		writeLittleEndian(data, rawFormat.getWidth(), 2);
		writeLittleEndian(data, rawFormat.getHeight(), 2);
		writeLittleEndian(data, packetCount, 4);
		data.writeBytes(packets.toByteArray());
		byte[] body = data.toByteArray();

		ByteArrayOutputStream vector = new ByteArrayOutputStream();
		writeLittleEndian(vector, 1, 4);
		try {
			vector.writeBytes(ACSCryptoHelper.calculateMD5(body));
		} catch (NoSuchAlgorithmException e) {
			throw new VectorFormatConversionException(e);
		}
		vector.writeBytes(body);
		return vector.toByteArray();
	}

	/**
	 * Reads the vector format back into RawFormat text: a pen-up packet starts a new stroke at its
	 * point, a pen-down packet adds its point to the current stroke. Data that ends before its last
	 * packet throws EOFException.
	 */
	public static String convertToRawImage(byte[] vector) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(vector));
		in.readFully(new byte[20]);    // prefix and MD5 digest
		RawFormat rawFormat = new RawFormat();
		rawFormat.setStep(2);
		rawFormat.setX(0);
		rawFormat.setY(0);
		rawFormat.setWidth(readLittleEndian(in, 2));
		rawFormat.setHeight(readLittleEndian(in, 2));
		in.readFully(new byte[16]);    // code type and size, length, coord flag, width and height again
		int packetCount = readLittleEndian(in, 4);

		RawFormat.Strokes strokes = null;
		int x = 0;
		int y = 0;
		for (int i = 0; i < packetCount; i++) {
			int first = in.readUnsignedByte();
			boolean penDown = true;
			int delx;
			int dely;
			if ((first & 0xC0) == 0x80) {
				delx = (first >> 2) & 0x03;
				dely = first & 0x03;
			} else if ((first & 0xC0) == 0x40) {
				int second = in.readUnsignedByte();
				delx = ((first & 0x0C) << 2) | (second >> 4);
				dely = ((first & 0x03) << 4) | (second & 0x0F);
			} else if ((first & 0xC0) == 0xC0) {
				delx = ((first & 0x0C) << 6) | in.readUnsignedByte();
				dely = ((first & 0x03) << 8) | in.readUnsignedByte();
			} else if ((first & 0x06) == 0x00) {
				int second = in.readUnsignedByte();
				penDown = false;
				delx = second >> 4;
				dely = second & 0x0F;
			} else if ((first & 0x06) == 0x02) {
				penDown = false;
				delx = in.readUnsignedByte();
				dely = in.readUnsignedByte();
			} else if ((first & 0x06) == 0x04) {
				int second = in.readUnsignedByte();
				penDown = (first & 0x01) != 0;
				delx = ((second & 0xF0) << 4) | in.readUnsignedByte();
				dely = ((second & 0x0F) << 8) | in.readUnsignedByte();
			} else {
				penDown = (first & 0x01) != 0;
				delx = in.readUnsignedShort();
				dely = in.readUnsignedShort();
			}
			x += (first & 0x20) == 0 ? delx : -delx;
			y += (first & 0x10) == 0 ? dely : -dely;
			if (!penDown) {
				strokes = rawFormat.addStroke();
			}
			strokes.addPoint(x, y);
		}
		return rawFormat.toString();
	}

	private static void writePacket(ByteArrayOutputStream out, int dx, int dy, boolean penDown) {
		int delx = Math.abs(dx);
		int dely = Math.abs(dy);
		int max = Math.max(delx, dely);
		int signs = (dx < 0 ? 0x20 : 0) | (dy < 0 ? 0x10 : 0);

		if (penDown && max <= 3) {
			out.write(0x80 | signs | (delx << 2) | dely);
		} else if (penDown && max <= 63) {
			out.write(0x40 | signs | ((delx >> 2) & 0x0C) | ((dely >> 4) & 0x03));
			out.write(((delx << 4) & 0xF0) | (dely & 0x0F));
		} else if (penDown && max <= 1023) {
			out.write(0xC0 | signs | ((delx >> 6) & 0x0C) | ((dely >> 8) & 0x03));
			out.write(delx);
			out.write(dely);
		} else if (!penDown && max <= 15) {
			out.write(signs);
			out.write((delx << 4) | dely);
		} else if (!penDown && max <= 255) {
			out.write(signs | 0x02);
			out.write(delx);
			out.write(dely);
		} else if (max <= 4095) {
			out.write(signs | 0x04 | (penDown ? 1 : 0));
			out.write(((delx >> 4) & 0xF0) | ((dely >> 8) & 0x0F));
			out.write(delx);
			out.write(dely);
		} else {
			out.write(signs | 0x06 | (penDown ? 1 : 0));
			out.write(delx >> 8);
			out.write(delx);
			out.write(dely >> 8);
			out.write(dely);
		}
	}

	private static void writeLittleEndian(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(value >> (8 * i));
		}
	}

	private static int readLittleEndian(DataInputStream in, int bytes) throws IOException {
		int value = 0;
		for (int i = 0; i < bytes; i++) {
			value |= in.readUnsignedByte() << (8 * i);
		}
		return value;
	}
}
