/*
 * Turns a signature picture into a Base64 string of pen strokes. convertImage reads the file and
 * calls doConvert, which scans each row for runs of dark pixels and turns each run into points
 * through writePacket. If the string is longer than 32767 characters, the source is shrunk with
 * resize and converted again. writePacket encodes each point as a distance from the last one, so
 * it shares the last position and the packet count with doConvert, which resets them before each
 * scan and writes the count into the header afterwards.
 */
package com.obvivia.signatureimport;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.imageio.ImageIO;

public class SignatureCaptureValueConverter {
	/**
	 * Last point written and number of packets so far; they live on the instance, so calls on one
	 * instance must not overlap.
	 */
	private int previous_x = 0;
	private int previous_y = 0;
	private int packetCount = 0;
	
    public String convertImage(String filePath, int rgbThreshold) throws IOException {
    	BufferedImage sourceImage = ImageIO.read(new File(filePath));
    	String convertToVectorFromImage = "";
    	
    	convertToVectorFromImage = doConvert(sourceImage, rgbThreshold);
    	
    	double factor = 1.0;
    	// in case of too much big signature image, make it smaller untill it fits
    	while (convertToVectorFromImage.length() > 32767) {
    		factor+=0.1;
    		
    		// Each retry scales the original, not the last result; e.g. 500x200 at factor 1.1
    		// becomes 454x181.
    		BufferedImage newImage = resize(sourceImage, (int)(sourceImage.getWidth() / factor), (int)(sourceImage.getHeight() / factor));
	    	convertToVectorFromImage = doConvert(newImage, rgbThreshold);
    	}
    			
    	return convertToVectorFromImage;
    }
    
    /**
     * Returns Base64 of a 4-byte prefix, an MD5 digest and a body made of a 24-byte header plus
     * the stroke packets.
     */
    private String doConvert(BufferedImage bmp, int rgbThreshold) throws IOException {
    	int pixel_x = 0, start_x = 0;
    	byte[] vectorResult = null;
    	
    	// every conversion starts from the origin with an empty packet count
    	previous_x = 0;
    	previous_y = 0;
    	packetCount = 0;
    	
    	int h = bmp.getHeight();
    	int w = bmp.getWidth();

    	try (ByteArrayOutputStream barray = new ByteArrayOutputStream()) {
	    	for (int y = 0; y < h; y++)   {
				Boolean previous = false;
				// x == w stands for a light pixel past the row's end, which closes a run that
				// reaches the last pixel.
				for (int x = 0; x <= w; x++)   {
					Color mycolor = new Color(x < w ? bmp.getRGB(x, y) : 0xFFFFFF);
					int r = mycolor.getRed();
					int g = mycolor.getGreen();
					int b = mycolor.getBlue();
								
					// Ink means the integer mean of red, green and blue is at most rgbThreshold;
					// e.g. 100,100,100 against 128 is ink. Alpha is not looked at.
					Boolean drawPixel = x < w && (r + g + b) / 3 <= rgbThreshold;
	
					if (drawPixel && previous) {
						pixel_x = x;
					} else if (drawPixel) {
						pixel_x = x;
						start_x = x;
						previous = true;
					} else if(previous) {
						if (pixel_x - start_x >= 2) {
							writePacket(start_x, y, false, barray);
							writePacket((start_x + pixel_x) / 2, y, true, barray);
							writePacket(pixel_x, y, true, barray);
						} else if (pixel_x - start_x == 1) {
							writePacket(start_x, y, false, barray);
							writePacket(pixel_x, y, false, barray);
						} else if (pixel_x == start_x) {
							writePacket(start_x, y, false, barray);
						}
			
						previous = false;
					}
				}
			}
			vectorResult = barray.toByteArray();
    	}

    	// create resultant data
    	byte[] firstHalfArray = null;
		try (ByteArrayOutputStream barray = new ByteArrayOutputStream()) {
			// Width and height are written as 16-bit little-endian values.
			barray.write((byte)(w & 0xFF));
			barray.write((byte)(w >> 8 & 0xFF));
			barray.write((byte)(h & 0xFF));
			barray.write((byte)(h >> 8  & 0xFF));

			barray.write((byte)0x03);  // Code Type = 3 RLE
			barray.write((byte)0x00);
			barray.write((byte)0x03);  // Code Size = 3
			barray.write((byte)0x00);

			// The length counts the bytes after this field: 12 bytes of flag, size and count plus
			// the packets; e.g. 100 packet bytes give 112.
			barray.write((byte)((vectorResult.length+12) & 0xFF));
			barray.write((byte)((vectorResult.length+12) >> 8 & 0xFF));
			barray.write((byte)((vectorResult.length+12) >> 16 & 0xFF));
			barray.write((byte)((vectorResult.length+12) >> 24 & 0xFF));
			
			barray.write((byte)0x03);  // coord flag
			barray.write((byte)0x00);
			barray.write((byte)0x00);
			barray.write((byte)0x00);

			barray.write((byte)(w & 0xFF));
			barray.write((byte)(w >> 8 & 0xFF));
			barray.write((byte)(h & 0xFF));
			barray.write((byte)(h >> 8  & 0xFF));

			// The count is complete only now, after the scan has finished.
			barray.write((byte)(packetCount & 0xFF));
			barray.write((byte)(packetCount >> 8  & 0xFF));
			barray.write((byte)(packetCount >> 16  & 0xFF));
			barray.write((byte)(packetCount >> 24  & 0xFF));

			// output the stroke data
			for (byte b : vectorResult) 
				barray.write(b);

			firstHalfArray = barray.toByteArray();
	
			byte[] afterMD5 = null;
			try {
		         MessageDigest md = MessageDigest.getInstance("MD5");
		         afterMD5 = md.digest(firstHalfArray);
		    } catch (NoSuchAlgorithmException e) {
		         e.printStackTrace();
		    }
			
			// write our MD5 digest
	    	String encode = "";
	    	try (ByteArrayOutputStream barray2 = new ByteArrayOutputStream()) {
		    	barray2.write((byte)0x01);
		    	barray2.write((byte)0x00);
		    	barray2.write((byte)0x00);
		    	barray2.write((byte)0x00);
				
				for(byte b : afterMD5)
					barray2.write(b);
				for(byte b : firstHalfArray)
					barray2.write(b);
				
				encode = new String(Base64.getEncoder().encode(barray2.toByteArray()));
				return encode;
			} 
		}
    }
    

