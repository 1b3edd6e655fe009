// Stand-in for androidx.cardview.widget.CardView (AndroidX CardView): a FrameLayout holding the
// card's content; the layout's own background draws the card.
package androidx.cardview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
