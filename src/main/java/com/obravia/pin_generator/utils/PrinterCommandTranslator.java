package com.obravia.pin_generator.utils;

/**
 * Builds plain-text printer lines of a fixed width (columns), each ending with a line feed.
 */
public class PrinterCommandTranslator {
    /**
     * Line width in characters, 32 unless set.
     */
    private int size = 32;

    public void setSize(int size) {
        this.size = size;
    }

    private byte[] line(String s) {
        return (s + "\n").getBytes();
    }

    private String fit(String s) {
        return s.length() > size ? s.substring(0, size) : s;
    }

    private String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(c);
        return sb.toString();
    }

    public byte[] toNormalCenterAll(String s) {
        s = fit(s);
        // "ABC" at width 32 gets (32 - 3) / 2 = 14 leading spaces. The odd leftover space is not
        // padded on the right.
        return line(repeat(' ', (size - s.length()) / 2) + s);
    }

    public byte[] toNormalLeft(String s) {
        return line(fit(s));
    }

    public byte[] toNormalRepeatTillEnd(char c) {
        return line(repeat(c, size));
    }

    // The left text keeps its place and the right one is pushed to the end of the line.
    public byte[] toNormalTwoColumn3(String esquerda, String direita) {
        direita = fit(direita);
        // The right text wins: it is cut to the width first, and the left text gets what remains.
        // "Total" and "R$ 10,00" at width 32 are joined by 19 spaces.
        esquerda = esquerda.length() > size - direita.length() ? esquerda.substring(0, size - direita.length()) : esquerda;
        return line(esquerda + repeat(' ', size - esquerda.length() - direita.length()) + direita);
    }
}
