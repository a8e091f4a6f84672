/*
 * Builds printer command strings by putting fixed control bytes in front of caller text, and turns
 * an image file into hex text for printing. Each text, font and barcode method is independent and
 * returns a String whose chars stand for raw bytes. Images go through Dynamic_ImagePrint, which
 * sets morphImgSave, calls getResizedBitmap to fill the static Hexstr, and then splits Hexstr into
 * chunks. prepare2InchImageData puts a header in front of one hex chunk and decodes it to bytes.
 * The static fields are shared by every instance, so overlapping image jobs overwrite each other's
 * Hexstr and file paths.
 */
package com.alvevex.thermalAPI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.highgui.Highgui;
import org.opencv.imgproc.Imgproc;

/**
 * Fields marked static hold the image pipeline's settings and results and are read and written by
 * the static getResizedBitmap.
 */
public class Bluetooth_Printer_2inch_ThermalAPI {

	/**
	 * Builds command strings for the 2 inch Bluetooth thermal printer: fonts,
	 * line control, barcodes, printer settings and image data.
	 */

	// OpenCV Image processing variables
	static double minThresh = 70;
	/**
	 * With THRESH_BINARY_INV, a grey value above minThresh becomes 0 and any other value becomes
	 * maxThresh, so dark areas of the photo end up as 255.
	 */
	static double maxThresh = 255;
	/**
	 * Set only by getResizedBitmap and read by Dynamic_ImagePrint after that call returns; it
	 * keeps the last image's data until the next image replaces it.
	 */
	static String Hexstr = "";
	/**
	 * getResizedBitmap writes the thresholded image to this path, so a direct call to it uses
	 * whatever path was last stored here.
	 */
	static String morphImgSave = "";
	/**
	 * resize.jpg and morp.jpg are written to the root of external storage, so that storage must be
	 * writable.
	 */
	static String imagesDir = "" + Environment.getExternalStorageDirectory(); // images
																				// folder
	// image resolution size (250x384)
	static int imgheight = 250;
	/**
	 * The bit-packing loop reads exactly imgwidth by imgheight pixels and packs 8 pixels per byte,
	 * so 384 wide gives 48 bytes per row and 12000 bytes in all.
	 */
	static int imgwidth = 384;

	// Hex String split string max length
	static int splitStrLength = 24000;

	/**
	 * Becomes true once Hexstr has been filled and is never set back to false in this class.
	 */
	static boolean flag = false;

	/**
	 * Holds the path of the last image given to Dynamic_ImagePrint.
	 */
	String capturedImgSave = "";

	
	/***************************************** START OF FONT SETTING METHODS ***************************************/	
	
	/**
	 * font Courier 10
	 */

	public String font_Courier_10(String data) {
		// Each font method puts three bytes, ESC (27), 75 and a number from 0 to 15, in front of
		// data. Every byte is below 0x80, so the default charset maps each one to a single char. A
		// null data adds the text "null".
		byte[] myByteArray = { 27, 75, 0 };
		String dataRequired = new String(myByteArray);
		return dataRequired + data;

	}

	/**
	 * font Courier 19
	 */

	public String font_Courier_19(String data) {
		byte[] myByteArray = { 27, 75, 1 };
		String dataRequired = new String(myByteArray);
		return dataRequired + data;

	}

	/**
	 * font Courier 20
	 */

	public String font_Courier_20(String data) {
		byte[] myByteArray = { 27, 75, 2 };
		String dataRequired = new String(myByteArray);
		return dataRequired + data;

	}

	/**
	 * font Courier 24
	 */

	public String font_Courier_24(String data) {
		byte[] myByteArray = { 27, 75, 3 };
		String dataRequired = new String(myByteArray);
		return dataRequired + data;

	}

	/**
	 * font Courier 25
	 */

	public String font_Courier_25(String data) {
		byte[] myByteArray = { 27, 75, 4 };
		String dataRequired = new String(myByteArray);
		return dataRequired + data;

	}

	/**
	 * font Courier 27
	 */

	public String font_Courier_27(String data) {
		byte[] myByteArray = { 27, 75, 5 };
		String dataRequired = new String(myByteArray);
		return dataRequired + data;

	}

