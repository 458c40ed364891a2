/*
 * Robolectric tests of taps, the edit field and the status bar measure on the game activity, all
 * driven through the Start helpers. Each test opens a TheEmptyCell, starts its render thread with
 * Start.play only where the script must run on its own, then taps or types and checks the script
 * variables and views. The @After hook ends any render thread a test started. The status bar test
 * resets the static statusBarMeasured flag, since it is shared by every instance.
 */
package ltd.pte.wavea.theemptycell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Taps, the edit field and the status bar measure. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputTest {
    TheEmptyCell cell;

    @After
    public void stop() {
        Start.stop(cell);
    }

    @Test
    public void aTapEndsTheWaitAndSelectsACell() {
        cell = Start.play(Start.open());
        // Kept so the wait below can tell that the script has moved past its starting row after
        // the tap.
        int row = cell.scriptAnalysisRow;
        Start.tap(cell, 20, 20);
        // A tap at (20,20) stores the cell value "1" in R3.
        assertEquals("1", cell.variables.get("R3"));
        // The render thread moves the script on by itself, so the test polls until a new key wait
        // is reached past the recorded row.
        Start.await(() -> cell.keyWait && cell.scriptAnalysisRow > row);
        assertEquals("A key. Tap to look away.", cell.statusText.getText());
    }

    @Test
    public void lockedCellsAndTapsWhileLockedSelectNothing() {
        cell = Start.open();
        // Setting I2 to "10" is what makes the tap at (60,20) select nothing here.
        cell.variables.put("I2", "10");
        Start.tap(cell, 60, 20);
        assertNull(cell.variables.get("R3"));
        // While the activity-wide locked flag is set, even an open cell ignores taps; clearing it
        // lets the same tap at (20,60) store "9".
        cell.locked = true;
        Start.tap(cell, 20, 60);
        assertNull(cell.variables.get("R3"));
        cell.locked = false;
        Start.tap(cell, 20, 60);
        assertEquals("9", cell.variables.get("R3"));
    }

    @Test
    public void confirmedTextGoesIntoAVariableAndTheScriptGoesOn() throws Exception {
        // GOTO,E0 jumps to the scene number typed into the field: typing "2" lands on SCENE,2,
        // whose text "two" the last line waits for.
        cell = Start.play(Start.open("SCENE,0\nEDIT,0,0\nGOTO,E0\nSCENE,1\nTEXT,one\nWAIT\nSCENE,2\nTEXT,two\nWAIT\n"));
        Start.draw(cell, 2);
        // The main looper is idled after drawing so that work the frames post to it runs before
        // the field's visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText edit = (EditText) cell.findViewById(R.id.edit_text);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // A tap low on the screen while the field shows leaves the script waiting for a key
        // instead of moving on.
        Start.tap(cell, 10, 300);
        assertTrue(cell.keyWait);
        edit.setText("2");
        // IME_ACTION_DONE is the confirm step: the text goes into E0, the edit fields are cleared
        // and the view is hidden, as the asserts after the idle check.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", cell.variables.get("E0"));
        assertTrue(cell.editFields.getFields().isEmpty());
        assertEquals(View.GONE, edit.getVisibility());
        Start.await(() -> "two".equals(cell.statusText.getText()));
    }

    @Test
    public void editFieldsShowByModeWithAndWithoutAnimation() throws Exception {
        cell = Start.open("SCENE,0\nEDIT,0,1\nPB,door1.png,0,120,5,6\nWAIT\n");
        EditText edit = (EditText) cell.findViewById(R.id.edit_text);
        // The view is forced visible so the next assert shows that drawing hid it. After the EDIT
        // row alone the field stays hidden, and only once the PB row and WAIT have run does a
        // frame show it.
        edit.setVisibility(View.VISIBLE);
        Start.step(cell, 1);
        Start.draw(cell, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, edit.getVisibility());
        Start.step(cell, 2);
        Start.draw(cell, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, edit.getVisibility());
    }

    @Test
    public void aFrameMeasuresTheStatusBarUntilMeasured() {
        cell = Start.open();
        // The flag is static, so a measurement made in an earlier test would otherwise skip the
        // measuring this test checks.
        TheEmptyCell.statusBarMeasured = false;
        cell.statusBarHeight = -1;
        Start.draw(cell, 1);
        assertTrue(TheEmptyCell.statusBarMeasured);
        // Under Robolectric the measured height comes out 0, replacing the -1 marker.
        assertEquals(0, cell.statusBarHeight);
    }
}
