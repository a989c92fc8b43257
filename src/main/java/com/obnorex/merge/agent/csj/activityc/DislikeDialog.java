/*
 * Builds a vertical list with one TextView per filter word in the constructor. A tap hands that
 * word to the listener set through setOnDislikeItemClick, if there is one, and then dismisses the
 * dialog.
 */
package com.obnorex.merge.agent.csj.activityc;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.List;

/**
 * Lists the ad's filter words; a tap on one reports it and closes the dialog.
 */
public class DislikeDialog extends Dialog {
    public interface OnDislikeItemClick {
        void onItemClick(FilterWord filterWord);
    }

    private OnDislikeItemClick mOnDislikeItemClick;

    public DislikeDialog(Context context, List<FilterWord> words) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Each click listener captures its own word. An empty list gives a dialog with no items.
        for (final FilterWord word : words) {
            TextView item = new TextView(context);
            item.setText(word.getName());
            // setPadding takes raw pixels, here 40 at left and right and 30 at top and bottom.
            item.setPadding(40, 30, 40, 30);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after construction still
                    // works; with none set, a tap only dismisses.
                    if (mOnDislikeItemClick != null) {
                        mOnDislikeItemClick.onItemClick(word);
                    }
                    dismiss();
                }
            });
            list.addView(item);
        }
        setContentView(list);
    }

    public void setOnDislikeItemClick(OnDislikeItemClick onDislikeItemClick) {
        mOnDislikeItemClick = onDislikeItemClick;
    }
}
