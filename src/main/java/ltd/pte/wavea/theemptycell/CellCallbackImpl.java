package ltd.pte.wavea.theemptycell;

final class CellCallbackImpl implements CellCallback {
    final TheEmptyCell cell;

    CellCallbackImpl(TheEmptyCell c) {
        cell = c;
    }

    /**
     * Calls markScriptLoaded every time; only while the cell is active does it call hideOverlay and
     * queue execute().
     */
    @Override
    public final void onComplete() {
        TheEmptyCell.markScriptLoaded();

        if (this.cell.active) {
            TheEmptyCell.hideOverlay(this.cell);
            this.cell.handler.post(new DelayedRunnable(this));
        }
    }
}
