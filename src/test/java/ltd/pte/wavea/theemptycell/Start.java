/*
 * Test entry into the game under Robolectric. open builds the activity and idles the main looper
 * until state leaves 0. play fires the surface callbacks so the real render thread starts and runs
 * to a key wait. step and draw instead replay rows and frames on the test thread. After play the
 * render thread must be ended with stop, which the tests do in @After; await polls with a 10 s
 * limit because that thread changes state on its own.
 */
package ltd.pte.wavea.theemptycell;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the game under Robolectric as Android would, to the script's first wait, saves
 * the screen as target/screen.png and prints the status text. Also the tests' way into the game.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    TheEmptyCell cell;

    /** Starts the activity and waits until the shipped script is loaded and started. */
    static TheEmptyCell open() {
        TheEmptyCell cell = Robolectric.buildActivity(TheEmptyCell.class).setup().get();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            // The main looper is idled on every poll so that work posted to it can run while
            // waiting for state to leave 0.
            return cell.state != 0;
        });
        return cell;
    }

    /** As open(), with the given script in place of the shipped one; rows run from scene 0's row. */
    static TheEmptyCell open(String script) throws Exception {
        TheEmptyCell cell = open();
        // Loaded after open returns, so it replaces a script that has already started; scenes must
        // be prepared again before scenes[0] is read.
        cell.loadScript(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
        cell.prepareScenes();
        // step advances before it runs a row, so from scene 0's row the first step runs the row
        // after it.
        cell.scriptAnalysisRow = cell.scenes[0];
        return cell;
    }

    /** Creates the surface as Android would, so RenderThread runs, and waits for the first wait. */
    static TheEmptyCell play(TheEmptyCell cell) {
        GameView view = gameView(cell);
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        await(() -> cell.keyWait);
        return cell;
    }

    /** Runs the next n rows of the script the way RenderThread does, without the thread. */
    static void step(TheEmptyCell cell, int n) {
        for (int i = 0; i < n; i++) {
            // Incremented first: from scene 0's row, n = 1 runs the next row. Each scriptIndex
            // entry holds the two values readScript takes to fetch that row.
            cell.scriptAnalysisRow++;
            int[] row = cell.scriptIndex[cell.scriptAnalysisRow];
            cell.analyzeScript(cell.readScript(row[0], row[1]));
        }
    }

    static void tap(TheEmptyCell cell, float x, float y) {
        // Only a down event is sent, with downTime, eventTime and metaState all 0.
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // 300 ms of main-looper time lets the work the touch posts run before the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static GameView gameView(TheEmptyCell cell) {
        return (GameView) ((FrameLayout) cell.findViewById(R.id.layout)).getChildAt(0);
    }

    /** Draws n frames into one bitmap the size of the screen, as the render thread would. */
    static Bitmap draw(TheEmptyCell cell, int n) {
        GameView view = gameView(cell);
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < n; i++) {
            // All n frames draw onto the same bitmap, so later frames paint over earlier ones.
            view.onDraw(new Canvas(screen));
        }
        return screen;
    }

    static void await(BooleanSupplier condition) {
        // A 10 s wall-clock limit, polled every 5 ms; an interrupt while sleeping also fails the
        // test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Ends the render thread, as Android does when the surface goes. */
    static void stop(TheEmptyCell cell) {
        // cell is null when a test failed before assigning it.
        if (cell != null && cell.renderThread.isAlive()) {
            gameView(cell).surfaceDestroyed(cell.surfaceHolder);
        }
    }

    @After
    public void stopRenderThread() {
        stop(cell);
    }

    @Test
    public void start() throws Exception {
        cell = play(open());
        // Draws 2 frames plus one per status text character, e.g. 26 frames for a 24-character
        // text.
        Bitmap screen = draw(cell, 2 + cell.statusText.getText().length());
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The quality of 100 has no effect for PNG, which is lossless; the target directory
            // must already exist.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Status text: " + cell.statusText.getText());
    }
}
