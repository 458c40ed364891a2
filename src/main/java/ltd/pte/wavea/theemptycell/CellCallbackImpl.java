package ltd.pte.wavea.theemptycell;

final class CellCallbackImpl implements CellCallback {
    final TheEmptyCell cell;

    CellCallbackImpl(TheEmptyCell c) {
        cell = c;
    }

    /**
     * Calls access$1700 every time; only while the cell is active does it call access$2500 and
     * queue execute().
     */
    @Override
    public final void onComplete() {
        TheEmptyCell theEmptyCell = this.cell;
        TheEmptyCell.access$1700();

        if (this.cell.active) {
            TheEmptyCell.access$2500(this.cell);
            this.cell.handler.post(new DelayedRunnable(this));
        }
    }
}
