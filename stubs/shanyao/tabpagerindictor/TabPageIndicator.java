// Stand-in for the tab page indicator library (not the real library): one text tab per ViewPager page.
package shanyao.tabpagerindictor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Tabs share the width equally; the selected tab shows in the selected colour over a bottom line. */
public class TabPageIndicator extends LinearLayout {
    /**
     * This enum has only the one value, while the library offers several indicator modes.
     */
    public enum IndicatorMode { MODE_WEIGHT_NOEXPAND_SAME }

    private ViewPager pager;
    private int textColor = Color.BLACK;
    private int textColorSelected = Color.BLACK;
    private int textSize;
    private final Paint linePaint = new Paint();

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        linePaint.setColor(Color.BLACK);
    }

    /** Makes one tab per page title; a tap on a tab selects its page. */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(page);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        updateTabs();
    }

    /** The only mode: equal widths, which is how setViewPager lays the tabs out. */
    public void setIndicatorMode(IndicatorMode mode) {
    }

    public void setIndicatorColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setTextColorSelected(int color) {
        textColorSelected = color;
        updateTabs();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabs();
    }

    /** size in pixels. */
    public void setTextSize(int size) {
        textSize = size;
        updateTabs();
    }

    private void updateTabs() {
        int selected = pager == null ? -1 : pager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setTextColor(i == selected ? textColorSelected : textColor);
            tab.setSelected(i == selected);
            if (textSize > 0) {
                tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pager != null && pager.getCurrentItem() < getChildCount()) {
            View tab = getChildAt(pager.getCurrentItem());
            // The indicator line is always 3dp thick in this stub, and nothing here can change
            // that height.
            float line = 3 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - line, tab.getRight(), getHeight(), linePaint);
        }
    }
}