	/**
	 * font Courier 29
	 */

	public String font_Courier_29(String data) {
		byte[] myByteArray = { 27, 75, 6 };
		String dataRequired = new String(myByteArray);
		return dataRequired + data;

	}

	/**
	 * font Courier 32
	 */

	public String font_Courier_32(String data) {
		byte[] myByteArray = { 27, 75, 7 };
		String dataRequired = new String(myByteArray);
		return dataRequired + data;

	}

	/**
	 * font Courier 34
	 */

	public String font_Courier_34(String data) {
		byte[] myByteArray = { 27, 75, 8 };
		String dataRequired = new String(myByteArray);
		return dataRequired + data;

	}

	/**
	 * font Courier 38
	 */

	public String font_Courier_38(String data) {
		byte[] myByteArray = { 27, 75, 9 };
		String dataRequired = new String(myByteArray);
		return dataRequired + data;

	}

	/**
	 * font Courier 42
	 */

	public String font_Courier_42(String data) {
		byte[] myByteArray = { 27, 75, 10 };
		String dataRequired = new String(myByteArray);
		return dataRequired + data;

	}

	/**
	 * font Courier 48
	 */

	public String font_Courier_48(String data) {
		byte[] myByteArray = { 27, 75, 11 };
		String dataRequired = new String(myByteArray);
		return dataRequired + data;

	}

	/**
	 * font Sans Serif 32
	 */

	public String font_SansSerif_32(String data) {
		byte[] myByteArray = { 27, 75, 12 };
		String dataRequired = new String(myByteArray);
		return dataRequired + data;

	}

	/**
	 * font Sans Serif 34
	 */

	public String font_SansSerif_34(String data) {
		byte[] myByteArray = { 27, 75, 13 };
		String dataRequired = new String(myByteArray);
		return dataRequired + data;

	}

	/**
	 * font Sans Serif 38
	 */

	public String font_SansSerif_38(String data) {
		byte[] myByteArray = { 27, 75, 14 };
		String dataRequired = new String(myByteArray);
		return dataRequired + data;

	}

	/**
	 * font Sans Serif 8
	 */

	public String font_SansSerif_8(String data) {
		byte[] myByteArray = { 27, 75, 15 };
		String dataRequired = new String(myByteArray);
		return dataRequired + data;

	}

	// Font Height_On
	public String font_Double_Height_On() {

		// Returns only the single byte 28, with no text, so the caller has to put the text between
		// this and the matching Off string.
		byte[] myByteArray = { 28 };
		String dataRequired = new String(myByteArray);
		return dataRequired;

	}

	// Font Height_Off
	public String font_Double_Height_Off() {

		byte[] myByteArray = { 29 };
		String dataRequired = new String(myByteArray);
		return dataRequired;

	}

	// Font double Height and Width On

	public String font_Double_Height_Width_On() {

		// The On and Off pair differ only in the second byte, 68 against 100.
		byte[] myByteArray = { 18, 68 };
		String dataRequired = new String(myByteArray);
		return dataRequired;

	}

	// Font double Height and Width Off
	public String font_Double_Height_Width_Off() {

		byte[] myByteArray = { 18, 100 };
		String dataRequired = new String(myByteArray);
		return dataRequired;

	}

	// Text line spacing
	public String textLineSpacing(int text) {

		// The argument becomes the third byte through ConvertIntToHex, so it has to fit whatever
		// byte that helper returns.
		ConvertIntToHex d = new ConvertIntToHex();
		byte inneByte = d.convertIntToHex(text);
		byte[] myByteArray = { 27, 97, inneByte };
		String dataRequired = new String(myByteArray);
		return dataRequired;

	}

	// switch On Emphasized
	public String font_Emphasized_On() {

		// 49 and 48 are the ASCII digits '1' and '0', so On and Off differ only in this last byte.
		byte[] myByteArray = { 27, 85, 49 };
		String dataRequired = new String(myByteArray);
		return dataRequired;

	}

	// switch Off Emphasized

