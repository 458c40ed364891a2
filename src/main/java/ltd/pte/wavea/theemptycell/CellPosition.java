/*
 * Filled by CELL rows, with both values already converted from game units to pixels. Stored in
 * TheEmptyCell.cellPositions under the cell number.
 */
package ltd.pte.wavea.theemptycell;

/**
 * Screen position of a grid cell's top left corner.
 */
final class CellPosition {
    private final int x;
    private final int y;

    CellPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
