package com.epson.eposprint;

/**
 * Stand-in for the Epson ePOS-Print SDK's printer (a device that can't be had here): it opens no
 * connection and writes each ticket it is sent to standard output, headed by the printer address.
 */
public class Print {
    private String address;

    public void openPrinter(int deviceType, String deviceName) {
        address = deviceName;
    }

    public void sendData(Builder builder, int timeout, int[] status) {
        System.out.print("=== Epson printer " + address + " ===\n" + builder.text);
        System.out.flush();
    }

    public void closePrinter() {
        address = null;
    }
}
