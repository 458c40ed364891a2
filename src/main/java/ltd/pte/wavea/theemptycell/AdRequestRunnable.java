/*
 * Runnable that builds a fresh ad request and passes it to the cell's adView, so an ad load can be
 * posted to a handler.
 */
package ltd.pte.wavea.theemptycell;

final class AdRequestRunnable implements Runnable{
	final TheEmptyCell cell;
	
	AdRequestRunnable(TheEmptyCell c){
		cell = c;
	}
	
	@Override
	public final void run()
	{
		com.google.ads.AdRequest request = new com.google.ads.AdRequest();
		cell.adView.loadAd(request);
	}
}
