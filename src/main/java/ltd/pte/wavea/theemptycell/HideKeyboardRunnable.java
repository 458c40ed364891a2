package ltd.pte.wavea.theemptycell;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class HideKeyboardRunnable implements Runnable {

    final TheEmptyCell cell;
    private final int fieldId;

    HideKeyboardRunnable(TheEmptyCell c, int id) {
        cell = c;
        fieldId = id;
    }

    /**
     * Hides the soft keyboard for the mapped EditText if it is still found; fieldId is released in
     * editFields even when no view is found.
     */
    @Override
    public final void run() {
        final int id = cell.editFields.getViewId(fieldId);
        final EditText editText = (EditText)cell.findViewById(id);

        if (editText != null) {
            final InputMethodManager inputmethodmanager = (InputMethodManager)cell.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmethodmanager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }

        cell.editFields.release(fieldId);
    }
}
