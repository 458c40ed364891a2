/*
 * Hosts the game on Android. onCreate fits the 320 by 600 game-unit screen to the display, stacks
 * GameView under the other views, restores saved variables and reads the script on a background
 * thread. onResume then posts ExecuteRunnable to start play. Script rows go one at a time into
 * analyzeScript, which only records results in lists and flags. The render side acts on these
 * flags, while taps, the Back key, the options panel and the keyboard change the same volatile
 * flags from the main thread. The variables map is shared by both threads and is saved in onPause
 * when auto-save is on.
 */
package ltd.pte.wavea.theemptycell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;

import dg.view.OptionListener;
import dg.view.OptionView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The game: loads assets/script.txt in the background, then RenderThread draws GameView and runs
 * the script a row at a time (see README for the rows). Taps, the options panel and the edit field
 * feed the script through the flags and variables below.
 */
public class TheEmptyCell extends Activity implements OptionListener {
    /**
     * Guards the frame-time log in endFrame and the scene log in loadScene.
     */
    final boolean DEBUG = false;
    final String appTag = "TheEmptyCell";
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread even when another
     * thread posts it.
     */
    final Handler handler = new Handler(Looper.getMainLooper());

    RenderThread renderThread;
    SurfaceHolder surfaceHolder;
    AdView adView;
    private OptionView optionView;

    // Game units; the screen is the top strip of 120, the scene of gameHeight, then 80 of status text.
    final int gameWidth = 320;
    final int gameHeight = 400;
    final int widthDivisor = 160;
    /**
     * Pixels per game unit across the screen. For example, a 1080 pixel wide display gives 1080 /
     * 320 = 3.375.
     */
    float scaleX;
    float scaleY;
    float textSize;
    float gridWidth;
    float gridHeight;
    float gridStroke;
    int cellWidth;
    int cellHeight;
    int statusBarHeight;
    /**
     * Set by onWindowFocusChanged. It is static, so it stays true across later instances of the
     * activity.
     */
    static boolean statusBarMeasured = false;
    /**
     * Static, so a value left by an earlier instance survives; onCreate resets it before each
     * load.
     */
    static boolean scriptLoaded = false;

    /**
     * active and renderEnabled are set together by onResume and onPause. They are volatile because
     * they are read off the main thread.
     */
    volatile boolean active = false;
    volatile boolean renderEnabled = false;
    // Paused until execute() starts the script.
    volatile boolean scriptPaused = true;
    /**
     * WAIT and EDIT rows set this. A tap clears it only when no edit field is open, and
     * confirmField and startAnimation also clear it.
     */
    volatile boolean keyWait = false;
    /**
     * Set by a tap and cleared later by the ResetFlagsRunnable posted 300 ms afterwards. In
     * between, further taps are dropped.
     */
    volatile boolean busy = false;
    /**
     * Set while the options panel is shown, so taps do not reach the script behind it.
     */
    volatile boolean locked = false;
    /**
     * 0 until execute() runs, then 1. onResume and hideOptions use it to tell whether play has
     * started.
     */
    volatile int state = 0;
    boolean exitLoop;
    boolean sceneChanged;
    boolean drawImageFlag;
    boolean skipRedraw;
    boolean scriptActive;
    boolean imageDirty;
    boolean animationActive;
    boolean overlayVisible = true;
    boolean revealEffectOn;
    boolean drawOnTop;
    boolean hideType101;
    boolean hideType102;
    boolean hideType103;
    int drawCount;
    int textPosition;
    /**
     * Index into scriptIndex of the row being run. GOTO and startAnimation set it, and END steps
     * it back by one.
     */
    volatile int scriptAnalysisRow;
    /**
     * Indexed by scene number, giving the row of that SCENE line. Numbers missing from the script
     * stay 0.
     */
    int[] scenes;
    int[] sortedScenes;
    /**
     * One {byte offset, byte length} pair per script line, filled by loadScript.
     */
    int[][] scriptIndex;
    private byte[] script;
    private long frameStart;

