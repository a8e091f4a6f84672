/*
 * Imitates the Epson ePOS2 printer by buffering text, feeds and cut marks, then writing them to
 * standard output when sendData is called.
 */
package com.epson.epos2.printer;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

/**
 * Stand-in for the Epson ePOS2 SDK's printer (a device that can't be had here): it opens no
 * connection; sendData writes the buffered text to standard output and reports success.
 */
public class Printer {
    public static final int FALSE = 0;
    public static final int TRUE = 1;
    public static final int PARAM_DEFAULT = -2;
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int CUT_FEED = 1;

    private final StringBuilder buffer = new StringBuilder();
    private ReceiveListener listener;
    private String target;

    public Printer(int series, int lang, Context context) throws Epos2Exception {
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public void addTextAlign(int align) {
    }

    public void addFeedLine(int lines) {
        for (int i = 0; i < lines; i++) {
            buffer.append('\n');
        }
    }

    public void addText(String data) {
        buffer.append(data);
    }

    public void addCut(int type) {
        buffer.append("--- cut ---\n");
    }

    public void clearCommandBuffer() {
        buffer.setLength(0);
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        this.target = target;
    }

    public void beginTransaction() throws Epos2Exception {
    }

    public void endTransaction() throws Epos2Exception {
    }

    public void disconnect() throws Epos2Exception {
        target = null;
    }

    public PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo(target != null ? TRUE : FALSE);
    }

    public void sendData(int timeout) throws Epos2Exception {
        System.out.print("=== Epson printer " + target + " ===\n" + buffer);
        System.out.flush();
        if (listener != null) {
            // The listener is called synchronously inside sendData here, unlike the SDK, which
            // reports the result asynchronously.
            listener.onPtrReceive(this, 0, getStatus(), "");
        }
    }
}
