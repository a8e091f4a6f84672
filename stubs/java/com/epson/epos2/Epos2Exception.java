package com.epson.epos2;

/**
 * Stand-in for the Epson ePOS2 SDK's exception; the printer stand-in never throws it.
 */
public class Epos2Exception extends Exception {
}