	public String font_Emphasized_Off() {

		byte[] myByteArray = { 27, 85, 48 };
		String dataRequired = new String(myByteArray);
		return dataRequired;

	}

	
	/******************************************************* TEXT LINE CONTROL **********************************************/
	
	// Carriage Return

	public String carriage_Return() {
		// Each line-control method returns a single ASCII control byte with no argument.
		byte[] myByteArray = { 13 };
		String dataRequired = new String(myByteArray);
		return dataRequired;

	}

	// Back Space
	public String BackSpace() {

		byte[] myByteArray = { 8 };
		String dataRequired = new String(myByteArray);
		return dataRequired;

	}

	// Horizontal Tab

	public String horizontal_Tab() {
		byte[] myByteArray = { 9 };
		String dataRequired = new String(myByteArray);
		return dataRequired;

	}

	// Line Feed

	public String line_Feed() {
		byte[] myByteArray = { 10 };
		String dataRequired = new String(myByteArray);
		return dataRequired;

	}

	// Variable size line feed
	public String variable_Size_Line_Feed(int text) {

		// Same pattern as textLineSpacing, with 74 as the command byte.
		ConvertIntToHex d = new ConvertIntToHex();
		byte inneByte = d.convertIntToHex(text);
		byte[] myByteArray = { 27, 74, inneByte };
		String dataRequired = new String(myByteArray);
		return dataRequired;

	}

	// Variable size Reverse Line feed
	public String variable_Size_Reverse_Line_Feed(int text) {
		// Four bytes instead of three: 81 comes before the 74 that the forward feed uses.
		ConvertIntToHex d = new ConvertIntToHex();
		byte inneByte = d.convertIntToHex(text);
		byte[] myByteArray = { 27, 81, 74, inneByte };
		String dataRequired = new String(myByteArray);
		return dataRequired;

	}

	// Vertical Tab
	public String vertical_Tab() {
		byte[] myByteArray = { 11 };
		String dataRequired = new String(myByteArray);
		return dataRequired;
	}

	// Form Feed
	public String form_Feed() {
		byte[] myByteArray = { 12 };
		String dataRequired = new String(myByteArray);
		return dataRequired;

	}

	
	/**************************************************************** BARCODE METHODS *******************************************************/	
	
	
	// barcode_Code_39
		public String barcode_Code_39(String data) {
			// The header is ESC, 0x5A, 0x31, the length of data as a count, and then 0x50.
			// Example: "ABC123" gives a count of 6.
			byte[] commandByte = new byte[5];
			int len = data.length();
			Integer.toHexString(len);
			// Byte.valueOf reads the length as decimal text, so a length over 127 throws
			// NumberFormatException, and a null data throws at data.length().
			byte[] integer = { Byte.valueOf(String.valueOf(len)) };
			commandByte[0] = (byte) 0x1B;
			commandByte[1] = (byte) 0x5A;
			commandByte[2] = (byte) 0x31;
			commandByte[3] = integer[0]; // No of parameters
			commandByte[4] = (byte) 0x50;

			String dataRequired = new String(commandByte);
			dataRequired = dataRequired.concat(data);
			return dataRequired;

		}

		// barcodeOnly_Code_39
		public String barcodeOnly_Code_39(String data) {
			// Same as barcode_Code_39 except that the second byte is 0x7A instead of 0x5A.
			byte[] commandByte = new byte[5];
			int len = data.length();
			Integer.toHexString(len);
			byte[] integer = { Byte.valueOf(String.valueOf(len)) };
			commandByte[0] = (byte) 0x1B;
			commandByte[1] = (byte) 0x7A;
			commandByte[2] = (byte) 0x31;
			commandByte[3] = integer[0]; // No of parameters
			commandByte[4] = (byte) 0x50;

			String dataRequired = new String(commandByte);
			dataRequired = dataRequired.concat(data);

			return dataRequired;

		}

