/*
 * A plain View with the two standard constructors and no drawing or touch handling of its own.
 */
package com.dordevio.pinyincards.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 涂鸦层
 */
public class TuyaView extends View {
    public TuyaView(Context context) {
        super(context);
    }

    public TuyaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
