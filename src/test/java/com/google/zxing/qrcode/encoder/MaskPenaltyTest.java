package com.google.zxing.qrcode.encoder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MaskPenaltyTest {

    private static ByteMatrix matrix(int width, int height, int darkCells) {
        ByteMatrix matrix = new ByteMatrix(width, height);
        for (int n = 0; n < darkCells; n++) {
            matrix.getArray()[n / width][n % width] = 1;
        }
        return matrix;
    }

    @Test
    public void runOfSevenInARowScoresFiveAndShortColumnsScoreNothing() {
        // One row of seven dark modules: 3 + (7 - 5); the seven columns are one module high.
        assertEquals(5, MaskUtil.applyMaskPenaltyRule1(matrix(7, 1, 7)));
    }

    @Test
    public void darkShareCountsWholeFivePercentSteps() {
        // 260 dark of 441: |520 - 441| * 10 / 441 = 1 step, 10 points.
        assertEquals(10, MaskUtil.applyMaskPenaltyRule4(matrix(21, 21, 260)));
    }
}