		// barcode_Code_128_Only_Alpabates
		public String barcode_Code_128_Only_Alpabates(String data) {
			// The count is the length of data plus 3, so data can be at most 124 chars long before
			// Byte.valueOf throws. Example: "ABC123" gives a count of 9.
			byte[] commandByte = new byte[6];
			int len = data.length() + 3;
			Integer.toHexString(len);
			byte[] integer = { Byte.valueOf(String.valueOf(len)) };
			commandByte[0] = (byte) 0x1B;
			commandByte[1] = (byte) 0x5A;
			commandByte[2] = (byte) 0x32;
			commandByte[3] = integer[0]; // No of parameters
			commandByte[4] = (byte) 0x50;
			// 0x87 is above 0x7F, so the header is built with ISO-8859-1, which maps each byte to
			// the char of the same value. Getting the bytes back from the string needs ISO-8859-1
			// encoding.
			commandByte[5] = (byte) 0x87;
			String dataRequired = new String(commandByte, StandardCharsets.ISO_8859_1);
			dataRequired = dataRequired.concat(data);
			return dataRequired;

		}

		// barcode_Code_128_Only_Numerics
		public String barcode_Code_128_Only_Numerics(String data) {
			byte[] commandByte = new byte[6];
			int len = data.length() + 3;
			Integer.toHexString(len);
			byte[] integer = { Byte.valueOf(String.valueOf(len)) };
			commandByte[0] = (byte) 0x1B;
			commandByte[1] = (byte) 0x5A;
			commandByte[2] = (byte) 0x32;
			commandByte[3] = integer[0]; // No of parameters
			commandByte[4] = (byte) 0x50;
			// Differs from the alphabetic variant only in this last header byte.
			commandByte[5] = (byte) 0x88;
			String dataRequired = new String(commandByte, StandardCharsets.ISO_8859_1);
			dataRequired = dataRequired.concat(data);
			return dataRequired;

		}

		// barcode_Code_128_Alpha_Numerics
		public String barcode_Code_128_Alpha_Numerics(String data) {
			byte[] commandByte = new byte[6];
			int len = data.length() + 3;
			// Prints the count, the count byte and the full command to standard output every time
			// it is called.
			System.out.println(len);
			Integer.toHexString(len);
			byte[] integer = { Byte.valueOf(String.valueOf(len)) };
			System.out.println(String.valueOf(integer[0]));
			commandByte[0] = (byte) 0x1B;
			commandByte[1] = (byte) 0x5A;
			commandByte[2] = (byte) 0x32;
			commandByte[3] = integer[0]; // No of parameters
			commandByte[4] = (byte) 0x50;
			commandByte[5] = (byte) 0x89;

			String dataRequired = new String(commandByte, StandardCharsets.ISO_8859_1);
			dataRequired = dataRequired.concat(data);
			System.out.println(dataRequired);
			return dataRequired;

		}

		// barcode_UCC_EAN_128

		public String barcode_UCC_EAN_128(String data) {
			byte[] commandByte = new byte[6];
			int len = data.length() + 3;
			Integer.toHexString(len);
			byte[] integer = { Byte.valueOf(String.valueOf(len)) };
			commandByte[0] = (byte) 0x1B;
			commandByte[1] = (byte) 0x5A;
			commandByte[2] = (byte) 0x32;
			commandByte[3] = integer[0]; // No of parameters
			commandByte[4] = (byte) 0x50;
			// The header is the same as the other Code 128 methods except for the last byte, 0x86.
			commandByte[5] = (byte) 0x86;
			String dataRequired = new String(commandByte, StandardCharsets.ISO_8859_1);
			dataRequired = dataRequired.concat(data);
			return dataRequired;

		}

		// barcode_UPC_A
		public String barcode_UPC_A(String data) {
			byte[] commandByte = new byte[5];
			commandByte[0] = (byte) 0x1B;
			commandByte[1] = (byte) 0x5A;
			commandByte[2] = (byte) 0x34;
			// The count is fixed at 12 whatever the length of data is, so data is expected to hold
			// 12 characters.
			commandByte[3] = (byte) 0x0C; // No of parameters = 12
			commandByte[4] = (byte) 0xF0;

			String dataRequired = new String(commandByte, StandardCharsets.ISO_8859_1);
			dataRequired = dataRequired.concat(data);
			return dataRequired;

		}

		// barcode_UPC_E

