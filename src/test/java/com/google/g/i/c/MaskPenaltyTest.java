package com.google.g.i.c;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MaskPenaltyTest {

    private static b_2 matrix(int width, int height, int darkCells) {
        b_2 matrix = new b_2(width, height);
        for (int n = 0; n < darkCells; n++) {
            matrix.c()[n / width][n % width] = 1;
        }
        return matrix;
    }

    @Test
    public void runOfSevenInARowScoresFiveAndShortColumnsScoreNothing() {
        // One row of seven dark modules: 3 + (7 - 5); the seven columns are one module high.
        assertEquals(5, d_2.a(matrix(7, 1, 7)));
    }

    @Test
    public void darkShareCountsWholeFivePercentSteps() {
        // 260 dark of 441: |520 - 441| * 10 / 441 = 1 step, 10 points.
        assertEquals(10, d_2.d(matrix(21, 21, 260)));
    }
}