    /**
     * Encodes a point as its distance from the last point, with direction in sign bits, and then
     * makes it the last point. The smallest packet that holds the larger distance is chosen.
     */
    private void writePacket(int x, int y, Boolean input_pen, ByteArrayOutputStream bw) throws IOException {
    	int max_val, packet_type = 0, signx, signy, pen = 0;

    	int delx = Math.abs(previous_x - x);
    	int dely = Math.abs(previous_y - y);
    	max_val = Math.max(delx, dely);

    	// calculate the packet type
    	if (input_pen) {
    		pen = 1;
    		if (max_val <= 3)
    			packet_type = 1;
    		else if (max_val <= 63) 
    			packet_type = 2;
    		else if (max_val <= 1023) 
    			packet_type = 3;
    		else if (max_val <= 4095)
    			packet_type = 4;
    		else 
    			packet_type = 5;
    	} else {
    		if (max_val <= 15)
    			packet_type = 6;
    		else if (max_val <= 255)
    			packet_type = 7;
    		else if (max_val <= 4095)
    			packet_type = 4;
    		else
    			packet_type = 5;
    	}

    	// is the x or y coordinate less than the previous
    	signx = previous_x<=x ? 0 : 0x20;
    	signy = (previous_y<=y ) ? 0 : 0x10;

    	// output the change in value in a RLE (run length encoding) format
    	packetCount++;
    	switch(packet_type)
    	{
    		case 1:
    			// E.g. a pen-down step from (10,5) to (12,5) gives the byte 0x88.
    			bw.write((byte)(0x80 | signx | signy | (((delx) & 0x03) << 2) | (dely & 0x03))); 
    			break; // 0,1,2,3
    		case 2:
    			// Bits 4-5 of each distance go in the first byte and the low four bits in the
    			// second; e.g. delx 40 and dely 3 give 0x48, 0x83.
    			bw.write((byte)(0x40 | signx | signy | ((delx >> 2) & 0x0C) | ((dely >> 4) & 0x03))); 
    			bw.write((byte)(((delx << 4) & 0xF0) | (dely & 0x0F))); 
    			break;
    		case 3:
    			// Bits 8-9 of each distance go in the first byte and the low eight bits in the
    			// next two.
    			bw.write((byte)(0xC0 | signx | signy | ((delx >> 6) & 0x0C) | ((dely >> 8) & 0x03))); 
    			bw.write((byte)(delx & 0xFF)); 
    			bw.write((byte)(dely & 0xFF));
    			break;

    		case 4:
    			bw.write((byte)(0x00 | signx | signy | 0x04 | pen)); 
    			// Bits 8-11 of delx and dely share this byte.
    			bw.write((byte)(((delx >> 4) & 0xF0) | ((dely >> 8) & 0x0F))); 
    			bw.write((byte)(delx & 0xFF));
    			bw.write((byte)(dely & 0xFF)); 
    			break;

    		case 5:
    			bw.write((byte)(signx | signy | 0x06 | pen)); 
    			// Both distances are written as full 16-bit big-endian values.
    			bw.write((byte)(delx >> 8 & 0xFF)); 
    			bw.write((byte)(delx & 0xFF)); 
    			bw.write((byte)(dely >> 8 & 0xFF));
    			bw.write((byte)(dely & 0xFF)); 
    			break;

    		case 6:
    			bw.write((byte)(signx | signy)); 
    			bw.write((byte)(((delx << 4) & 0xF0) | (dely & 0x0F))); 
    			break;

    		case 7:
    			bw.write((byte)(signx | signy | 0x02));
    			bw.write((byte)(delx & 0xFF)); 
    			bw.write((byte)(dely & 0xFF)); 
    			break;
    	}
    	previous_x = x;
    	previous_y = y;
    }


    private BufferedImage resize(BufferedImage img, int newW, int newH) { 
        // getScaledInstance gives an Image rather than a BufferedImage, so it is drawn onto a new
        // ARGB buffer that doConvert can read with getRGB.
        Image tmp = img.getScaledInstance(newW, newH, Image.SCALE_SMOOTH);
        BufferedImage dimg = new BufferedImage(newW, newH, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = dimg.createGraphics();
        g2d.drawImage(tmp, 0, 0, null);
        g2d.dispose();

        return dimg;
    }  
    
}
