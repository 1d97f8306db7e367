// Stand-in for the subtitles edit view library (not the real library): a frame holding text items.
package com.silladus.subtitles;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SubtitlesEditViewContainer extends FrameLayout {
    /** Gets each added item and its text view. */
    public interface Callback {
        void onItem(View item, TextView textView);
    }

    public SubtitlesEditViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a text item, centred, in colour (hex without '#'), at index position (-1: on top). Its
     * TextView has the app's id tv_content.
     */
    public void addItemView(String text, int position, String colour, Callback callback) {
        TextView tv = new TextView(getContext());
        tv.setId(getResources().getIdentifier("tv_content", "id", getContext().getPackageName()));
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#" + colour));
        tv.setBackgroundColor(0x66000000);
        addView(tv, position, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        callback.onItem(tv, tv);
    }
}
