/*
 * Lays an AdContentHolder's view over the whole layout and draws a 30dp image from embedded Base64
 * text at its top-left corner. attachTo adds the view to a parent once, filling it. On API 11 and
 * above the view draws in software.
 */
package com.qq.e.comm.plugin.tip.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qq.e.comm.plugin.ad.AdContentHolder;
import com.qq.e.comm.plugin.util.BitmapUtil;
import com.qq.e.comm.plugin.util.DisplayUtil;

public class CornerMarkView extends RelativeLayout {

    private final AdContentHolder content;
    private final ImageView markImage;

    public CornerMarkView(Context context) {
        super(context);
        content = new AdContentHolder(context);
        // The content view is added first, so the image added afterwards is drawn on top of it.
        addView(content.getView(), new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        markImage=new ImageView(context);
        markImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The same Base64 text is embedded separately in AppDownloadView for its first image, so
        // changing one copy leaves the other unchanged.
        markImage.setImageBitmap(BitmapUtil.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAMAAACdt4HsAAAAbFBMVEUAAAAAAAD////p6eknJyf/\n" +
                "//8MDAz///////8REREbGxs9PT11dXWlpaX39/f///////////////9qamoZGRksLCxQUFBkZGSL\n" +
                "i4u/v7/Z2dny8vL///////////////////////////////8d9apUAAAAI3RSTlOAAE3qikd6JQV3\n" +
                "c2hbVE5AKx4RoYZtY15YUVBORD48MhoKNpZmpn4AAAHhSURBVFjDpZfbloIwDEXPVFsoFwW830H/\n" +
                "/x+HRMYRIQIr54EHl2eTNiVN8CMoLIPb5WyNsefLLShD6X/9gCJbmg8ts2IsIAwad4cRhIMAslsj\n" +
                "yhLiOyB/2Q/JduMd4PxmmxxeiPwroLoa1iKNHVpycbowrGslAwr7tCcOPXLJE2ELCZAb1t5DkN8b\n" +
                "Vt4PyAwpjfBFUWpIWR/gbkg7DGhnSPcugN9/ijGo+NSKAe/rP0YYoejI+9AGFOz3GCXPhOIdUFmK\n" +
                "P8JIRbQKW70B+PzEGK2YT9Q/IBf2fyAX+R8gtJR/TFJKiwgbQEC4CJMUkScgQBPAHhO1b0LAM4CF\n" +
                "x0T5BYXAAKo/CVpardHReoWWEqpRBCgoANf2P2ZzfGg+e7QJjkIoakDWTcF6RoRP/2zdTURWA5Y9\n" +
                "Z2hOBPGHRjGvASHlw0EiyH44coYoqX4CEkH2A1RpSwScA5kg+zkPAW71cwuZIPuxra03XOrnBjJB\n" +
                "9mNTWy84108PmSD74WvrGZaTIBNkP6fBgnIByATZD/aqAeolqDdRnUb1QVIfZfXHpP6ctQVFXdLU\n" +
                "RVVb1tUXi/pq016u6utd22BoWxx1k6Vt87SNprbVVTfb+nZfP3DoRx790KUf+/SDp3701Q/f6vH/\n" +
                "FzOPJ4ULw0zxAAAAAElFTkSuQmCC\n"));
        // This matches AppDownloadView's first image: a 30dp square, 15dp from the top and 20dp
        // from the left.
        RelativeLayout.LayoutParams markImageLayoutParams=new RelativeLayout.LayoutParams( DisplayUtil.dp2px(context, 30), DisplayUtil.dp2px(context, 30));
        markImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        markImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        markImageLayoutParams.topMargin=DisplayUtil.dp2px(context, 15);
        markImageLayoutParams.leftMargin=DisplayUtil.dp2px(context, 20);
        addView(markImage,markImageLayoutParams);
        // setLayerType exists only from HONEYCOMB onward, so the version check keeps older devices
        // from calling a method they lack. A software layer turns off hardware acceleration for
        // this view and its children.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public AdContentHolder getContent() {
        return content;
    }

    /**
     * Repeat calls do nothing while the view already has a parent.
     */
    public void attachTo(ViewGroup viewGroup){
        if(getParent()==null){
            viewGroup.addView(this,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        }
    }

    /**
     * The return type is declared as View, so a caller needs a cast to reach ImageView methods.
     */
    public View getMarkImage() {
        return markImage;
    }
}
