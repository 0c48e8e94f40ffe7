/*
 * A ScrollView that passes each scroll-position change, after the base class has handled it, to a
 * single optional listener. Only the attribute constructor exists, the one used when inflating
 * from layout XML.
 */
package ir.ixnotix.instasmartfull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewExt extends ScrollView {

    private ScrollChangeListener scrollViewListener = null;

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt){
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scroll changes are simply not reported.
        if(scrollViewListener!=null){
            scrollViewListener.onScrollChanged(this, l, t, oldl,oldt);
        }

    }

    public void setScrollViewListener(ScrollChangeListener scrollViewListener){
        this.scrollViewListener = scrollViewListener;
    }
}
