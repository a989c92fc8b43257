/*
 * Builds a rounded white card with an icon on the left, a progress button on the right with a text
 * view drawn over it, a bold title above a description between them, and a small image in the
 * bottom-right corner. The children find each other through fixed ids: the title and description
 * are placed right of the icon's id and left of the button's id, and the description sits below
 * the title's id. attachTo puts the card into a parent RelativeLayout once, docked bottom-right in
 * landscape or stretched along the bottom otherwise. Touches record raw down and up positions and
 * times into an optional ClickTracker before normal touch handling runs.
 */
package com.qq.e.comm.plugin.tip.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.comm.plugin.ad.ProgressButton;
import com.qq.e.comm.plugin.ad.RoundImageView;
import com.qq.e.comm.plugin.click.ClickTracker;
import com.qq.e.comm.plugin.util.DisplayUtil;
import com.qq.e.comm.plugin.util.DrawableUtil;

public class AdBannerView extends RelativeLayout {

    private final Context context;
    private final TextView actionText;
    private final RoundImageView icon;
    private final ProgressButton downloadButton;
    private final TextView titleView;
    private final TextView descView;
    private final RoundImageView bottomBar;
    /**
     * Optional, and null by default; while it is null, onTouchEvent records nothing.
     */
    private ClickTracker clickTracker;

