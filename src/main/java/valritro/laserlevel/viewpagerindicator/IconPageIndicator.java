/*
 * Builds one icon for each adapter page and keeps the selected icon in step with the pager.
 * Attaching a pager makes this view the pager's page-change listener; page events are then
 * mirrored onto the icons and forwarded to the single listener set through
 * setOnPageChangeListener. A tap on an icon selects its page through the pager, which reports the
 * selection back through onPageSelected.
 */
package valritro.laserlevel.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of one icon per page; the current page's icon is selected and highlighted, and a tap on an
 * icon selects its page.
 */
public class IconPageIndicator extends LinearLayout implements PageIndicator, View.OnClickListener {
    /**
     * ARGB colours: the selected icon gets a translucent white background, the others a
     * translucent black one.
     */
    private static final int COLOR_SELECTED = 0x99FFFFFF;
    private static final int COLOR_UNSELECTED = 0x66000000;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mSelectedIndex;

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // Replaces any listener already on the pager, so other code must listen through
        // setOnPageChangeListener.
        view.setOnPageChangeListener(this);
        // The pager must already have an adapter that implements IconPagerAdapter, because
        // notifyDataSetChanged casts it.
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mSelectedIndex = item;
        // When the pager moves to a new page it calls onPageSelected here, which passes the page
        // on to the outside listener.
        mViewPager.setCurrentItem(item);
        for (int i = 0; i < getChildCount(); ++i) {
            View icon = getChildAt(i);
            icon.setSelected(i == item);
            icon.setBackgroundColor(i == item ? COLOR_SELECTED : COLOR_UNSELECTED);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // Icons are rebuilt in page order, so a child's index is its page number.
        removeAllViews();
        IconPagerAdapter adapter = (IconPagerAdapter) mViewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); ++i) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            icon.setOnClickListener(this);
            addView(icon);
        }
        // Keeps the selection within the new page count; for example, a selected page 5 with 4
        // pages becomes page 3.
        setCurrentItem(Math.min(mSelectedIndex, adapter.getCount() - 1));
    }

    @Override
    public void onClick(View icon) {
        // indexOfChild maps the tapped icon back to its page.
        setCurrentItem(indexOfChild(icon));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        if (mListener != null) mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) mListener.onPageScrollStateChanged(state);
    }
}
