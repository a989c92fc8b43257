/*
 * Builds a full-size overlay with an AdMediaView filling it and a row of controls across the top.
 * From the left, the row holds an image, a single-line white name, a second image, and a circular
 * progress view. Both images are decoded from Base64 text embedded in the constructor. The row is
 * positioned through ids: the name lies right of the first image's id and left of the second
 * image's id, and the second image sits left of the progress view's id. attachTo adds the overlay
 * to a parent once, filling it.
 */
package com.qq.e.comm.plugin.tip.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.comm.plugin.ad.CircleProgressView;
import com.qq.e.comm.plugin.media.view.AdMediaView;
import com.qq.e.comm.plugin.util.BitmapUtil;
import com.qq.e.comm.plugin.util.DisplayUtil;

public class AppDownloadView extends RelativeLayout {

    /**
     * The media view is the first child added, so every later child is drawn over it.
     */
    private final AdMediaView mediaView;
    private final CircleProgressView actionButton;
    private final TextView nameView;
    private final ImageView iconView;
    private final ImageView closeIcon;

    public AppDownloadView(Context context, boolean showInfo) {
        super(context);
        mediaView=new AdMediaView(context);
        mediaView.prepare();
        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        addView(mediaView, layoutParams);
        actionButton = new CircleProgressView(context);
        // The second image's LEFT_OF rule refers to this id. These ids repeat values used in
        // AdBannerView, which is fine because RelativeLayout rules only look up ids among one
        // parent's children.
        actionButton.setId(2131755009);
        actionButton.setStrokeWidth(DisplayUtil.dp2px(context, 2));
        // An alpha of 77 out of 255 gives a ring about 30% opaque white. The fill's alpha of 128
        // gives about 50% opaque black behind the white progress arc.
        actionButton.setRingColor(Color.argb(77, 255, 255, 255));
        actionButton.setProgressColor(Color.WHITE);
        actionButton.setFillColor(Color.argb(128, 0, 0, 0));
        // This setter takes pixels, not sp, so the 14 is converted through dp2px first.
        actionButton.setTextSizePx(DisplayUtil.dp2px(context, 14));
        closeIcon=new ImageView(context);
        // The name's LEFT_OF rule refers to this id.
        closeIcon.setId(2131755011);
        closeIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The bitmap is decoded from the embedded text each time the view is built; nothing here
        // caches it.
        closeIcon.setImageBitmap(BitmapUtil.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAMAAACdt4HsAAAAw1BMVEUAAAAAAAD///8nJyfp6en+\n" +
                "/v7///9UVFTj4+MMDAz19fX///8eHh49PT11dXX///////////////////8FBQUTExP///8bGxsW\n" +
                "FhYsLCxQUFBkZGSLi4uioqKnp6e/v7/Z2dn////////////////////////////////5+fns7OxB\n" +
                "QUETExPe3t78/Pz29vbm5ubw8PDV1dWwsLCHh4dbW1va2trExMSTk5NxcXFjY2Py8vLt7e3IyMi6\n" +
                "urqbm5v///8IvZbOAAAAQHRSTlOAAE2K6k1HmeZ6Tj9yaFsrJx4EAX93M4Z1bWNeWFVUUVBEPCMa\n" +
                "EhAKB/nskoTh/Pbn8drCrpvez7Okn/Lt0ci3+fRniwAAArFJREFUWMOll+l2qkAMgHNrQdGibFq1\n" +
                "LrWubXHvete8/1NdMmgjCMGeyQ8PByaf2WcGfuTIYuK0aiPTMMxRreVMFnnrsgGzRu0qJbXG7FKA\n" +
                "N2btJGPsXQDwHPMqV0zHKwD47lHdGNa7nbYVBFa7060PjSPC9SXA/CFeVu3bFiTEsvvV+NvDPB8w\n" +
                "NWP1OmufMuoxwpzmAVxD2d5rQo40e/EKNxPgNxR/cAOC3AzUooZ/DvBb6tMdFMidWtbyzwAN5b0N\n" +
                "hWJXlQ1pgEtv79l8yY17WusmAVOD9JtwkTSJYExPAXOT7Of/L7KBvDDnDPBV/dhwsdiqovwvgCvE\n" +
                "X8iFewR4JuUfviUDcsI7AByKSWYAfla2LzlhoKg7BDgY0IMM+VghrsJsQk+ZoABjykBGBoO/iPsN\n" +
                "lnNySZkYKwDNnzqcSekNVy9QyQNAnWYUAWZkgHXu/hZ/vYIAsMiEWQSgJujz+9tnJXvEZQkkAPRV\n" +
                "S4DygGvoHx5lH4AMsJUPsKAcsgdrfFLyFplfALAokwuYRL9DfovIzwzYRe5wdJc7UDKMVCfgUA6K\n" +
                "AEu8/iKUrnHJeXCABlFXBpBSTEg+dmk0AcWwIwJYLakPHYoijKLftgxgxYQ+tCPVEVAjWDKACQl9\n" +
                "sKgdgHIRyAAmJPQhoAq4BMAE1meA4IIAYBeEIEoucBCFNEpB5DQKhSSlkQtJKGWpkLiUhWaSSpmb\n" +
                "Kd3OiLexJACbZDNtTto5PVC2eJBKmQHhenPazpt1yAMlPdI+fz8qWUUTlS1IjfaQR1ruUA3fEfdQ\n" +
                "PFSFsf6B+B4UjXVxY/l8xF1YkTcWeWt7XePyiQDC1iZvrs9bxHUgb67y9l76sytL27vuAUP7iKN7\n" +
                "yNI95ukeNHWPutqHbf3jvv6FQ//Ko3/p0r/26V889a+++pdv7ev/f9d/WD42EM2oAAAAAElFTkSu\n" +
                "QmCC\n"));
        iconView=new ImageView(context);
        // The name's RIGHT_OF and ALIGN_TOP rules refer to this id.
        iconView.setId(2131755010);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iconView.setImageBitmap(BitmapUtil.decodeBase64("iVBORw0KGgoAAAANSUhEUgAAAEAAAABACAMAAACdt4HsAAAAbFBMVEUAAAAAAAD////p6eknJyf/\n" +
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
        // The image is a 30dp square placed 15dp below the top edge and 20dp in from the left
        // edge.
        RelativeLayout.LayoutParams iconLayoutParams=new RelativeLayout.LayoutParams(DisplayUtil.dp2px(context, 30), DisplayUtil.dp2px(context, 30));
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
        iconLayoutParams.topMargin=DisplayUtil.dp2px(context, 15);
        iconLayoutParams.leftMargin=DisplayUtil.dp2px(context, 20);
        addView(iconView,iconLayoutParams);
        nameView=new TextView(context);
        nameView.setTextColor(Color.WHITE);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams nameLayoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        nameLayoutParams.leftMargin=DisplayUtil.dp2px(context, 5);
        nameLayoutParams.topMargin=DisplayUtil.dp2px(context, 5);
        // The name refers to the second image, which is added later. RelativeLayout resolves rules
        // by dependency rather than by the order children are added, so this still works.
        nameLayoutParams.addRule(RelativeLayout.RIGHT_OF,2131755010);
        nameLayoutParams.addRule(RelativeLayout.LEFT_OF,2131755011);
        // The name's top lines up with the first image's top, with 5dp more from its own top
        // margin.
        nameLayoutParams.addRule(RelativeLayout.ALIGN_TOP,2131755010);
        addView(nameView,nameLayoutParams);
        RelativeLayout.LayoutParams actionButtonLayoutParams=new RelativeLayout.LayoutParams(DisplayUtil.dp2px(context, 30), DisplayUtil.dp2px(context, 30));
        actionButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
        actionButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        actionButtonLayoutParams.topMargin=DisplayUtil.dp2px(context, 15);
        actionButtonLayoutParams.rightMargin=DisplayUtil.dp2px(context, 20);
        addView(actionButton,actionButtonLayoutParams);
        RelativeLayout.LayoutParams closeIconLayoutParams=new RelativeLayout.LayoutParams(DisplayUtil.dp2px(context, 30), DisplayUtil.dp2px(context, 30));
        closeIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
        // The second image's 20dp right margin leaves a gap before the progress view. Counting
        // from the right edge, the cluster spans 20 + 30 + 20 + 30 = 100dp.
        closeIconLayoutParams.addRule(RelativeLayout.LEFT_OF,2131755009);
        closeIconLayoutParams.topMargin=DisplayUtil.dp2px(context, 15);
        closeIconLayoutParams.rightMargin=DisplayUtil.dp2px(context, 20);
        addView(closeIcon,closeIconLayoutParams);

    }

    /**
     * Getters expose the child views so outside code can set content and listeners; the class
     * wires no listeners itself.
     */
    public ImageView getCloseIcon() {
        return closeIcon;
    }

    /**
     * Repeat calls do nothing while the view has a parent. The plain ViewGroup.LayoutParams carry
     * only the fill size, with no margins or rules.
     */
    public void attachTo(ViewGroup viewGroup){
        if(getParent()==null){
            viewGroup.addView(this,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
        }
    }

    public ImageView getIconView() {
        return iconView;
    }

    public AdMediaView getMediaView() {
        return mediaView;
    }

    public CircleProgressView getActionButton() {
        return actionButton;
    }

    public TextView getNameView() {
        return nameView;
    }

}
