package com.google.zxing.qrcode.encoder;

/**
 * Scores a module matrix under four penalty rules; each method returns one rule's total, already
 * weighted by the constants below.
 */
final class MaskUtil {

    // Penalty for a run of five modules of the same color; each further module adds one.
    private static final int N1 = 3;

    // Penalty for each 2x2 block of the same color.
    private static final int N2 = 3;

    // Penalty for each pattern in a row or column that looks like a finder pattern.
    private static final int N3 = 40;

    // Penalty for each full five percent by which the share of dark modules differs from one half.
    private static final int N4 = 10;

    /**
     * Holds only static rules, so it is never instantiated.
     */
    private MaskUtil() {
    }

    //  Rule 1: penalty for runs of five or more modules of the same color in rows and in columns.
    static int applyMaskPenaltyRule1(final ByteMatrix matrix) {
        // Rows and columns are scored on their own, so one module can add to both a row run and a
        // column run.
        return applyMaskPenaltyRule1Internal(matrix, true) + applyMaskPenaltyRule1Internal(matrix, false);
    }

    //  Rule 1 for rows (isHorizontal == true) or columns (isHorizontal == false). A run of five
    //  modules of the same color scores 3 points, each further module of the run one more.
    private static int applyMaskPenaltyRule1Internal(final ByteMatrix matrix, final boolean isHorizontal) {
        int penalty = 0;
        // The first index of getArray() runs to getHeight() and the second to getWidth(); columns
        // swap the two limits and the indices.
        final int iLimit = isHorizontal ? matrix.getHeight() : matrix.getWidth();
        final int jLimit = isHorizontal ? matrix.getWidth() : matrix.getHeight();
        final byte[][] array = matrix.getArray();
        for (int i = 0; i < iLimit; ++i) {
            int numSameColor = 0;
            // -1 never equals a stored 0 or 1, so the first module of every line always starts a
            // new run.
            byte prevColor = -1;
            for (int j = 0; j < jLimit; ++j) {
                final byte color = isHorizontal ? array[i][j] : array[j][i];
                if (color == prevColor) {
                    ++numSameColor;
                } else {
                    if (numSameColor >= 5) {
                        // Example: a run of 7 modules scores 3 + (7 - 5) = 5.
                        penalty += N1 + (numSameColor - 5);
                    }
                    numSameColor = 1;  // Include the current bit.
                    prevColor = color;
                }
            }
            // A run that reaches the end of the line has no color change to close it, so it is
            // scored here.
            if (numSameColor >= 5) {
                penalty += N1 + (numSameColor - 5);
            }
        }
        return penalty;
    }

