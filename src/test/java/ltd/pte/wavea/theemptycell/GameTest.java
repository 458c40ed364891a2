/*
 * Runs the activity under Robolectric with native graphics, so drawn pixels can be read back. Each
 * test opens the game, either with the shipped script or with rows given inline, then drives it
 * through Start's step, draw, tap and await helpers. It checks the resulting fields and pixel
 * colours, and the activity is handed to Start.stop after each test.
 */
package ltd.pte.wavea.theemptycell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start and the script: rows in, the screen that GameView paints out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
    /**
     * The colours the assertions expect where room.png, key.png and strip.png show through.
     */
    static final int ROOM = Color.rgb(60, 90, 60);
    static final int KEY = Color.rgb(240, 200, 0);
    static final int STRIP = Color.rgb(90, 100, 140);
    TheEmptyCell cell;

    @After
    public void stop() {
        Start.stop(cell);
    }

    @Test
    public void startRunsTheFirstSceneOfTheShippedScriptToItsFirstWait() {
        cell = Start.play(Start.open());
        assertEquals("Tap a cell in the top strip.\nCell 2 is locked.", cell.statusText.getText());
        assertEquals(cell.scenes[0] + 7, cell.scriptAnalysisRow);
        assertFalse(cell.overlayVisible);
    }

    @Test
    public void scriptRowsPaintTheScreen() throws Exception {
        // Covers the backdrop, a top sprite at 0,0, a red RECT and the status text. textPosition 1
        // shows one character of "Hi" revealed.
        cell = Start.open("SCENE,0\nPB,room.png,0,120,0,1\nTOP,star.png,0,0,1,3\nRECT,0,560,320,40,255,255,0,0\n"
                + "LABEL,base,0,150,255,255,255,Hello\nTEXT,Hi\nWAIT\n");
        Start.step(cell, 6);
        Bitmap screen = Start.draw(cell, 1);
        assertEquals(ROOM, screen.getPixel(160, 300));
        assertEquals(Color.WHITE, screen.getPixel(5, 5));
        assertEquals(Color.RED, screen.getPixel(160, 460));
        assertEquals(1, cell.textPosition);
    }

    @Test
    public void scenesFollowEachOtherAndGotoTakesAVariable() throws Exception {
        // NEXT is set to 2 before scene 0, so GOTO skips scene 1. The last tap reaches SCENE,3,
        // whose loadScene empties the status text, and END leaves the row at scenes[3].
        cell = Start.play(Start.open("SET,NEXT,2\nSCENE,0\nTEXT,zero\nWAIT\nGOTO,NEXT\nSCENE,1\nTEXT,one\nWAIT\n"
                + "SCENE,2\nTEXT,two\nWAIT\nSCENE,3\nEND\n"));
        assertEquals("zero", cell.statusText.getText());
        Start.tap(cell, 10, 300);
        Start.await(() -> cell.keyWait && "two".equals(cell.statusText.getText()));
        Start.tap(cell, 10, 300);
        Start.await(() -> cell.scriptPaused);
        assertNull(cell.statusText.getText());
        assertEquals(cell.scenes[3], cell.scriptAnalysisRow);
    }

    @Test
    public void sbAndSrRowsReuseTheBackdropWhileDrawRebuildsIt() throws Exception {
        // SB and SR change only the sprites, so the backdrop built at the first DRAW still shows
        // room.png. The last DRAW rebuilds it with door2.png, whose colour covers both points once
        // the key is removed.
        cell = Start.open("SCENE,0\nPB,room.png,0,120,0,1\nDRAW\nPB,door2.png,0,120,1,1\nSB,key.png,0,120,2,1\nSR,1\nDRAW\n");
        Start.step(cell, 2);
        Start.draw(cell, 1);
        Start.step(cell, 2);
        Bitmap screen = Start.draw(cell, 1);
        assertEquals(ROOM, screen.getPixel(60, 150));
        assertEquals(KEY, screen.getPixel(10, 100));
        Start.step(cell, 1);
        assertEquals(ROOM, Start.draw(cell, 1).getPixel(60, 150));
        Start.step(cell, 1);
        screen = Start.draw(cell, 1);
        assertEquals(Color.rgb(40, 20, 10), screen.getPixel(60, 150));
        assertEquals(Color.rgb(40, 20, 10), screen.getPixel(10, 100));
    }

    @Test
    public void spritesAreDrawnWhenTheRebuildHadNoBackdrop() throws Exception {
        // With no PB row, the SB key still reaches the screen after the rebuild.
        cell = Start.open("SCENE,0\nTEXT,x\nSB,key.png,0,120,1,1\nWAIT\n");
        Start.step(cell, 1);
        Start.draw(cell, 1);
        Start.step(cell, 1);
        assertEquals(KEY, Start.draw(cell, 1).getPixel(10, 100));
    }

    @Test
    public void anAnimationPlaysWithoutATapAndEndsOnADrawWithNoNewFrame() throws Exception {
        // R23 set to 1 plays the rows after WAIT without a tap. door2 replaces door1 and recycles
        // its bitmap, and the second DRAW, with no new frame, empties backupSprites.
        cell = Start.play(Start.open("SCENE,0\nPB,door1.png,0,120,5,6\nSET,R4,0\nSET,I0,5\nSET,R23,1\nWAIT\n"
                + "PB,door2.png,0,120,5,6\nDRAW\nDRAW\nTEXT,done\nWAIT\n"));
        Bitmap first = cell.backupSprites.first().getBitmap();
        Start.draw(cell, 2);
        Start.await(() -> cell.keyWait && "done".equals(cell.statusText.getText()));
        assertTrue(first.isRecycled());
        assertTrue(cell.backupSprites.isEmpty());
        assertEquals("0", cell.variables.get("R23"));
    }

    @Test
    public void theSelectedCellIsBoxedAndLockedCellsAreShaded() throws Exception {
        // I2 of 10 locks cell 2 at x 40, which is shaded within 3 per channel. R3 of 3 draws a red
        // box whose edges lie at x 80 and y 47, while the inside keeps the strip colour.
        cell = Start.open("SCENE,0\nPB,strip.png,0,0,0,1\nCELL,2,40,0\nCELL,3,80,0\nSET,I2,10\nSET,R3,3\nWAIT\n");
        Start.step(cell, 6);
        Bitmap screen = Start.draw(cell, 1);
        assertEquals(Color.rgb(45, 50, 70), screen.getPixel(60, 20), 0x030303);
        assertEquals(STRIP, screen.getPixel(100, 20));
        assertEquals(Color.RED, screen.getPixel(80, 20));
        assertEquals(Color.RED, screen.getPixel(100, 47));
    }

    @Test
    public void hiddenSpriteTypesAreNotDrawn() throws Exception {
        // HIDE,101,1 keeps the type 101 key off the screen, and HIDE,101,0 brings it back.
        cell = Start.open("SCENE,0\nPB,room.png,0,120,0,1\nSB,key.png,0,120,1,101\nHIDE,101,1\nWAIT\nHIDE,101,0\nWAIT\n");
        Start.step(cell, 4);
        assertEquals(ROOM, Start.draw(cell, 1).getPixel(10, 100));
        Start.step(cell, 2);
        assertEquals(KEY, Start.draw(cell, 1).getPixel(10, 100));
    }
}
