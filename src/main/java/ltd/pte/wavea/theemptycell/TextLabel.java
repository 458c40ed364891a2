/*
 * An immutable value. x and y are pixels once made by a LABEL row, while red, green and blue are
 * copied from the row unchecked. TheEmptyCell's status label sits at 0,0 in white.
 */
package ltd.pte.wavea.theemptycell;

/**
 * A text drawn at a screen position in one colour.
 */
final class TextLabel {
    private final int x;
    private final int y;
    private final int red;
    private final int green;
    private final int blue;
    /**
     * May be null: the status label starts and resets with no text, and GameTest expects null
     * after a scene change.
     */
    private final String text;

    TextLabel(int x, int y, int red, int green, int blue, String text) {
        this.x = x;
        this.y = y;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.text = text;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public String getText() {
        return text;
    }
}
