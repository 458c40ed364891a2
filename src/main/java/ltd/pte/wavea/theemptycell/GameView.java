/*
 * Draws each frame of the game onto a SurfaceView and owns the RenderThread that calls onDraw. The
 * layers go in this order: a black fill, an optional overlay, a composite of backup sprites, text
 * labels, regular and on-top sprites, dimmed cells, a red grid outline, colored rectangles and,
 * last, a status text revealed one character per frame. The backup composite is rebuilt only when
 * the script state asks for it; otherwise the one cached in cell.backupImage is drawn. All state
 * is shared through TheEmptyCell, and script variables such as R3, R22 and R23 arrive as strings
 * with defaults when unset. The surface callbacks start a render thread on creation and join it on
 * destruction.
 */
package ltd.pte.wavea.theemptycell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

//--------------------------------------------------------------------------
final class GameView extends SurfaceView
        implements SurfaceHolder.Callback {

    /**
     * Shared game state read by every drawing step; it also holds the render thread this view
     * creates.
     */
    final TheEmptyCell cell;

    private int spare = 0;
    /**
     * Counts frames drawn while status text exists and is reset to 0 whenever the status text is
     * null.
     */
    private int revealedCount = 0;

    //--------------------------------------------------------------------------
    public GameView(TheEmptyCell tec, Context context) {
        super(context);

        cell = tec;

        if (cell.DEBUG)
            Log.e(cell.appTag, "view create");

        getHolder().addCallback(this);
        // The thread is only built here; it is started later in surfaceCreated.
        cell.renderThread = new RenderThread(cell, getHolder(), this);
    }

    //--------------------------------------------------------------------------
    private Canvas drawLabels(Canvas canvas) {

        // Draws the low list and then the high list, so high labels paint over low ones. Both
        // lists are copied first, so the loops run over a snapshot that later changes to the
        // shared lists cannot disturb. Each label gets a fresh opaque paint at the shared text
        // size.
        ArrayList<TextLabel> drl = new ArrayList<TextLabel>(cell.animLowLabels);
        ArrayList<TextLabel> drh = new ArrayList<TextLabel>(cell.animHighLabels);

        for (TextLabel myText : drl) {
            int r = myText.getRed();
            int g = myText.getGreen();
            int b = myText.getBlue();
            String tempString = myText.getText();
            int x = myText.getX();
            int y = myText.getY();

            Paint textPaint = new Paint();
            textPaint.setARGB(255, r, g, b);
            textPaint.setTextSize(cell.textSize);

            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setAntiAlias(true);

            canvas.drawText(tempString, x, y, textPaint);
        }

        for (TextLabel myText : drh) {
            int r = myText.getRed();
            int g = myText.getGreen();
            int b = myText.getBlue();
            String tempString = myText.getText();
            int x = myText.getX();
            int y = myText.getY();

            Paint textPaint = new Paint();
            textPaint.setARGB(255, r, g, b);
            textPaint.setTextSize(cell.textSize);

            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setAntiAlias(true);

            canvas.drawText(tempString, x, y, textPaint);
        }

        return canvas;
    }

    //------------------------------------------------------------------------
    private void drawStatusText(Canvas canvas) {
        // Each call reveals one more character of cell.statusText: textPosition grows by one and
        // is clamped to the length. With "Hello" the frames show "H", "He" and so on until the
        // full text. Any exception in here is swallowed, so a bad string cannot stop the rest of
        // the frame.
        int textIndex = 0;
        try {
            String sText = cell.statusText.getText();
            if (sText != null) {
                cell.textPosition++;//text position
                revealedCount++;
                int len = sText.length();
                cell.textPosition = (cell.textPosition < len) ? cell.textPosition : len;
                boolean complete = cell.textPosition >= len;
                String myText = null;
                if (cell.textPosition < len) {
                    myText = sText.substring(0, cell.textPosition);
                } else {
                    myText = sText;
                }

                //on this function a newline should end a line

                int initX = (int) ((cell.gameWidth / cell.widthDivisor * 5) * cell.scaleX);
                // The margin is gameWidth / widthDivisor * 5, scaled by scaleX. For example, 800 /
                // 100 * 5 = 40, and times 1.5 gives 60 px. The same margin is kept on the right
                // when wrapping.
                int xpos = initX;
                //placement of drawn strings

                int status_line1y = Math.round(cell.statusBarHeight + Math.round(120.0F * cell.scaleY) + Math.round(cell.gameHeight * cell.scaleY));

                // The first baseline sits below the status bar, a 120-unit band and the scaled
                // game height. For example, a bar of 50 with scaleY 2 and gameHeight 480 gives 50
                // + 240 + 960 = 1250. Each later line moves down by textSize.
                int ypos = status_line1y;
                Paint paint = new Paint();
                paint.setARGB(255, 255, 255, 255);
                paint.setTextSize(cell.textSize);

                paint.setTypeface(Typeface.DEFAULT);
                paint.setAntiAlias(true);

                // wrap the text to the canvas width, leaving initX as margin on both sides
                int maxWidth = canvas.getWidth() - initX * 2;
                // It starts non-zero so the loop runs at least once. The loop ends when breakText
                // fits no characters, which happens once textIndex reaches the end of the revealed
                // text.
                int breakCount = Integer.MAX_VALUE;
                while (breakCount != 0) {
                    String rest = myText.substring(textIndex);
                    // An explicit newline always ends a line even if more would fit; the extra +1
                    // steps past the newline character itself.
                    int newline = rest.indexOf("\n");
                    if (newline != -1) {
                        String line = rest.substring(0, newline);
                        canvas.drawText(line, xpos, ypos, paint);
                        ypos += cell.textSize;
                        textIndex += line.length() + 1;
                        continue;
                    }
                    // breakText counts how many leading characters of rest fit within maxWidth;
                    // exactly that many are drawn and consumed.
                    breakCount = paint.breakText(rest, true, maxWidth, null);
                    if (breakCount != 0) {
                        canvas.drawText(myText.substring(textIndex, textIndex + breakCount), xpos, ypos, paint);
                        ypos += cell.textSize;
                        textIndex += breakCount;
                    }
                }

                // RevealEffect.step runs only while characters are still hidden and the effect is
                // switched on.
                if (len != cell.textPosition && !complete && cell.revealEffectOn) {
                    RevealEffect.step();
                }
            } else {
                revealedCount = 0;
            }

        } catch (Exception e) {
            if (cell.DEBUG)
                Log.e(cell.appTag, "Error");
        }

    }

    //------------------------------------------------------------------------
    private Canvas drawHighlightLabels(Canvas canvas) {
        // Draws the base, low and high label lists in that order, each from a copy, so later lists
        // paint over earlier ones. It is used on the composite bitmap for priority-99 sprites and
        // directly on the screen canvas when no animation is active.
        ArrayList<TextLabel> baseLabels = new ArrayList<TextLabel>(cell.baseLabels);
        ArrayList<TextLabel> drl = new ArrayList<TextLabel>(cell.lowLabels);
        ArrayList<TextLabel> drh = new ArrayList<TextLabel>(cell.highLabels);

        for (TextLabel myText : baseLabels) {
            int r = myText.getRed();
            int g = myText.getGreen();
            int b = myText.getBlue();
            String tempString = myText.getText();
            int x = myText.getX();
            int y = myText.getY();

            Paint textPaint = new Paint();
            textPaint.setARGB(255, r, g, b);
            textPaint.setTextSize(cell.textSize);

            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setAntiAlias(true);

            canvas.drawText(tempString, x, y, textPaint);
        }

        for (TextLabel myText : drl) {
            int r = myText.getRed();
            int g = myText.getGreen();
            int b = myText.getBlue();
            String tempString = myText.getText();
            int x = myText.getX();
            int y = myText.getY();

            Paint textPaint = new Paint();
            textPaint.setARGB(255, r, g, b);
            textPaint.setTextSize(cell.textSize);

            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setAntiAlias(true);

            canvas.drawText(tempString, x, y, textPaint);
        }

        for (TextLabel myText : drh) {
            int r = myText.getRed();
            int g = myText.getGreen();
            int b = myText.getBlue();
            String tempString = myText.getText();
            int x = myText.getX();
            int y = myText.getY();

            Paint textPaint = new Paint();
            textPaint.setARGB(255, r, g, b);
            textPaint.setTextSize(cell.textSize);

            textPaint.setTypeface(Typeface.DEFAULT);
            textPaint.setAntiAlias(true);

            canvas.drawText(tempString, x, y, textPaint);
        }
        return canvas;
    }

    //--------------------------------------------------------------------------
    @Override
    public void onDraw(Canvas canvas) {

        // The black clear comes first so nothing from the previous frame shows through; the
        // overlay, when visible, sits under every other layer.
        canvas.drawColor(Color.BLACK);
        if (cell.overlayVisible)
            cell.drawOverlay(canvas);

        // Until the status bar is measured, a focus change is forced so the activity can measure
        // it; statusBarHeight sets where the status text starts.
        if (!TheEmptyCell.statusBarMeasured) {
            if (cell.DEBUG)
                Log.e(cell.appTag, "statusBarHeight:" + cell.statusBarHeight);
            onWindowFocusChanged(true);
        }

        try {
            // The sprite sets are copied into new TreeSets, which order them by
            // SpriteItem.compareTo: ascending priority, and the higher type first on ties.
            TreeSet<SpriteItem> backupImagesPB = new TreeSet<SpriteItem>(cell.backupSprites);
            TreeSet<SpriteItem> SI = new TreeSet<SpriteItem>(cell.sprites);
            TreeSet<SpriteItem> SIOnTop = new TreeSet<SpriteItem>(cell.topSprites);

            int sbCheck = cell.getSbCheck(cell.scriptAnalysisRow);
            int srCheck = cell.getSrCheck(cell.scriptAnalysisRow);
            // The composite is rebuilt in three cases: a key wait with a dirty image; both checks
            // for the current script row equal 0 with no key wait pending; or R22 equal to 1 with
            // no key wait pending. Otherwise the cached composite is drawn.
            boolean redrawForAnimation = false;
            if (cell.keyWait && cell.imageDirty) {
                redrawForAnimation = true;
            }
            if ((sbCheck == 0) && (srCheck == 0) && !cell.keyWait) {
                redrawForAnimation = true;
            }

            // R22 defaults to "0" when unset. A non-numeric value throws, is caught below and
            // skips the rest of this try block.
            String r22String = ((cell.variables.get("R22") == null) ? "0" : cell.variables.get("R22"));
            int R22 = Integer.parseInt(r22String);

            if (R22 == 1 && !cell.keyWait) {
                redrawForAnimation = true;
            }

            int animationCount = 0;
            // skipRedraw suppresses exactly one frame's backup layer and is then cleared. In that
            // frame neither a rebuilt nor a cached composite is drawn.
            if (cell.skipRedraw) {
                cell.skipRedraw = false;
            } else if (redrawForAnimation) {
                Bitmap bufferedPrevImage = null;
                for (SpriteItem a : backupImagesPB) {
                    // Types 6 through 9 count as animation sprites. Their count sets
                    // animationActive and decides which edit-field runnable is posted.
                    if ((a.getType() == 6) || (a.getType() == 7) || (a.getType() == 8) || (a.getType() == 9)) {
                        animationCount++;
                    }
                    String filename = a.getFileName();
                    Bitmap pic = a.getBitmap();
                    float xpos = a.getX();
                    float ypos = a.getY();

                    if (cell.DEBUG)
                        Log.e(cell.appTag, "PB " + a.getType() + "," + a.getPriority() + ", file_name: " + filename);
                    // Each backup sprite is drawn to the screen and also into a new bitmap that
                    // first copies the previous one, so the last bitmap holds every sprite so far.
                    // The bitmap covers the scaled game area plus the 120-unit band.
                    canvas.drawBitmap(pic, xpos, ypos, null);
                    Bitmap tempImage = Bitmap.createBitmap(Math.round(cell.gameWidth * cell.scaleX),
                            Math.round(cell.gameHeight * cell.scaleY) + Math.round(120.0F * cell.scaleY),
                            Bitmap.Config.ARGB_8888);
                    Canvas tempCanvas = new Canvas(tempImage);
                    if (bufferedPrevImage != null)
                        tempCanvas.drawBitmap(bufferedPrevImage, new Matrix(), null);
                    //highlight draw here
                    if (a.getPriority() == 99) {
                        // At priority 99 the highlight labels go into the composite just before
                        // that sprite, so the sprite covers them where they overlap.
                        tempCanvas = drawHighlightLabels(tempCanvas);
                    }
                    tempCanvas.drawBitmap(pic, xpos, ypos, null);
                    bufferedPrevImage = tempImage;
                }
                if (cell.DEBUG)
                    Log.e(cell.appTag, "PB end count: " + backupImagesPB.size() + "---");

                // With no animation sprites, each edit field is updated through
                // EditVisibilityRunnableZero, where mode 0 shows the field. The updates are posted
                // through cell.handler rather than touching the views from this render thread.
                if (animationCount <= 0) {
                    cell.animationActive = false;
                    for (Map.Entry<String, Integer> entry : cell.editFields.getFields().entrySet()) {
                        int id = Integer.parseInt(entry.getKey());
                        int viewId = cell.editFields.getViewId(id);
                        int mode = cell.editFields.getMode(id);
                        cell.handler.post(new EditVisibilityRunnableZero(this, viewId, mode));
                    }
                } else {//animation exists
                    // When animation is present and R23 > 0, the animation is started with R4 as
                    // the scene and the variable named "I" plus R4 as the animation; for example,
                    // R4 = 5 reads I5. Both default to -1 when unset.
                    cell.animationActive = true;
                    String r23String = ((cell.variables.get("R23") == null) ? "0" : cell.variables.get("R23"));
                    int R23 = Integer.parseInt(r23String);

                    String r4String = ((cell.variables.get("R4") == null) ? "-1" : cell.variables.get("R4"));
                    String i4String = ((cell.variables.get("I" + r4String) == null) ? "-1" : cell.variables.get("I" + r4String));

                    if (R23 > 0) {
                        int scene = Integer.parseInt(r4String);
                        int anim = Integer.parseInt(i4String);
                        cell.startAnimation(scene, anim);
                    }
                    for (Map.Entry<String, Integer> entry : cell.editFields.getFields().entrySet()) {
                        int id = Integer.parseInt(entry.getKey());
                        int viewId = cell.editFields.getViewId(id);
                        int mode = cell.editFields.getMode(id);
                        // EditVisibilityRunnableOne shows fields of mode 1 and hides all others,
                        // the reverse choice of the no-animation case.
                        cell.handler.post(new EditVisibilityRunnableOne(this, viewId, mode));
                    }
                }
                // The last composite becomes the cache. With no backup sprites it is null, and the
                // cache branch then draws nothing.
                cell.backupImage = bufferedPrevImage;
                cell.imageDirty = false;
            } else {//use backup image
                // Reuses the last composite instead of rebuilding it; there is none when the
                // rebuild had no backup sprites.
                if (cell.backupImage != null)
                    canvas.drawBitmap(cell.backupImage, 0, 0, null);
            }

            // The highlight label lists are drawn while no animation is active; otherwise the
            // animation label lists are drawn.
            if (!cell.animationActive) {
                canvas = drawHighlightLabels(canvas);
            } else {
                canvas = drawLabels(canvas);
            }

            for (SpriteItem a : SI) {
                Bitmap pic = a.getBitmap();
                float xpos = a.getX();
                float ypos = a.getY();
                int type = a.getType();

                // Types 101, 102 and 103 are each skipped while their own hide flag is set.
                if (type == 101 && cell.hideType101)
                    continue;
                else if (type == 102 && cell.hideType102)
                    continue;
                else if (type == 103 && cell.hideType103)
                    continue;

                canvas.drawBitmap(pic, xpos, ypos, null);
            }

            // On-top sprites are drawn after all regular sprites, and only while drawOnTop is set.
            if (cell.drawOnTop) {
                for (SpriteItem b : SIOnTop) {
                    canvas.drawBitmap(b.getBitmap(), b.getX(), b.getY(), null);
                }
            }
        } catch (Exception e) {
            // A failure anywhere above ends sprite and label drawing for this frame, but the
            // layers below still draw.
            if (cell.DEBUG)
                Log.e(cell.appTag, "ERROR: unable to draw graphic. " + e.toString());
        }
        // A disabled cell is covered with half-transparent black when its variable "I" plus its id
        // is 10 or more. An unset variable counts as 0, and a cell with no stored position is
        // skipped.
        HashMap<Integer, CellPosition> myCellPositions = new HashMap<Integer, CellPosition>(cell.cellPositions);
        ArrayList<Integer> myDisabledCells = new ArrayList<Integer>(cell.disabledCells);
        for (Integer dc : myDisabledCells) {
            String sString = "I" + dc;
            String sValString = ((cell.variables.get(sString) == null) ? "0" : cell.variables.get(sString));
            int iVar = Integer.parseInt(sValString);
            if (iVar >= 10) {
                CellPosition pos = myCellPositions.containsKey(dc) ? myCellPositions.get(dc) : null;
                if (pos != null) {
                    int rLeft = pos.getX();
                    int rRight = rLeft + cell.cellWidth;
                    int rTop = pos.getY();
                    int rBottom = rTop + cell.cellHeight;
                    Paint blackPaint = new Paint();
                    blackPaint.setColor(Color.BLACK);
                    blackPaint.setAlpha(128);
                    canvas.drawRect(new Rect(rLeft, rTop, rRight, rBottom), blackPaint);
                }
            }
        }

        // R3 picks one grid cell to outline in red. Values 1 to 8 are columns of the top row,
        // larger values fall into the second row, and 0 or an unset value draws nothing.
        String r3String = ((cell.variables.get("R3") == null) ? "0" : cell.variables.get("R3"));
        int r3 = Integer.parseInt(r3String);
        if (r3 > 0) {
            float z = 0;
            Paint foreground = new Paint();
            foreground.setStrokeWidth(cell.gridStroke);
            foreground.setColor(Color.RED);
            if (r3 <= 8) {
                // For r3 = 3, the horizontal edges run from 2 * gridWidth to 3 * gridWidth at y =
                // 0 and at y = gridHeight, and vertical edges close both ends.
                float x1 = (r3 == 1) ? 0 : Math.round(cell.gridWidth * (r3 - 1));
                float x2 = Math.round(cell.gridWidth * r3);
                canvas.drawLine(x1, z, x2, z, foreground);
                z = cell.gridHeight;
                canvas.drawLine(x1, z, x2, z, foreground);
                if (r3 == 1) {//x1 = 0
                    x1 = 0;
                } else {
                    x1 = Math.round(cell.gridWidth * (r3 - 1));
                }
                canvas.drawLine(x1, 0, x1, cell.gridHeight, foreground);
                x1 = Math.round(cell.gridWidth * r3);
                canvas.drawLine(x1, 0, x1, cell.gridHeight, foreground);
            } else {
                // column 1..8 within the second row
                r3 = (r3 - 1) % 8 + 1;
                // For r3 = 11, (11 - 1) % 8 + 1 = 3, so the box spans 2 to 3 grid widths and
                // gridHeight to 2 * gridHeight. Values above 16 also wrap into this row.
                z = cell.gridHeight;
                float x1 = (r3 == 1) ? 0 : Math.round(cell.gridWidth * (r3 - 1));
                float x2 = Math.round(cell.gridWidth * r3);
                canvas.drawLine(x1, z, x2, z, foreground);
                z = z + cell.gridHeight;
                canvas.drawLine(x1, z, x2, z, foreground);
                if (r3 == 1) {//x1 = 0
                    x1 = 0;
                } else {
                    x1 = Math.round(cell.gridWidth * (r3 - 1));
                }
                canvas.drawLine(x1, cell.gridHeight, x1, cell.gridHeight * 2, foreground);
                if (r3 == 1) {//x1 = cell.gridWidth
                    x1 = cell.gridWidth;
                } else {
                    x1 = Math.round(cell.gridWidth * r3);
                }
                canvas.drawLine(x1, cell.gridHeight, x1, cell.gridHeight * 2, foreground);
            }
        }

        // Each string splits into eight integers: left, top, right, height, alpha, red, green and
        // blue; the bottom edge is top + height. This block sits outside the try, so a short or
        // non-numeric entry throws out of onDraw.
        ArrayList<String> backColors = new ArrayList<String>(cell.backgroundRects);
        for (String s : backColors) {
            String[] values = cell.splitFields(s);
            int left = Integer.parseInt(values[0]);
            int top = Integer.parseInt(values[1]);
            int right = Integer.parseInt(values[2]);
            int height = Integer.parseInt(values[3]);
            int alphaV = Integer.parseInt(values[4]);
            int redV = Integer.parseInt(values[5]);
            int greenV = Integer.parseInt(values[6]);
            int blueV = Integer.parseInt(values[7]);

            Paint myPaint = new Paint();
            Rect myRect = new Rect(left, top, right, top + height);
            myPaint.setARGB(alphaV, redV, greenV, blueV);
            canvas.drawRect(myRect, myPaint);
        }

        // Status text is drawn last so it sits above every other layer.
        drawStatusText(canvas);
    }

    //--------------------------------------------------------------------------
    // The activity measures the status bar; onDraw reaches it through this view.
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The activity does the status-bar measuring; onDraw reaches it through this override.
        cell.onWindowFocusChanged(hasWindowFocus);
    }

    //--------------------------------------------------------------------------
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (cell.DEBUG)
            Log.e(cell.appTag, "view surfaceChanged");
    }

    //--------------------------------------------------------------------------
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (cell.DEBUG)
            Log.e(cell.appTag, "view surfaceCreated");
        // A Thread can be started only once, so a terminated render thread is replaced before
        // start. A thread still in the NEW state, as built by the constructor, is started as it
        // is.
        if (cell.renderThread.getState() == Thread.State.TERMINATED) {
            cell.renderThread = new RenderThread(cell, getHolder(),
                    this);
        }
        cell.renderThread.setRunning(true);
        cell.renderThread.start();
    }

    //--------------------------------------------------------------------------
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The running flag is cleared and the thread joined, retrying after interrupts, so this
        // method returns only once the loop has ended and nothing draws to the destroyed surface.
        boolean retry = true;
        cell.renderThread.setRunning(false);
        while (retry) {
            try {
                cell.renderThread.join();
                retry = false;
            } catch (InterruptedException e) {
                /** Thrown when one thread has been interrupted by another thread. **/
            }
        }
    }

    //--------------------------------------------------------------------------

}
