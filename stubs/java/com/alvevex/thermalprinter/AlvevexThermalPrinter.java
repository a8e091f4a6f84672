package com.alvevex.thermalprinter;

/**
 * Stand-in for the Alvevex 2-inch Bluetooth thermal printer (a device that can't be had here): it
 * opens no connection and writes the data it is sent, command bytes included, to standard output.
 */
public class AlvevexThermalPrinter {

    public void Call_PrintertoPrint(String address, String printData) {
        System.out.print("=== Alvevex printer " + address + " ===\n" + printData + "\n");
        System.out.flush();
    }
}