    /**
     * Keys used directly by the code are R3 (the selected cell), I<n> (which locks cell n at 10 or
     * more), E<field id> (typed text) and R23. Any other key is set by SET rows.
     */
    final Map<String, String> variables = new ConcurrentHashMap<String, String>();
    /**
     * PB rows add to backupSprites, SB and SR rows change sprites, and TOP rows add to topSprites.
     * loadScene empties all three.
     */
    final TreeSet<SpriteItem> backupSprites = new TreeSet<SpriteItem>();
    final TreeSet<SpriteItem> sprites = new TreeSet<SpriteItem>();
    final TreeSet<SpriteItem> topSprites = new TreeSet<SpriteItem>();
    final List<TextLabel> baseLabels = new ArrayList<TextLabel>();
    final List<TextLabel> lowLabels = new ArrayList<TextLabel>();
    final List<TextLabel> highLabels = new ArrayList<TextLabel>();
    final List<TextLabel> animLowLabels = new ArrayList<TextLabel>();
    final List<TextLabel> animHighLabels = new ArrayList<TextLabel>();
    /**
     * Each entry holds the RECT row's first four values already converted to pixels, then its last
     * four fields exactly as written, joined by commas.
     */
    final List<String> backgroundRects = new ArrayList<String>();
    final Map<Integer, CellPosition> cellPositions = new HashMap<Integer, CellPosition>();
    /**
     * Every CELL row appends its number here, and nothing shown removes one. A repeated number is
     * therefore listed twice.
     */
    final List<Integer> disabledCells = new ArrayList<Integer>();
    /**
     * Text null means no status text. TEXT rows replace this label, and loadScene resets it.
     */
    TextLabel statusText = new TextLabel(0, 0, 255, 255, 255, null);
    final EditFields editFields = new EditFields();
    Bitmap backupImage;
    // Bitmaps of animation frames that a later frame replaced, freed by recycleAnimations().
    private final List<Bitmap> replacedFrames = new ArrayList<Bitmap>();
    /**
     * Set when a PB row brought a new animation frame. recycleAnimations reads it and then clears
     * it.
     */
    private boolean newFrame;

    //--------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The height covers 120 + 400 + 80 = 600 units. For example, 1080 by 1920 gives scaleX
        // 3.375, scaleY 3.2, textSize 44.8 and grid cells of 135 by 192 pixels. The top strip of
        // 120 units is therefore two rows of eight cells.
        scaleX = dm.widthPixels / (float) gameWidth;
        scaleY = dm.heightPixels / (float) (120 + gameHeight + 80);
        textSize = 14 * Math.min(scaleX, scaleY);
        gridWidth = gameWidth * scaleX / 8;
        gridHeight = 60 * scaleY;
        gridStroke = 3 * scaleX;
        cellWidth = Math.round(gridWidth);
        cellHeight = Math.round(gridHeight);

        FrameLayout layout = (FrameLayout) findViewById(R.id.layout);
        // Index 0 makes FrameLayout draw the game first, so the ad, the options panel and the edit
        // text sit on top of it.
        layout.addView(new GameView(this, this), 0);
        adView = new AdView(this);
        layout.addView(adView);
        handler.post(new AdRequestRunnable(this));

        optionView = (OptionView) findViewById(R.id.option_view);
        optionView.setListener(this);
        ((EditText) findViewById(R.id.edit_text)).setOnEditorActionListener((v, actionId, event) -> confirmField(v));

        // Saved values come back as strings through toString, matching how onPause stores them.
        if (isAutoSave(this)) {
            for (Map.Entry<String, ?> e : getSharedPreferences("variables", MODE_PRIVATE).getAll().entrySet()) {
                variables.put(e.getKey(), e.getValue().toString());
            }
        }