    public AdBannerView(Context context) {
        super(context);
        this.context=context;
        // Every size in this class is a dp-style value passed through DisplayUtil.dp2px with this
        // context.
        Drawable drawable = DrawableUtil.createRoundRect(DisplayUtil.dp2px(context, 15), Color.WHITE, 204);
        setBackgroundDrawable(drawable);
        icon=new RoundImageView(context);
        icon.setRadius(DisplayUtil.dp2px(context,15));
        // The title and description both use this id in their RIGHT_OF rules, so it must stay
        // equal to the value used there.
        icon.setId(2131755010);
        RelativeLayout.LayoutParams iconLayoutParams=new RelativeLayout.LayoutParams(DisplayUtil.dp2px(context, 56), DisplayUtil.dp2px(context, 56));
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        iconLayoutParams.leftMargin=DisplayUtil.dp2px(context, 11);
        iconLayoutParams.rightMargin=DisplayUtil.dp2px(context, 7);
        addView(icon,iconLayoutParams);
        downloadButton = new ProgressButton(context);
        // The title and description use this id in their LEFT_OF rules, which keeps both texts
        // between the icon and the button.
        downloadButton.setId(2131755012);
        downloadButton.setCornerRadius(DisplayUtil.dp2px(context, 30));
        downloadButton.setShowProgress(true);
        downloadButton.setMaxProgress(100);
        RelativeLayout.LayoutParams downloadLayoutParams=new RelativeLayout.LayoutParams(DisplayUtil.dp2px(context, 82),DisplayUtil.dp2px(context, 32));
        downloadLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        downloadLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        downloadLayoutParams.rightMargin=DisplayUtil.dp2px(context, 10);
        downloadLayoutParams.leftMargin=DisplayUtil.dp2px(context, 7);
        addView(downloadButton, downloadLayoutParams);
        // text drawn over the download button, sharing its layout params
        actionText = new TextView(context);
        // This view is added after the button, so it is drawn over it; with no background of its
        // own, the button stays visible behind the text.
        actionText.setBackgroundDrawable(null);
        actionText.setGravity(Gravity.CENTER);
        actionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        actionText.setTextColor(Color.WHITE);
        // The same LayoutParams instance now belongs to both views, so any later change to it
        // moves and resizes the button and the text together.
        addView(actionText, downloadLayoutParams);
        titleView=new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The description's BELOW rule refers to this id.
        titleView.setId(2131755011);
        titleView.setSingleLine(true);
        // With a single line and an end ellipsis, a long title is cut off inside the space between
        // the icon and the button rather than wrapping.
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams titleLayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.RIGHT_OF,2131755010);
        titleLayoutParams.addRule(RelativeLayout.LEFT_OF,2131755012);
        // The title's top lines up with the icon's top, then the 5dp top margin pushes it down.
        titleLayoutParams.addRule(RelativeLayout.ALIGN_TOP,2131755010);
        titleLayoutParams.topMargin=DisplayUtil.dp2px(context, 5);
        addView(titleView,titleLayoutParams);
        descView=new TextView(context);
        descView.setTextColor(Color.BLACK);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descView.setSingleLine(true);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams descLayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        descLayoutParams.addRule(RelativeLayout.RIGHT_OF,2131755010);
        descLayoutParams.addRule(RelativeLayout.LEFT_OF,2131755012);
        descLayoutParams.addRule(RelativeLayout.BELOW,2131755011);
        descLayoutParams.topMargin=DisplayUtil.dp2px(context, 5);
        addView(descView,descLayoutParams);
        bottomBar=new RoundImageView(context);
        // The two non-zero entries use 15dp, the same radius as the card's background, and the
        // image sits flush in the card's bottom-right corner with no margins, so its rounding can
        // follow the card's edge.
        bottomBar.setRadii(new float[]{0, 0, 0, 0, DisplayUtil.dp2px(context, 15), DisplayUtil.dp2px(context, 15), 0, 0});
        RelativeLayout.LayoutParams bottomBarLayoutParams=new RelativeLayout.LayoutParams(DisplayUtil.dp2px(context, 32),DisplayUtil.dp2px(context, 14));
        bottomBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        bottomBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        addView(bottomBar,bottomBarLayoutParams);
    }

    /**
     * Getters hand out the child views so outside code can fill in content; this class sets no
     * text, images or progress on them itself.
     */
    public ProgressButton getDownloadButton() {
        return downloadButton;
    }

    /**
     * The getParent() check turns a repeat call into a no-op, even when a different layout is
     * passed; otherwise addView would throw because a view can have only one parent.
     */
    public void attachTo(RelativeLayout relativeLayout,boolean isLandscape){
        if(getParent()==null){
            RelativeLayout.LayoutParams layoutParams;
            // In landscape the card is 358dp by 80dp, 8dp in from the bottom and right edges.
            // Otherwise it takes the parent's full width minus 8dp on each side, at the same 80dp
            // height.
            if(isLandscape){
                layoutParams=new RelativeLayout.LayoutParams(DisplayUtil.dp2px(context, 358),DisplayUtil.dp2px(context, 80));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                layoutParams.bottomMargin=DisplayUtil.dp2px(context, 8);
                layoutParams.rightMargin=DisplayUtil.dp2px(context, 8);
            }else {
                // FILL_PARENT is the older name for MATCH_PARENT and has the same value.
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DisplayUtil.dp2px(context, 80));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
                layoutParams.leftMargin=DisplayUtil.dp2px(context, 8);
                layoutParams.bottomMargin=DisplayUtil.dp2px(context, 8);
                layoutParams.rightMargin=DisplayUtil.dp2px(context, 8);
            }
            relativeLayout.addView(this,layoutParams);
        }
    }

    /**
     * Passing null switches touch recording off.
     */
    public void setClickTracker(ClickTracker clickTracker) {
        this.clickTracker = clickTracker;
    }

    public TextView getActionText() {
        return actionText;
    }

    public RoundImageView getIcon() {
        return icon;
    }

    public RoundImageView getBottomBar() {
        return bottomBar;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDescView() {
        return descView;
    }

    /**
     * Writes into the tracker's ClickInfo only: on ACTION_DOWN it resets the info, then stores raw
     * screen coordinates and wall-clock milliseconds; on ACTION_UP it stores the matching up
     * values. Moves and cancels are not recorded. The result comes from the RelativeLayout
     * default, which returns true only when the view is clickable. If the view is not clickable,
     * ACTION_DOWN is not claimed, later events go elsewhere, and the up fields stay unset.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                if(clickTracker!=null){
                    // The reset comes first so that values left over from an earlier gesture are
                    // cleared before the new down values are written.
                    clickTracker.getClickInfo().reset();
                    clickTracker.getClickInfo().setDownX(event.getRawX());
                    clickTracker.getClickInfo().setDownY(event.getRawY());
                    clickTracker.getClickInfo().setDownTime(System.currentTimeMillis());
                }
                break;
            case MotionEvent.ACTION_UP:
                if(clickTracker!=null){
                    clickTracker.getClickInfo().setUpX(event.getRawX());
                    clickTracker.getClickInfo().setUpY(event.getRawY());
                    clickTracker.getClickInfo().setUpTime(System.currentTimeMillis());
                }
                break;
        }
        return super.onTouchEvent(event);
    }


}
