package com.epson.eposprint;

/**
 * Stand-in for the Epson ePOS-Print SDK's command builder (a device library that can't be had
 * here): it keeps the text it is given; the layout commands are accepted and not rendered.
 */
public class Builder {
    final StringBuilder text = new StringBuilder();

    public Builder(String printerModel, int lang) {
    }

    public void addText(String data) {
        text.append(data);
    }

    public void addTextAlign(int align) {
    }

    public void addTextSize(int width, int height) {
    }

    public void addTextStyle(int reverse, int underline, int bold, int color) {
    }

    public void addTextFont(int font) {
    }

    public void addFeedLine(int lines) {
        for (int i = 0; i < lines; i++) {
            text.append('\n');
        }
    }

    public void addCut(int type) {
        text.append("--- cut ---\n");
    }
}
