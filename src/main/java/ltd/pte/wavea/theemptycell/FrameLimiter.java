/*
 * Called once per pass of the render loop; the return value says whether that pass should draw.
 */
package ltd.pte.wavea.theemptycell;

/**
 * Paces the render loop at about 30 passes a second.
 */
final class FrameLimiter {
    private static final long FRAME_MS = 33;
    private long next = System.currentTimeMillis();

    /**
     * Sleeps until the next pass is due. A loop more than a frame behind skips drawing one pass
     * and starts counting again from now.
     */
    boolean tick() {
        long now = System.currentTimeMillis();
        next += FRAME_MS;
        if (next > now) {
            try {
                Thread.sleep(next - now);
            } catch (InterruptedException e) {
            }
            return true;
        }
        // Example: next is 1000 and now is 1100, so next becomes 1033. The loop is 67 ms behind,
        // which is not under 33, so this returns false and resets next to 1100.
        boolean draw = now - next < FRAME_MS;
        if (!draw) {
            next = now;
        }
        return draw;
    }
}