    //  Returns true if the cell should be masked.
    static boolean getDataMaskBit(final int maskPattern, final int x, final int y) {
        int intermediate;
        switch (maskPattern) {
            case 0:
                intermediate = (y + x) & 0x1;
                break;
            case 1:
                intermediate = y & 0x1;
                break;
            case 2:
                // Masked only where x is a multiple of 3.
                intermediate = x % 3;
                break;
            case 3:
                intermediate = (y + x) % 3;
                break;
            case 4:
                intermediate = ((y / 2) + (x / 3)) & 0x1;
                break;
            case 5:
                final int temp = y * x;
                // Both terms are non-negative, so the sum is 0 only when y * x is even and a
                // multiple of 3. Example: 6 gives 0 + 0 and is masked.
                intermediate = (temp & 0x1) + (temp % 3);
                break;
            case 6:
                final int temp2 = y * x;
                intermediate = ((temp2 & 0x1) + (temp2 % 3)) & 0x1;
                break;
            case 7:
                intermediate = (((y * x) % 3) + ((y + x) & 0x1)) & 0x1;
                break;
            default:
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return intermediate == 0;
    }

    //  Returns true if no dark module lies in [from, to) of the row; cells outside the row count as light.
    private static boolean isWhiteHorizontal(final byte[] array, final int from, final int to) {
        for (int i = from; i < to; ++i) {
            // The bounds checks let callers pass ranges past either end, such as x - 4 below 0.
            if (i >= 0 && i < array.length && array[i] == 1) {
                return false;
            }
        }
        return true;
    }

    //  Returns true if no dark module lies in rows [from, to) of the given column; cells outside count as light.
    private static boolean isWhiteVertical(final byte[][] matrix, final int index, final int from,
                             final int to) {
        for (int i = from; i < to; ++i) {
            if (i >= 0 && i < matrix.length && matrix[i][index] == 1) {
                return false;
            }
        }
        return true;
    }

    //  Rule 2: penalty for each 2x2 block of modules with the same color.
    static int applyMaskPenaltyRule2(final ByteMatrix matrix) {
        int penalty = 0;
        final byte[][] array = matrix.getArray();
        final int width = matrix.getWidth();
        final int height = matrix.getHeight();
        // Both loops stop one short so that [y + 1][x + 1] stays in range. Overlapping blocks each
        // count, so a 3x3 block of one color counts 4 times and scores 12.
        for (int y = 0; y < height - 1; ++y) {
            for (int x = 0; x < width - 1; ++x) {
                final byte value = array[y][x];
                if (value == array[y][x + 1] && value == array[y + 1][x]
                        && value == array[y + 1][x + 1]) {
                    ++penalty;
                }
            }
        }
        return N2 * penalty;
    }

    //  Rule 3: finds dark, light and dark modules in a 1:1:3:1:1 ratio in rows and columns that have
    //  four light modules before or after them. Each pattern found adds to the penalty.
    static int applyMaskPenaltyRule3(final ByteMatrix matrix) {
        int penalty = 0;
        final byte[][] array = matrix.getArray();
        final int width = matrix.getWidth();
        final int height = matrix.getHeight();
        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                final byte[] yArray = array[y];
                // check horizontal
                if (x + 6 < width
                        && yArray[x] == 1
                        && yArray[x + 1] == 0
                        && yArray[x + 2] == 1
                        && yArray[x + 3] == 1
                        && yArray[x + 4] == 1
                        && yArray[x + 5] == 0
                        && yArray[x + 6] == 1
                        && (isWhiteHorizontal(yArray, x - 4, x) || isWhiteHorizontal(yArray, x + 7, x + 11))) {
                    penalty++;
                }
                // check vertical
                if (y + 6 < height
                        && array[y][x] == 1
                        && array[y + 1][x] == 0
                        && array[y + 2][x] == 1
                        && array[y + 3][x] == 1
                        && array[y + 4][x] == 1
                        && array[y + 5][x] == 0
                        && array[y + 6][x] == 1
                        && (isWhiteVertical(array, x, y - 4, y) || isWhiteVertical(array, x, y + 7, y + 11))) {
                    penalty++;
                }
            }
        }
        return penalty * N3;
    }

    //  Rule 4: calculates the share of dark cells and gives points by how far it is from one half.
    static int applyMaskPenaltyRule4(final ByteMatrix matrix) {
        int numDarkCells = 0;
        final byte[][] array = matrix.getArray();
        final int width = matrix.getWidth();
        final int height = matrix.getHeight();
        for (int y = 0; y < height; ++y) {
            final byte[] yArray = array[y];
            for (int x = 0; x < width; ++x) {
                if (yArray[x] == 1) {
                    numDarkCells += 1;
                }
            }
        }
        final int numTotalCells = matrix.getHeight() * matrix.getWidth();
        // Integer division keeps only whole five percent steps. Example: 441 cells with 260 dark
        // gives |520 - 441| * 10 / 441 = 1, so 10 points. An empty matrix divides by zero.
        final int fivePercentVariances = Math.abs(numDarkCells * 2 - numTotalCells) * 10 / numTotalCells;
        return fivePercentVariances * N4;
    }

}
