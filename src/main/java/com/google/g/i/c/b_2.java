package com.google.g.i.c;

/**
 * The module matrix that d_2 scores: one byte per module, 1 for dark and 0 for light, stored as
 * rows, so c()[y][x] is the module in row y and column x.
 */
final class b_2 {

    private final byte[][] bytes;

    private final int width;

    private final int height;

    b_2(final int width, final int height) {
        this.bytes = new byte[height][width];
        this.width = width;
        this.height = height;
    }

    // Number of rows.
    int a() {
        return height;
    }

    // Number of columns.
    int b() {
        return width;
    }

    // The rows themselves, not a copy.
    byte[][] c() {
        return bytes;
    }
}
