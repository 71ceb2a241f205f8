/*
 * Builds a paged emoji keyboard. A ViewPager holds grids of up to pageSize emojis plus one delete
 * cell each, and a row of dot indicators below it marks the selected page. The view is built on
 * the first getTabView call and reused after that. A tap on an emoji cell reaches the listener as
 * that emoji's code point in string form, and a tap on a delete cell calls onDeleteClick.
 * currentPage is shared by the page-change listener, the indicator updates and the click handler,
 * which uses it to turn a grid position into an emoji index.
 */
package io.rongcloud.moment.kit.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import io.rongcloud.moment.R;
import io.rongcloud.moment.common.util.DeviceUtils;
import io.rongcloud.moment.common.util.EmojiManager;

public class EmojiKeyboard {
    /**
     * Emojis per page; every grid shows one extra cell after these, the delete key.
     */
    private int pageSize = 20;
    private View tabView;
    private OnEmojiActionListener listener;
    private LinearLayout indicatorLayout;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Index of the selected page, kept current by the page-change listener and read when a tapped
     * cell is mapped to an emoji index.
     */
    private int currentPage = 0;

    public EmojiKeyboard(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    private void buildTabView() {
        int emojiCount = EmojiManager.getCount();
        // Ceiling division: 45 emojis with pageSize 20 give 2 full pages plus 1 partial, so 3
        // pages; 0 emojis give 0 pages.
        int pageCount = emojiCount / pageSize + (emojiCount % pageSize != 0 ? 1 : 0);

        int tabHeight;

        // If the dimension lookup throws, the keyboard falls back to a height of 240dp.
        try {
            tabHeight = (int) context.getResources().getDimension(R.dimen.moment_dimens_emotion_keyboard_height);
        } catch (Exception e) {
            tabHeight = DeviceUtils.dpToPx(context, 240);
        }

        tabView = inflater.inflate(R.layout.rcm_layout_emoji_tab_container, null);
        tabView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabHeight));

        ViewPager viewPager = tabView.findViewById(R.id.rcm_view_pager);
        indicatorLayout = tabView.findViewById(R.id.rcm_indicator);
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(pageCount);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The old currentPage has to be passed before it is overwritten, because it names
                // the dot to reset.
                updateIndicator(currentPage, position);
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        addIndicators(pageCount, indicatorLayout);
    }

    public View getTabView() {
        if (tabView == null) {
            buildTabView();
        }
        return tabView;
    }

    public void setListener(OnEmojiActionListener listener) {
        this.listener = listener;
    }

    private void addIndicators(int pageCount, LinearLayout indicatorLayout) {
        for (int i = 0; i < pageCount; i++) {
            ImageView indicator = (ImageView) inflater.inflate(R.layout.rcm_moment_viewpager_indicator, null);
            indicator.setImageResource(R.drawable.rcm_viewpager_indicator);
            indicatorLayout.addView(indicator);
        }
        // Passing -1 as the previous page means no dot is reset, and only the starting page's dot
        // gets the hover image.
        updateIndicator(-1, currentPage);
    }

    private void updateIndicator(int lastPage, int currentPage) {
        int count = indicatorLayout.getChildCount();
        // An index at or beyond the number of dots skips the whole update, so no dot changes.
        if (count > 0 && lastPage < count && currentPage < count) {
            if (lastPage >= 0) {
                ((ImageView) indicatorLayout.getChildAt(lastPage)).setImageResource(R.drawable.rcm_viewpager_indicator);
            }
            if (currentPage >= 0) {
                ((ImageView) indicatorLayout.getChildAt(currentPage)).setImageResource(R.drawable.rcm_viewpager_indicator_hover);
            }
        }
    }

    private class EmojiGridAdapter extends BaseAdapter {

        int count;
        int offset;

        EmojiGridAdapter(int offset, int total) {
            // Emojis on this page: a full pageSize, or the remainder on the last page, e.g. offset
            // 40 with 45 emojis gives 5.
            count = Math.min(pageSize, total - offset);
            this.offset = offset;
        }

        @Override
        public int getCount() {
            // One extra cell for the delete key.
            return count + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Only a freshly inflated cell gets a holder; a recycled view keeps the holder in its
            // tag.
            if (view == null) {
                ViewHolder holder = new ViewHolder();
                view = inflater.inflate(R.layout.rcm_item_emoji_grid_item, viewGroup, false);
                holder.icon = view.findViewById(R.id.rcm_emoji_item);
                view.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) view.getTag();
            // The last cell of a page, or the cell right after the last emoji, is the delete key.
            if (i == pageSize || (offset + i == EmojiManager.getCount())) {
                holder.icon.setImageResource(R.drawable.rcm_emotion_icon_delete);
            } else {
                holder.icon.setImageDrawable(EmojiManager.getEmojiDrawable(viewGroup.getContext(), offset + i));
            }
            return view;
        }

        private class ViewHolder {
            ImageView icon;
        }
    }

    private class EmojiPagerAdapter extends PagerAdapter {
        int pageCount;

        EmojiPagerAdapter(int pageCount) {
            this.pageCount = pageCount;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            // A new grid per page whose adapter starts at position * pageSize.
            GridView grid = ((GridView) inflater.inflate(R.layout.rcm_layout_emoji_grid_view, null));
            grid.setAdapter(new EmojiGridAdapter(position * pageSize, EmojiManager.getCount()));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (listener != null) {
                        // The index comes from currentPage, not from this page's position, so it
                        // assumes the tapped grid belongs to the selected page; e.g. page 1, cell
                        // 3 gives 23.
                        int sel = currentPage * pageSize + i;
                        if (i == pageSize) {
                            listener.onDeleteClick();
                        } else {
                            // On a partial last page, the cell after the final emoji has an index
                            // at or past the count, which matches the delete icon that getView
                            // draws there.
                            if (sel >= EmojiManager.getCount()) {
                                listener.onDeleteClick();
                            } else {
                                // Character.toChars returns one char for a code point in the Basic
                                // Multilingual Plane and a surrogate pair otherwise; the loop
                                // joins them into one string.
                                char[] emoji = Character.toChars(EmojiManager.getEmojiCode(sel));
                                String content = Character.toString(emoji[0]);
                                for (int ii = 1; ii < emoji.length; ii++) {
                                    content += Character.toString(emoji[ii]);
                                }

                                listener.onEmojiClick(content);
                            }
                        }
                    }
                }
            });
            container.addView(grid);
            return grid;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged instead
            // of keeping the existing ones.
            return POSITION_NONE;
        }
    }

    /**
     * Callbacks for taps on the keyboard: an emoji as its character string, or the delete key.
     */
    public interface OnEmojiActionListener {
        void onEmojiClick(String emojiUnicode);

        void onDeleteClick();
    }
}
