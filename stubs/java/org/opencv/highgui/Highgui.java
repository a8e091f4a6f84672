package org.opencv.highgui;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

/**
 * Stand-in for OpenCV 2's Highgui, which the served OpenCV no longer has: imwrite is handed on to
 * the served package's Imgcodecs.
 */
public class Highgui {

    public static boolean imwrite(String filename, Mat img) {
        return Imgcodecs.imwrite(filename, img);
    }
}
