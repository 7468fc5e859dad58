/*
 * Runs RawFormat's main with System.out captured and checks that it prints the raw text of two
 * strokes, then a stroke line followed by point lines for each stroke.
 */
package com.elvoro.esl.signer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class RawFormatTest {

    @Test
    void mainWritesTheStrokesThenReadsThemBack() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            RawFormat.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The trailing empty string makes the join end with a line separator, matching the last
        // println.
        assertEquals(String.join(System.lineSeparator(), "2_0_0_100_50!10_20_30_40'!50_60'",
                "stroke", "point: 10", "point: 20", "point: 30", "point: 40", "stroke", "point: 50", "point: 60", ""),
                printed.toString());
    }
}
