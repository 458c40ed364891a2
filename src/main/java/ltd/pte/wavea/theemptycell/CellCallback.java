/*
 * Implemented by CellCallbackImpl. TheEmptyCell's loader thread calls onComplete once, and only
 * after loadScript returned without an IOException.
 */
package ltd.pte.wavea.theemptycell;

/**
 * Told when the background load of the script has finished.
 */
interface CellCallback {
    void onComplete();
}
