/*
 * Moves a screen-number view as a sliding-up panel opens and closes. The view is hidden while the
 * panel is between its end positions. When the panel settles, the view's bottom margin is set
 * either above the panel's content height or back to its starting value, and an
 * AppearanceAnimation is attached.
 */
package com.telririo.listeners;

import android.view.View;
import android.widget.RelativeLayout;

import com.telririo.R;
import com.telririo.animations.AppearanceAnimation;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class SlideUpListener implements SlidingUpPanelLayout.PanelSlideListener {

    /**
     * The bottom margin is read once, in the constructor, and both settled positions are derived
     * from it, so the view must be at its collapsed position when the listener is created.
     */
    private int screenNumberViewStartOffset;
    private int contentHeight;
    private View screenNumberView;

    public SlideUpListener(View screenNumberView) {
        this.screenNumberView = screenNumberView;
        screenNumberViewStartOffset = ((RelativeLayout.LayoutParams) screenNumberView.getLayoutParams()).bottomMargin;
        contentHeight = (int) screenNumberView.getResources().getDimension(R.dimen.scroll_layout_content_height);
    }

    @Override
    public void onPanelSlide(View view, float slideOffset) {
        // Offsets 0 and 1 are the end positions, where the collapsed and expanded callbacks take
        // over; any offset between them hides the view.
        if (slideOffset != 0.0f && slideOffset != 1.0f) {
            if (screenNumberView.getVisibility() == View.VISIBLE) {
                screenNumberView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPanelCollapsed(View view) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) screenNumberView.getLayoutParams();
        layoutParams.bottomMargin = screenNumberViewStartOffset;
        screenNumberView.setLayoutParams(layoutParams);
        screenNumberView.invalidate();
        screenNumberView.setAnimation(new AppearanceAnimation(screenNumberView, 200));
    }

    @Override
    public void onPanelExpanded(View view) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) screenNumberView.getLayoutParams();
        // The view is raised by exactly the content dimension: a start margin of 16 px and a
        // content height of 200 px give 216 px.
        layoutParams.bottomMargin = screenNumberViewStartOffset + contentHeight;
        screenNumberView.setLayoutParams(layoutParams);
        screenNumberView.invalidate();
        screenNumberView.setAnimation(new AppearanceAnimation(screenNumberView, 200));
    }

    /**
     * Nothing happens here, so a view hidden during the slide is left as it is when the panel
     * anchors.
     */
    @Override
    public void onPanelAnchored(View view) {

    }
}
