/*
 * Shows or hides one EditText, found by id on cell, when the handler runs it. onDraw posts it
 * after rebuilding the backup composite when no animation sprites are present. Mode 0 makes the
 * field visible and every other mode sets it GONE. A view that cannot be found is left alone.
 */
package ltd.pte.wavea.theemptycell;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

final class EditVisibilityRunnableZero implements Runnable {
    final GameView view;
    private final int viewId;
    private final int mode;

    EditVisibilityRunnableZero(GameView gameView, int viewId, int mode) {
        view = gameView;
        this.viewId = viewId;
        this.mode = mode;
    }

    @Override
    public final void run() {
        EditText editText = (EditText) view.cell.findViewById(viewId);
        if (editText != null) {
            if (mode == 0) {
                editText.setVisibility(View.VISIBLE);
                if (view.cell.DEBUG) {
                    Log.e(view.cell.appTag, "show editText");
                }
            } else {
                editText.setVisibility(View.GONE);
                if (view.cell.DEBUG) {
                    Log.e(view.cell.appTag, "hide editText");
                }
            }
        }
    }
}
