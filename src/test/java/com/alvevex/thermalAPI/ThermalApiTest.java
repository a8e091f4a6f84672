/*
 * Robolectric tests for Bluetooth_Printer_2inch_ThermalAPI, run with native graphics so Bitmap
 * drawing and PNG compression produce real pixels. The first test pins the byte prefixes of
 * several text and barcode commands. The second draws a half-black image, converts it with
 * Dynamic_ImagePrint, checks one hex row, then builds image commands from a slice of that hex.
 */
package com.alvevex.thermalAPI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThermalApiTest {
    final Bluetooth_Printer_2inch_ThermalAPI api = new Bluetooth_Printer_2inch_ThermalAPI();

    @Test
    public void textCommandsStartWithThePrinterBytes() {
        assertArrayEquals(new byte[]{27, 75, 3, 'H', 'i'}, api.font_Courier_24("Hi").getBytes());
        assertArrayEquals(new byte[]{0x1B, 0x5A, 0x31, 4, 0x50, 'T', 'A', '4', '2'}, api.barcode_Code_39("TA42").getBytes());
        assertArrayEquals(new byte[]{27, 97, 30}, api.textLineSpacing(30).getBytes());
        // The Code 128 and Codabar strings carry chars above 127, so they are encoded as
        // ISO-8859-1, which maps each char to exactly one byte. The default charset could turn
        // those chars into multi-byte sequences.
        assertArrayEquals(new byte[]{0x1B, 0x5A, 0x32, 5, 0x50, (byte) 0x87, 'A', 'B'},
                api.barcode_Code_128_Only_Alpabates("AB").getBytes(StandardCharsets.ISO_8859_1));
        assertArrayEquals(new byte[]{0x1B, 0x7A, 0x35, 6, (byte) 0xA0, 0x41, '1', '2', '3', '4', 0x54},
                api.barcode_Codabar("1234").getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void anImageBecomesOneBitPerPixelSetWhereItIsDark() throws Exception {
        // Loads OpenCV's native library into this JVM. Without it, any OpenCV call fails with
        // UnsatisfiedLinkError.
        nu.pattern.OpenCV.loadLocally();
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        Paint dark = new Paint();
        dark.setColor(Color.BLACK);
        // The left 100 of the 200 columns are black for the full height, so after conversion the
        // left half of each printed row is dark.
        new Canvas(image).drawRect(0, 0, 100, 100, dark);
        File file = File.createTempFile("half", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        List<String> hex = api.Dynamic_ImagePrint(file.getPath());
        assertEquals(1, hex.size());
        String data = hex.get(0);
        // A 384-dot row is 384 / 8 = 48 bytes. With 250 rows that is 12000 bytes, and at two hex
        // digits per byte the result is 24000 characters, all in one list entry.
        assertEquals(384 / 8 * 250 * 2, data.length());
        // a row is 48 bytes: the left half (dark) all set, the right half (light) clear
        String row = data.substring(100 * 96, 101 * 96);
        assertEquals("FF".repeat(24) + "00".repeat(24), row);

        // The third argument shows up as the third command byte: 100 becomes 0x64 and 250 becomes
        // 0xFA as a signed byte. The four-digit "FFFF" slice follows 0x30 as two 0xFF bytes.
        byte[] command = api.prepare2InchImageData("00:04:3E:98:68:44", data.substring(0, 4), 100);
        assertArrayEquals(new byte[]{0x1B, 0x23, 0x64, 0x30, (byte) 0xFF, (byte) 0xFF}, java.util.Arrays.copyOf(command, 6));
        command = api.prepare2InchImageData("00:04:3E:98:68:44", data.substring(0, 4), 250);
        assertArrayEquals(new byte[]{0x1B, 0x23, (byte) 0xFA, 0x30, (byte) 0xFF, (byte) 0xFF}, java.util.Arrays.copyOf(command, 6));
    }
}
