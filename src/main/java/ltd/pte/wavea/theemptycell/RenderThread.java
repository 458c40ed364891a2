/*
 * Runs the game loop. On each pass the frame limiter allows while rendering is enabled, it locks
 * the surface, draws a frame through GameView.onDraw, advances the scene state machine and runs
 * the script interpreter, all while holding the lock on cell.surfaceHolder. The canvas is posted
 * in a finally block, so an exception still releases the surface. Calling setRunning(false) from
 * another thread ends the loop after the current pass.
 */
package ltd.pte.wavea.theemptycell;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.Arrays;

final class RenderThread extends Thread {
    final TheEmptyCell cell;
    /**
     * It is volatile so a stop request made in surfaceDestroyed on another thread is seen by this
     * loop.
     */
    private volatile boolean running = false;
    private GameView surfaceView;

    //--------------------------------------------------------------------------
    public RenderThread(TheEmptyCell owner, SurfaceHolder surfaceHolder, GameView gameView) {
        super();
        cell = owner;

        // The holder is stored on the shared cell, and the loop locks and posts through that
        // field.
        cell.surfaceHolder = surfaceHolder;
        surfaceView = gameView;
    }

    //--------------------------------------------------------------------------
    public void setRunning(boolean operate) {
        running = operate;
    }

    //--------------------------------------------------------------------------
    @Override
    public void run() {
        Canvas canvas;
        FrameLimiter limiter = new FrameLimiter();
        boolean redraw = true;

        while (running) {
            // exitLoop is cleared at the top of every pass, so a request to leave the script loop
            // lasts for one pass only.
            cell.exitLoop = false;
            if (redraw && cell.renderEnabled) {
                canvas = null;
                try {
                    // lockCanvas can return null. Then no frame is drawn, but the state machine
                    // and the script still advance.
                    canvas = cell.surfaceHolder.lockCanvas(null);

                    synchronized (cell.surfaceHolder) {
                        if (canvas != null) {
                            cell.beginFrame();
                            surfaceView.onDraw(canvas);
                            cell.endFrame();
                        }

                        switch (cell.state) {
                            case 1:
                                if (cell.DEBUG)
                                    Log.e(cell.appTag, "STATE_1A");

                                // State 1 prepares the scenes once, keeps a sorted copy, resets
                                // the script row and moves to state 2.
                                cell.prepareScenes();

                                cell.sortedScenes = cell.scenes.clone();
                                Arrays.sort(cell.sortedScenes);
                                cell.scriptAnalysisRow = -1;
                                cell.state = 2;
                                break;
                            case 2:
                                if (cell.DEBUG)
                                    Log.e(cell.appTag, "STATE_1B");

                                // State 2 has no break and falls into state 3 with sceneChanged
                                // set, so the first scene loads in the same pass.
                                cell.sceneChanged = true;
                                cell.scriptAnalysisRow = cell.scenes[0];

                                if (cell.DEBUG)
                                    Log.e(cell.appTag, "SCENE = " + cell.scenes[0]);
                                cell.state = 3;
                            case 3:
                                if (cell.sceneChanged) {
                                    if (cell.DEBUG)
                                        Log.e(cell.appTag, "STATE_1C");
                                    cell.sceneChanged = false;
                                    cell.loadScene(cell.scriptAnalysisRow);
                                }
                                break;
                            default:
                                break;
                        }

                        if (!cell.keyWait && !cell.scriptPaused) {
                            cell.scriptActive = true;
                            if (cell.DEBUG)
                                Log.e(cell.appTag, "keyWait: " + cell.keyWait + " drawImageFlag: " + cell.drawImageFlag + " exitloop: " + cell.exitLoop);
                            // Script rows run until one waits for a key, asks for a draw or exits.
                            // Each scriptIndex row holds a byte offset and a length. The row grows
                            // before it is read, so after state 2 sets it to scenes[0] the first
                            // row read is scenes[0] + 1.
                            while (!cell.keyWait && !cell.drawImageFlag && !cell.exitLoop) {
                                cell.scriptAnalysisRow++;
                                if (cell.DEBUG)
                                    Log.e(cell.appTag, "b4 analysis: scriptAnalysisRow=" + cell.scriptAnalysisRow + ". byte index, byte length: " + cell.scriptIndex[cell.scriptAnalysisRow][0] + ", " + cell.scriptIndex[cell.scriptAnalysisRow][1]);
                                cell.analyzeScript(cell.readScript(cell.scriptIndex[cell.scriptAnalysisRow][0], cell.scriptIndex[cell.scriptAnalysisRow][1]));
                            }
                            // A draw request ends the script run for this pass. It is cleared
                            // here, animations are recycled and drawCount grows by one.
                            if (cell.drawImageFlag) {
                                cell.drawImageFlag = false;
                                cell.recycleAnimations();
                                cell.drawCount++;
                            }
                        }
                    }
                } finally {
                    if (canvas != null) {
                        cell.surfaceHolder.unlockCanvasAndPost(canvas);
                    }
                }
            }
            // The limiter decides whether the next pass draws. A false result skips that frame's
            // work but keeps the loop alive.
            redraw = limiter.tick();

        }
    }
}
