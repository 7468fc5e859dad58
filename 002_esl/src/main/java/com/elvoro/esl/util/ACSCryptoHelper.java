/*
 * Computes the 16-byte MD5 digest of a byte array, creating a new MessageDigest on each call.
 */
package com.elvoro.esl.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ACSCryptoHelper {

    public static byte[] calculateMD5(byte[] byteInput) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        return messageDigest.digest(byteInput);
    }

}