		public String barcode_UPC_E(String data) {
			byte[] commandByte = new byte[5];
			// Unlike UPC-A, the count here is the length of data plus 3, set after a five-byte
			// header with no extra sub-command byte.
			int len = data.length() + 3;
			Integer.toHexString(len);
			byte[] integer = { Byte.valueOf(String.valueOf(len)) };
			commandByte[0] = (byte) 0x1B;
			commandByte[1] = (byte) 0x5A;
			commandByte[2] = (byte) 0x34;
			commandByte[3] = integer[0]; // No of parameters
			commandByte[4] = (byte) 0xF0;

			String dataRequired = new String(commandByte, StandardCharsets.ISO_8859_1);
			dataRequired = dataRequired.concat(data);
			return dataRequired;

		}

		// barcode_EAN_JAN_8
		public String barcode_EAN_JAN_8(String data) {
			byte[] commandByte = new byte[5];

			int len = data.length() + 3;

			Integer.toHexString(len);
			byte[] integer = new byte[1];
			integer[0] = Byte.valueOf(String.valueOf(len));
			commandByte[0] = (byte) 0x1B;
			commandByte[1] = (byte) 0x5A;
			commandByte[2] = (byte) 0x34;
			// The count byte is fixed at 8 here, not taken from len, but len is still parsed by
			// Byte.valueOf above and throws for data longer than 124 chars.
			commandByte[3] = (byte) 0x08; // No of parameters
			commandByte[4] = (byte) 0xF0;

			String dataRequired = new String(commandByte, StandardCharsets.ISO_8859_1);
			dataRequired = dataRequired.concat(data);
			return dataRequired;

		}

		// barcode_EAN_JAN_13
		public String barcode_EAN_JAN_13(String data) {
			byte[] commandByte = new byte[5];

			commandByte[0] = (byte) 0x1B;
			commandByte[1] = (byte) 0x5A;
			commandByte[2] = (byte) 0x34;
			// Fixed count of 13 (0x0D), whatever the length of data is.
			commandByte[3] = (byte) 0x0D; // No of parameters
			commandByte[4] = (byte) 0xF0;

			String dataRequired = new String(commandByte, StandardCharsets.ISO_8859_1);
			dataRequired = dataRequired.concat(data);
			return dataRequired;

		}

		// barcode_Codabar
		public String barcode_Codabar(String data) {
			// The count is the length of data plus 2, and the header ends with 0x41. Example:
			// "1234" gives a count of 6.
			byte[] commandByte = new byte[6];
			int len = data.length() + 2;
			Integer.toHexString(len);
			byte[] integer = { Byte.valueOf(String.valueOf(len)) };
			commandByte[0] = (byte) 0x1B;
			commandByte[1] = (byte) 0x7A;
			commandByte[2] = (byte) 0x35;
			commandByte[3] = integer[0]; // No of parameters
			commandByte[4] = (byte) 0xA0;
			commandByte[5] = (byte) 0x41; // command
			// A 0x54 byte goes after data, so the result is header, data, then this one byte.
			byte[] terminatorByte = { (byte) 0x54 };
			String dataRequired = new String(commandByte, StandardCharsets.ISO_8859_1);
			String terminator = new String(terminatorByte);
			dataRequired = dataRequired.concat(data);
			dataRequired = dataRequired.concat(terminator);
			return dataRequired;

		}

		/************************************************************************* OTHER PRINT SETTINGS ****************************************************/
		
		// This method is used to switch On buzzer sound
		public String bell() {
			// Returns only the single byte 7.
			byte[] myByteArray = { 7 };
			String dataRequired = new String(myByteArray);
			return dataRequired;
		}

		// cancel
		public String cancel() {
			byte[] myByteArray = { 24 };
			String dataRequired = new String(myByteArray);
			return dataRequired;
		}

		// This command sets the contrast of the printing

		public String print_Contrast(int text) {

			// Same pattern as textLineSpacing, with 80 as the command byte.
			ConvertIntToHex d = new ConvertIntToHex();
			byte inneByte = d.convertIntToHex(text);
			byte[] myByteArray = { 27, 80, inneByte };
			String dataRequired = new String(myByteArray);
			return dataRequired;

		}