        // Cleared before the loader starts, so onResume cannot start play on a load left over from
        // an earlier instance.
        scriptLoaded = false;
        final CellCallback callback = new CellCallbackImpl(this);
        // Reading the asset here keeps file I/O off the UI thread. If opening or reading throws
        // IOException, onComplete is never called and nothing in this method starts play.
        new Thread(() -> {
            try {
                loadScript(getAssets().open("script.txt"));
                callback.onComplete();
            } catch (IOException e) {
                Log.e(appTag, "script.txt not loaded", e);
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
        renderEnabled = true;
        // The per-character reveal tick follows the music setting, which is read again on every
        // resume.
        revealEffectOn = Prefs.isMusicEnabled(this);
        // A load that finished while paused starts now.
        if (scriptLoaded && state == 0) {
            hideOverlay(this);
            handler.post(new ExecuteRunnable(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        renderEnabled = false;
        if (isAutoSave(this)) {
            // clear() comes first so that variables no longer in the map are not left behind.
            // commit writes synchronously before the pause goes on.
            SharedPreferences.Editor editor = getSharedPreferences("variables", MODE_PRIVATE).edit().clear();
            for (Map.Entry<String, String> e : variables.entrySet()) {
                editor.putString(e.getKey(), e.getValue());
            }
            editor.commit();
        }
    }

    /**
     * Measures the status bar once the window has its frame; GameView calls this each frame until
     * it is measured.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // rect.top of the visible frame is the height of the status bar in pixels.
        statusBarHeight = rect.top;
        statusBarMeasured = true;
    }

    //--------------------------------------------------------------------------
    /**
     * A tap in the top strip selects cell n (R3) unless I<n> is 10 or more; a tap ends a key wait
     * unless a field awaits its text. Taps are ignored while busy or locked.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN counts. Every event, ignored ones too, returns true and so is consumed.
        if (event.getAction() != MotionEvent.ACTION_DOWN || busy || locked) {
            return true;
        }
        busy = true;
        handler.postDelayed(new ResetFlagsRunnable(this), 300);

        // For example, with 135 by 192 cells, a tap at (300, 250) gives row 1, column 2, so n =
        // 1*8 + 2 + 1 = 11. R3 becomes "11" unless I11 is 10 or more; an unset I11 counts as 0.
        // Taps below row 1 select nothing but can still end a wait.
        int row = (int) (event.getY() / gridHeight);
        if (row < 2) {
            int n = row * 8 + (int) (event.getX() / gridWidth) + 1;
            if (Integer.parseInt(variables.getOrDefault("I" + n, "0")) < 10) {
                variables.put("R3", String.valueOf(n));
            }
        }
        // While a field is open, only confirmField ends the wait.
        if (editFields.getFields().isEmpty()) {
            keyWait = false;
        }
        return true;
    }

    /**
     * The text confirmed on the keyboard goes into E<field id>; the keyboard is hidden, the field
     * released, then the script goes on.
     */
    private boolean confirmField(TextView view) {
        // Empty input is ignored, and the field stays visible.
        if (view.length() == 0) {
            return true;
        }
        // All fields share one EditText, so every open field gets the same text, and each posts a
        // keyboard hide for its own id.
        for (String id : editFields.getFields().keySet()) {
            variables.put("E" + id, view.getText().toString());
            handler.post(new HideKeyboardRunnable(this, Integer.parseInt(id)));
        }
        view.setVisibility(View.GONE);
        // Posted on the same handler after the hide runnables, so the wait ends only once they
        // have run.
        handler.post(() -> keyWait = false);
        return true;
    }

    /**
     * Back shows the options panel, pausing the script and locking taps, or hides it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Back while the panel is showing behaves like the panel's back item.
        if (optionView.getVisibility() == View.VISIBLE) {
            onBackToMain();
        } else {
            scriptPaused = true;
            locked = true;
            optionView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The one menu item, and any other item, opens Prefs.
        startActivity(new Intent(this, Prefs.class));
        return true;
    }

    @Override
    public void onHowToPlay() {
        Toast.makeText(this, R.string.how_to_play_text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackToMain() {
        handler.post(new HideOptionsRunnable(this));
    }

    @Override
    public void onExit() {
        finish();
    }

    //--------------------------------------------------------------------------
    /** Auto-save is an int setting: 1 on, 2 off. */
    public static boolean isAutoSave(Context context) {
        // An unset value counts as on. Any value other than 1 counts as off.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("auto_save", 1) == 1;
    }

    public static void setAutoSave(Context context, int value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("auto_save", value).commit();
    }

    /** The script has been read and indexed. */
    static void markScriptLoaded() {
        scriptLoaded = true;
    }

    /** Takes the loading backdrop away. */
    static void hideOverlay(TheEmptyCell cell) {
        cell.overlayVisible = false;
    }

    /** Hides the options panel; the script goes on (if started) and taps come back shortly. */
    static void hideOptions(TheEmptyCell cell) {
        cell.optionView.setVisibility(View.GONE);
        // If execute() has not run yet, the script stays paused; otherwise it resumes. The
        // ResetFlagsRunnable posted after 500 ms handles the tap flags, since locked is not
        // cleared here.
        cell.scriptPaused = cell.state == 0;
        cell.handler.postDelayed(new ResetFlagsRunnable(cell), 500);
    }

    /** Starts play: RenderThread prepares the scenes on its next pass. */
    void execute() {
        // Must follow loading: prepareScenes reads scriptIndex, which loadScript fills.
        state = 1;
        scriptPaused = false;
    }

    void beginFrame() {
        frameStart = System.currentTimeMillis();
    }

    void endFrame() {
        // Measures from the last beginFrame, so the two must be called in pairs.
        if (DEBUG)
            Log.e(appTag, "frame ms: " + (System.currentTimeMillis() - frameStart));
    }

    void drawOverlay(Canvas canvas) {
        canvas.drawColor(Color.rgb(24, 32, 72));
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        // Drawn at one grid cell's width from the left edge, halfway down the canvas.
        canvas.drawText(getString(R.string.loading), gridWidth, canvas.getHeight() / 2f, paint);
    }

    //--------------------------------------------------------------------------
    /** Reads the script and indexes its lines: {byte offset, byte length} a row. */
    void loadScript(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // try (in) closes the caller's stream even when a read fails.
        try (in) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        script = out.toByteArray();
        List<int[]> rows = new ArrayList<int[]>();
        int start = 0;
        // Only a '\n' byte ends a row, and every other byte, '\r' included, stays in it. A '\n'
        // byte never occurs inside a multi-byte UTF-8 character, so each row decodes whole.
        // Example: "A\nBC" gives {0,1} and {2,2}; "A\n" gives only {0,1}; an empty file gives no
        // rows.
        for (int i = 0; i < script.length; i++) {
            if (script[i] == '\n') {
                rows.add(new int[]{start, i - start});
                start = i + 1;
            }
        }
        if (start < script.length) {
            rows.add(new int[]{start, script.length - start});
        }
        scriptIndex = rows.toArray(new int[0][]);
    }

    String readScript(int offset, int length) {
        return new String(script, offset, length, StandardCharsets.UTF_8);
    }

    private String[] rowFields(int row) {
        return splitFields(readScript(scriptIndex[row][0], scriptIndex[row][1]));
    }

    String[] splitFields(String row) {
        // String.split drops trailing empty fields, so "SET,X," yields only two fields.
        return row.split(",");
    }

    /** scenes[n] is the row of the line SCENE,n. */
    void prepareScenes() {
        // A repeated scene number keeps its last row. A script with no SCENE row makes lastKey
        // throw NoSuchElementException.
        TreeMap<Integer, Integer> found = new TreeMap<Integer, Integer>();
        for (int row = 0; row < scriptIndex.length; row++) {
            String[] f = rowFields(row);
            if (f[0].equals("SCENE")) {
                found.put(Integer.parseInt(f[1]), row);
            }
        }
        // Sized to the highest number plus one. For example, SCENE,0 at row 1 and SCENE,3 at row
        // 12 give {1, 0, 0, 12}.
        scenes = new int[found.lastKey() + 1];
        for (Map.Entry<Integer, Integer> e : found.entrySet()) {
            scenes[e.getKey()] = e.getValue();
        }
    }

    /** Clears what a scene shows; variables and cells stay. */
    void loadScene(int row) {
        if (DEBUG)
            Log.e(appTag, "scene at row " + row);
        // The row is only logged. Variables, cellPositions and disabledCells are left as they are,
        // so they carry across scenes.
        backupSprites.clear();
        sprites.clear();
        topSprites.clear();
        drawOnTop = false;
        baseLabels.clear();
        lowLabels.clear();
        highLabels.clear();
        animLowLabels.clear();
        animHighLabels.clear();
        backgroundRects.clear();
        statusText = new TextLabel(0, 0, 255, 255, 255, null);
        editFields.getFields().clear();
        // Both flags tell the renderer that the scene's picture must be built again.
        skipRedraw = true;
        imageDirty = true;
    }

    int getSbCheck(int row) {
        // 1 if the row starts with SB, else 0; getSrCheck does the same for SR.
        return rowFields(row)[0].equals("SB") ? 1 : 0;
    }

    int getSrCheck(int row) {
        return rowFields(row)[0].equals("SR") ? 1 : 0;
    }

    /** Plays the animation at row scenes[scene] + anim without waiting for a tap. */
    void startAnimation(int scene, int anim) {
        // R23 is set back to "0", and keyWait is cleared so the rows from the animation on run
        // without a tap.
        variables.put("R23", "0");
        scriptAnalysisRow = scenes[scene] + anim;
        keyWait = false;
    }

    /** Frees replaced frames; a DRAW that brought no new frame ends the animation. */
    void recycleAnimations() {
        if (!newFrame) {
            // The predicate both collects and removes, because ArrayList.add always returns true.
            // Without a new frame, every frame sprite (types 6 to 9) leaves backupSprites.
            // Recycling happens after the loop, so no bitmap still in a set is recycled here.
            backupSprites.removeIf(s -> isFrame(s) && replacedFrames.add(s.getBitmap()));
        }
        for (Bitmap b : replacedFrames) {
            b.recycle();
        }
        replacedFrames.clear();
        newFrame = false;
    }

    private static boolean isFrame(SpriteItem s) {
        return s.getType() >= 6 && s.getType() <= 9;
    }

    /** Runs one row of the script (see README). */
    void analyzeScript(String row) {
        final String[] f = splitFields(row);
        try {
            switch (f[0]) {
                // Reaching the next scene's SCENE row marks where the running scene ends.
                case "SCENE":
                    sceneChanged = true;
                    exitLoop = true;
                    break;
                case "GOTO":
                    // f[1] is first looked up as a variable name and, failing that, used as the
                    // number. So "GOTO,NEXT" with NEXT=2 and "GOTO,2" both jump to the row of
                    // SCENE,2.
                    scriptAnalysisRow = scenes[Integer.parseInt(variables.getOrDefault(f[1], f[1]))];
                    sceneChanged = true;
                    exitLoop = true;
                    break;
                case "WAIT":
                    keyWait = true;
                    break;
                case "DRAW":
                    drawImageFlag = true;
                    break;
                case "END":
                    // Stays on this row, so the script stays stopped.
                    scriptAnalysisRow--;
                    exitLoop = true;
                    scriptPaused = true;
                    break;
                case "SET":
                    // The value is stored as written, without looking up variables.
                    variables.put(f[1], f[2]);
                    break;
                case "PB":
                    final SpriteItem item = sprite(f);
                    // A new frame of a type replaces the earlier frame of that type, and the old
                    // bitmap waits for recycleAnimations. Other types are simply added.
                    if (isFrame(item)) {
                        backupSprites.removeIf(s -> s.getType() == item.getType() && replacedFrames.add(s.getBitmap()));
                        newFrame = true;
                    }
                    backupSprites.add(item);
                    imageDirty = true;
                    break;
                case "SB":
                    sprites.add(sprite(f));
                    drawImageFlag = true;
                    break;
                case "SR":
                    // f[1] is parsed again for each sprite tested. Only sprites is searched, so
                    // backupSprites keeps any sprite of that type.
                    sprites.removeIf(s -> s.getType() == Integer.parseInt(f[1]));
                    drawImageFlag = true;
                    break;
                case "TOP":
                    topSprites.add(sprite(f));
                    drawOnTop = true;
                    break;
                case "HIDE":
                    // Only "1" hides; any other value shows again. Types other than 101 to 103 are
                    // ignored.
                    boolean hide = f[2].equals("1");
                    if (f[1].equals("101")) hideType101 = hide;
                    else if (f[1].equals("102")) hideType102 = hide;
                    else if (f[1].equals("103")) hideType103 = hide;
                    break;
                case "LABEL":
                    // An unknown list name goes to animHighLabels. The text is f[7] alone, so a
                    // label cut by a comma loses the rest.
                    labels(f[1]).add(new TextLabel(px(f[2], scaleX), px(f[3], scaleY), Integer.parseInt(f[4]),
                            Integer.parseInt(f[5]), Integer.parseInt(f[6]), f[7]));
                    break;
                case "TEXT":
                    // substring(5) skips "TEXT,", so commas inside the text survive. A written
                    // backslash-n becomes a line break. Resetting textPosition starts the reveal
                    // from the first character again.
                    statusText = new TextLabel(0, 0, 255, 255, 255, row.substring(5).replace("\\n", "\n"));
                    textPosition = 0;
                    break;
                case "RECT":
                    backgroundRects.add(px(f[1], scaleX) + "," + px(f[2], scaleY) + "," + px(f[3], scaleX) + ","
                            + px(f[4], scaleY) + "," + f[5] + "," + f[6] + "," + f[7] + "," + f[8]);
                    break;
                case "CELL":
                    int n = Integer.parseInt(f[1]);
                    cellPositions.put(n, new CellPosition(px(f[2], scaleX), px(f[3], scaleY)));
                    disabledCells.add(n);
                    break;
                case "EDIT":
                    // The wait lasts until confirmField, because taps cannot end it while the
                    // field is open.
                    editFields.getFields().put(f[1], Integer.parseInt(f[2]));
                    keyWait = true;
                    imageDirty = true;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            Log.e(appTag, "row not run: " + row, e);
        }
    }

    private List<TextLabel> labels(String list) {
        switch (list) {
            case "base":
                return baseLabels;
            case "low":
                return lowLabels;
            case "high":
                return highLabels;
            case "animlow":
                return animLowLabels;
            default:
                return animHighLabels;
        }
    }

    private static int px(String gameUnits, float scale) {
        // Example: "120" at scaleY 3.2 gives 384.
        return Math.round(Integer.parseInt(gameUnits) * scale);
    }

    /** A sprite from fields file,x,y,priority,type, its image from assets scaled to the screen. */
    private SpriteItem sprite(String[] f) throws IOException {
        Bitmap bitmap;
        try (InputStream in = getAssets().open(f[1])) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        // Both sides are kept at least 1 pixel, because createScaledBitmap rejects zero. For
        // example, a 40 by 60 image at 3.375 and 3.2 becomes 135 by 192, exactly one grid cell.
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scaleX)),
                Math.max(1, Math.round(bitmap.getHeight() * scaleY)), true);
        return new SpriteItem(this, bitmap, px(f[2], scaleX), px(f[3], scaleY), Integer.parseInt(f[4]),
                Integer.parseInt(f[5]), f[1]);
    }
}
