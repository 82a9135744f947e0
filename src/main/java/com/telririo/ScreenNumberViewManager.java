/*
 * Rebuilds the page indicator from scratch on each call: one image per page, the current page
 * drawn with the highlight image and the others with the plain one. A count of zero leaves the row
 * empty; a position outside the range highlights nothing.
 */
package com.telririo;

import android.widget.ImageView;
import android.widget.LinearLayout;

public class ScreenNumberViewManager {

    /**
     * One shared wrap-content, zero-weight layout params object is used for every dot.
     */
    private static final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,0.0f);

    public static void updateScreenNumber(LinearLayout screenNumberView, int currentPosition, int count) {
        screenNumberView.removeAllViews();

        for (int position = 0; position < count; position++) {
            ImageView pageView = new ImageView(screenNumberView.getContext());

            if (position == currentPosition) {
                pageView.setImageResource(R.drawable.current_item);
            } else {
                pageView.setImageResource(R.drawable.other_item);
            }

            screenNumberView.addView(pageView, params);
        }
    }
}
