/*
 * Callback for a ScrollViewExt that receives its new and previous x and y scroll offsets.
 */
package ir.ixnotix.instasmartfull;

public interface ScrollChangeListener {
    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldX, int oldY);
}
