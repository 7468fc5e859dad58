package com.elvoro.esl.codec.base64;

import java.util.Base64;

public class Base64Encoder {

    /**
     * Standard Base64 with padding and no line breaks.
     */
    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
