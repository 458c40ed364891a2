package ltd.pte.wavea.theemptycell;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

/**
 * Posted while an animation runs. For modes 0 and 1 it does the opposite of the zero case: mode 1
 * shows the field, any other value hides it.
 */
final class EditVisibilityRunnableOne implements Runnable {
    final GameView view;
    private final int viewId;
    private final int mode;

    EditVisibilityRunnableOne(GameView gameView, int viewId, int mode) {
        view = gameView;
        this.viewId = viewId;
        this.mode = mode;
    }

    @Override
    public final void run() {
        EditText editText = (EditText) view.cell.findViewById(viewId);
        if (editText != null) {
            if (mode == 1) {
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
