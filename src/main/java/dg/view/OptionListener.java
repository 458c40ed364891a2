/*
 * The three click listeners call these through OptionView.listener, and TheEmptyCell implements
 * all three.
 */
package dg.view;

/**
 * What the panel's text items ask of the game: one call per item.
 */
public interface OptionListener {
	void onHowToPlay();
	void onBackToMain();
	void onExit();
}