		// Reset

		public String Reset() {
			// Returns the two bytes ESC and 99, with no arguments.
			byte[] myByteArray = { 27, 99 };
			String dataRequired = new String(myByteArray);
			return dataRequired;

		}

		// Turn Printer Off
		public String turn_Printer_Off() {
			// The last byte is fixed at 1, with no argument taken.
			byte[] myByteArray = { 27, 42, 1 };
			String dataRequired = new String(myByteArray);
			return dataRequired;

		}

		
	/**************************************************************** IMAGE PRINT METHODS ****************************************************/
		
		public byte[] prepare2InchImageData(String address, String hexStr, int height) {

			// Stays null only if an exception is thrown before allocation; after that, the array
			// is returned even when decoding stops part way.
			byte[] fullData = null;

			try {

				// height has to be from 0 to 255 to give exactly two hex digits (250 gives "FA").
				// A larger value adds digits and shifts every byte that follows.
				String byteNum = String.format("%02X", height);

				// The header is built as hex text: ESC (1B), '#' (23), the height as two hex
				// digits, then '0' (30).
				String x = "1B23" + byteNum + "30" + hexStr;

				// decode the hex string two characters per byte
				fullData = new byte[x.length() / 2];
				int c = 0;
				// Two hex characters make one byte. Example: height 100 and hexStr "FF00" give x =
				// "1B236430FF00", the 6 bytes 1B 23 64 30 FF 00. An odd-length x drops its last
				// character.
				for (int i = 0; i < x.length() - 1; i = i + 2) {
					int temp3 = Integer.parseInt(x.substring(i, i + 1), 16);
					int temp4 = Integer.parseInt(x.substring(i + 1, i + 2), 16);
					fullData[c] = (byte) (temp3 * 16 + temp4);
					c++;
				}

				return fullData;

			} catch (Exception e) {
				// A character that is not a hex digit, including the "null" text that a null
				// hexStr becomes, throws NumberFormatException here. The bytes after the bad pair
				// stay 0 in the returned array.
				e.printStackTrace();
			}

			return fullData;
		}

		/**
		 * Decodes the file, builds Hexstr through getResizedBitmap, and splits it into chunks of
		 * up to splitStrLength chars for printing one at a time.
		 */
		public List<String> Dynamic_ImagePrint(String image_path) {
			List<String> hexStrList = null;

			// reading and converting file to bitmap formate
			File imageFile = new File(image_path);
			capturedImgSave = imageFile.getPath();
			File morp = new File(imagesDir, "morp.jpg");
			// morphImgSave has to be set before getResizedBitmap runs, because that method writes
			// its thresholded image to this path.
			morphImgSave = morp.getPath();
			// decodeFile returns null for an unreadable file, and getResizedBitmap then throws
			// NullPointerException at bm.getWidth(); nothing here catches it.
			Bitmap bitmap1 = BitmapFactory.decodeFile(capturedImgSave);

			// IMAGE MANIPULATION: fills Hexstr with the image data
			getResizedBitmap(bitmap1, imgheight, imgwidth);

			// Splitting and inserting String data to variable size array list
			SplitHexString ss = new SplitHexString();
			// Reads the static Hexstr that getResizedBitmap has just filled, so the two calls have
			// to stay in this order.
			hexStrList = ss.splitHexString(Hexstr, splitStrLength);

			return hexStrList;

		}

		/**
		 * Scales the bitmap, converts it to grey, equalises it and applies a threshold with
		 * OpenCV. It then packs imgwidth by imgheight pixels into bytes and stores their hex form
		 * in Hexstr; the scaled color bitmap is the return value.
		 */
		public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			// The two scales are worked out separately, so the aspect ratio is not kept. Example:
			// a 768x500 input gives 0.5 and 0.5, which makes 384x250.
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			// OpenCV's Size takes width first. cvtColor and threshold reallocate their outputs to
			// match their input anyway, so the output size comes from resizeMat.
			Size imgSize = new Size(newHeight, newWidth);
			// CREATE A MATRIX FOR THE MANIPULATION
			Matrix matrix = new Matrix();
			// RESIZE THE BIT MAP
			matrix.postScale(scaleWidth, scaleHeight);

