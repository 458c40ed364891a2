/*
 * Holds one drawable bitmap with its position, draw priority, type and file name, and defines the
 * order used when sprites are drawn from TreeSets.
 */
package ltd.pte.wavea.theemptycell;

import android.graphics.Bitmap;

final class SpriteItem implements Comparable<SpriteItem> {
    final TheEmptyCell cell;
    private Bitmap bitmap;
    private float x;
    private float y;
    private int priority;
    private int type;
    private String fileName;

    public SpriteItem(TheEmptyCell owner, Bitmap draw, float x2, float y2, int p, int t, String f) {
        cell = owner;
        bitmap = draw;
        x = x2;
        y = y2;
        priority = p;
        type = t;
        fileName = f;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    /**
     * A lower priority sorts first. On equal priority the higher type comes first, so types 8 and
     * 3 order as 8, then 3. It never returns 0, so a TreeSet keeps two items whose priority and
     * type both match.
     */
    @Override
    public int compareTo(SpriteItem temp) {
        int comp = Integer.compare(this.priority, temp.priority);
        if (comp == 0) {
            int c1 = Integer.compare(this.type, temp.type);
            if (c1 > 0) {
                comp = -1;
            } else {
                comp = 1;
            }
        }
        return comp;
    }

    public int getPriority() {
        return priority;
    }

    public int getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }
}
