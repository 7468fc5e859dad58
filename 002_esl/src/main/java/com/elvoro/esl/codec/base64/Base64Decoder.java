package com.elvoro.esl.codec.base64;

import java.util.Base64;

public class Base64Decoder {

    /**
     * Reads standard Base64; text that is not Base64 throws IllegalArgumentException.
     */
    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