			// "RECREATE" THE NEW BITMAP
			Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

			Mat resizeMat = new Mat();
			// bitmapToMat gives a four-channel RGBA Mat, which COLOR_RGB2GRAY accepts as input.
			Utils.bitmapToMat(resizedBitmap, resizeMat);
			File resize = new File(imagesDir, "resize.jpg");
			String reSizeSave = resize.getPath();
			// The scaled image is saved as resize.jpg under imagesDir; this is a side effect only
			// and is not read back here.
			Highgui.imwrite(reSizeSave, resizeMat);

			Mat grey = new Mat(imgSize, CvType.CV_8UC1);
			Mat morphologyImgMat = new Mat(imgSize, CvType.CV_8UC1);

			Bitmap.createBitmap(resizeMat.width(), resizeMat.height(), Bitmap.Config.ARGB_8888);

			// OPEN CV BLOCK
			Imgproc.cvtColor(resizeMat, grey, Imgproc.COLOR_RGB2GRAY); // converting
																		// to
																		// grey
																		// scale
																		// image

			Bitmap morphImage = Bitmap.createBitmap(resizeMat.width(), resizeMat.height(), Bitmap.Config.ARGB_8888);

			// Equalising spreads grey values over the full range before the fixed threshold of 70
			// is applied, so the cut-off depends on each image's own contrast.
			Imgproc.equalizeHist(grey, grey);

			// thresholding
			Imgproc.threshold(grey, morphologyImgMat, minThresh, maxThresh, Imgproc.THRESH_BINARY_INV);

			// morphImage is ARGB_8888, so each grey value is copied into its color channels, and
			// the loop below reads them through getPixel.
			Utils.matToBitmap(morphologyImgMat, morphImage);
			Highgui.imwrite(morphImgSave, morphologyImgMat);
			// The native Mats are released here because their memory is not managed by the Java
			// heap; after this line only morphImage is used.
			resizeMat.release();
			grey.release();
			morphologyImgMat.release();

			// CONVERTING THE BLACK AND WHITE BITMAP TO BINARY BITMAP AND A
			// HEXADECIMAL STRING

			StringBuffer bf = new StringBuffer();
			StringBuffer sb = new StringBuffer();
			int k = 0;
			// Allocated from the static sizes, not from newWidth and newHeight. The bitmap has to
			// be at least imgwidth by imgheight, or getPixel throws IllegalArgumentException.
			byte bArry[] = new byte[(imgwidth / 8) * imgheight];

			byte b = 0;
			int clr = 0;

			for (int i = 0; i < imgheight; i++) {
				for (int j = 0; j < imgwidth; j++) {
					clr = morphImage.getPixel(j, i);
					// Keeps the low byte, the blue channel, which equals the grey value for a
					// bitmap made from a single-channel Mat.
					clr = clr & 0x000000ff;
					if (clr == 0) {
						bf.append("1");
						// A 0 pixel, which was bright in the photo, shifts in a 0 bit, and a 255
						// pixel shifts in a 1. For example, pixels 255,0,0,0,0,0,0,255 pack to
						// 0x81.
						b = (byte) (b << 1);
					} else if (clr == 255) {
						bf.append("0");
						b = (byte) ((b << 1) + 1);
					} else
						bf.append("x");

					// every 8 pixels make one byte
					if (j % 8 == 7) {
						// imgwidth is a multiple of 8, so each row ends exactly on a byte
						// boundary, and k reaches (imgwidth / 8) * imgheight.
						bArry[k] = b;
						k++;
						b = 0;
					}
				}
			}

			ConvertBinary2Hexadecimal cc = new ConvertBinary2Hexadecimal();

			// Replaces any earlier image data; Dynamic_ImagePrint reads it after this method
			// returns.
			Hexstr = cc.convertBinary2Hexadecimal(bArry);
			flag = true;

			// The returned bitmap is the scaled color image, not the black and white one that was
			// packed into Hexstr.
			return resizedBitmap; // this will be use to show the image as a
									// bitmap
		}

	}
