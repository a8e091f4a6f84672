package com.epson.epos2;

/**
 * Stand-in for the Epson ePOS2 SDK's exception.
 */
public class Epos2Exception extends Exception {
    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
