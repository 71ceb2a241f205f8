/*
 * Displays a horizontally scrolling breadcrumb trail in which each piece is a small colored square
 * followed by a label, and reports taps with the tag given for that piece. setRootPiece clears the
 * trail and starts it with a highlighted root, addPiece appends pieces in a plainer style, and
 * clearPiece removes everything. tagList holds the tags in the same order as the pieces in the
 * container. Positions from getPiecePosition and getPieceCount therefore match getPieceView while
 * both are changed together. scrollToChildByPosition measures laid-out pieces to bring a chosen
 * one to the right edge. CrumbNode is a separate Parcelable pair of a name and an id.
 */
package cn.rongcloud.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.rongcloud.contact.R;

import java.util.ArrayList;
import java.util.List;

public class TabCrumbView extends HorizontalScrollView {
    /**
     * Must be set before any piece is tapped, because the click handlers call it without a null
     * check.
     */
    private OnPieceClickListener onPieceClickListener;
    private LinearLayout containerLinearLayout;
    /**
     * Tags in display order; index i belongs to the container's child i.
     */
    private List<Object> tagList = new ArrayList<>();
    /**
     * Size in pixels from a dimension resource, applied with COMPLEX_UNIT_PX so it is not scaled a
     * second time.
     */
    private float textSize;
    /**
     * Used only as horizontal padding on each non-root piece's square.
     */
    private int paddingLeft;
    private int paddingRight;
    private Context context;

    public TabCrumbView(Context context) {
        super(context);
        this.context = context;
        init(null);
    }

    public TabCrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    /**
     * Returns 0 when the context is not an Activity. With 0, the visible width in
     * scrollToChildByPosition is zero minus padding, so any positive measured end causes a scroll.
     */
    private int getScreenWidth() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return metrics.widthPixels;
        }
        return 0;
    }

    /**
     * Inflates the crumb layout into this view, then finds the container that holds the pieces;
     * attrs is not read.
     */
    private void init(AttributeSet attrs) {
        inflate(getContext(), R.layout.rce_view_crumb, this);
        setHorizontalScrollBarEnabled(false);
        containerLinearLayout = (LinearLayout) findViewById(R.id.ll_crumb_container);
        textSize = getResources().getDimension(R.dimen.rce_text_size_15);
        paddingLeft = (int) getResources().getDimension(R.dimen.rce_dimen_size_44);
        paddingRight = (int) getResources().getDimension(R.dimen.rce_dimen_size_10);
    }

    /**
     * Each piece is a horizontal LinearLayout tagged with uniqueTag, holding a square and a label.
     * The tag is also appended to tagList so positions stay in step with container children.
     * Duplicate tags are accepted, and getPiecePosition then returns the first one.
     */
    public void addPiece(@NonNull String piece, @NonNull Object uniqueTag) {
        LinearLayout pieceLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        pieceLayout.setLayoutParams(layoutParams);
        pieceLayout.setOrientation(LinearLayout.HORIZONTAL);
        pieceLayout.setTag(uniqueTag);
        // The tag is read back from the clicked view, so the listener gets the same object that
        // was passed in.
        pieceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPieceClickListener.onPieceClick(v.getTag());
            }
        });


        View point = new View(getContext());
        LinearLayout.LayoutParams pointLayoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.rce_dimen_size_5), (int) getResources().getDimension(R.dimen.rce_dimen_size_5));
        // A left margin from the 44 dimension indents non-root squares, while setRootPiece uses 0.
        pointLayoutParams.setMargins((int) getResources().getDimension(R.dimen.rce_dimen_size_44), (int) getResources().getDimension(R.dimen.rce_dimen_size_9), (int) getResources().getDimension(R.dimen.rce_dimen_size_10), 0);
        point.setLayoutParams(pointLayoutParams);
        point.setPadding(paddingLeft, 0, paddingRight, 0);
        // The unselected square color and the gray label set these pieces apart from the root
        // piece.
        point.setBackgroundColor(getContext().getResources().getColor(R.color.rce_tab_crumb_unselected_point_color));

        TextView textView = new TextView(getContext());
        textView.setText(piece);
        textView.setTextColor(getResources().getColor(R.color.color_gray_text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        pieceLayout.addView(point);
        pieceLayout.addView(textView);

        containerLinearLayout.addView(pieceLayout);
        tagList.add(uniqueTag);
    }


    public void clearPiece() {
        // Removing from the last index downward keeps the indices of the children not yet removed
        // unchanged.
        for (int i = containerLinearLayout.getChildCount() - 1; i >= 0; i--) {
            containerLinearLayout.removeViewAt(i);
        }
        tagList.clear();
    }

    public int getPieceCount() {
        return tagList.size();
    }

    /**
     * Matches with equals through List.indexOf, and returns -1 when the tag was never added or has
     * been cleared.
     */
    public int getPiecePosition(@NonNull Object uniqueTag) {
        return tagList.indexOf(uniqueTag);
    }

    /**
     * Returns null when the position is outside the container's children.
     */
    public View getPieceView(int position) {
        return containerLinearLayout.getChildAt(position);
    }

    /**
     * Removes and returns only the last tag; with no tags, remove(-1) throws
     * IndexOutOfBoundsException.
     */
    public Object popPiece() {
        return tagList.remove(tagList.size() - 1);
    }

    /**
     * For an index above 0, sums the widths and horizontal margins of the square and the label for
     * pieces 0 through index, giving the x where that piece ends; index 0 or below gives 0. The
     * index must be below the child count, and the children must already be laid out, since
     * getWidth returns 0 before layout.
     */
    public void scrollToChildByPosition(int index) {
        int scrollXValue = 0;
        if (index > 0) {
            for (int i = 0; i <= index; i++) {
                ViewGroup layout = (ViewGroup) containerLinearLayout.getChildAt(i);
                View view = layout.getChildAt(0);
                int leftMargin1 = ((MarginLayoutParams) view.getLayoutParams()).leftMargin;
                int rightMargin1 = ((MarginLayoutParams) view.getLayoutParams()).rightMargin;

                TextView textView = (TextView) layout.getChildAt(1);
                int leftMargin2 = ((MarginLayoutParams) textView.getLayoutParams()).leftMargin;
                int rightMargin2 = ((MarginLayoutParams) textView.getLayoutParams()).rightMargin;
                scrollXValue += view.getWidth() + leftMargin1 + rightMargin1 + textView.getWidth() + leftMargin2 + rightMargin2;
            }
        }

        // If the end lies beyond the visible width, scroll so the end meets the right edge; for
        // example, an end of 900 on a 720 screen with no padding gives scrollX 180. Otherwise
        // scroll back to the start.
        if (scrollXValue > getScreenWidth() - getPaddingLeft() - getPaddingRight()) {
            scrollXValue = scrollXValue - (getScreenWidth() - getPaddingLeft() - getPaddingRight());
        } else {
            scrollXValue = 0;
        }

        scrollTo(scrollXValue, getScrollY());
    }

    public void setOnPieceClickListener(OnPieceClickListener onPieceClickListener) {
        this.onPieceClickListener = onPieceClickListener;
    }

    public interface OnPieceClickListener {
        void onPieceClick(@NonNull Object uniqueTag);
    }

    /**
     * 设置根面包屑
     *
     * @param piece     根节点的名字
     * @param uniqueTag 根节点的唯一 tag 标示
     */
    public void setRootPiece(String piece, Object uniqueTag) {
        // Builds the root piece like addPiece but with no left margin, the primary square color
        // and the normal text color.
        LinearLayout pieceLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        pieceLayout.setLayoutParams(layoutParams);
        pieceLayout.setOrientation(LinearLayout.HORIZONTAL);
        pieceLayout.setTag(uniqueTag);
        pieceLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPieceClickListener.onPieceClick(v.getTag());
            }
        });

        View point = new View(getContext());
        LinearLayout.LayoutParams pointLayoutParams = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.rce_dimen_size_5), (int) getResources().getDimension(R.dimen.rce_dimen_size_5));
        pointLayoutParams.setMargins(0, (int) getResources().getDimension(R.dimen.rce_dimen_size_9), (int) getResources().getDimension(R.dimen.rce_dimen_size_10), 0);
        point.setBackgroundColor(getContext().getResources().getColor(R.color.color_primary));
        point.setLayoutParams(pointLayoutParams);

        TextView textView = new TextView(getContext());
        textView.setText(piece);
        textView.setTextColor(getResources().getColor(R.color.color_normal_text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // Old pieces and tags are dropped before the root is added, so each call restarts the
        // trail with the root alone at position 0.
        containerLinearLayout.removeAllViews();
        pieceLayout.addView(point);
        pieceLayout.addView(textView);

        containerLinearLayout.addView(pieceLayout);
        tagList.clear();
        tagList.add(uniqueTag);
    }

    /**
     * createFromParcel reads a string and then an int, so it must stay in the same order as
     * writeToParcel.
     */
    public static class CrumbNode implements Parcelable {
        public static final Creator<CrumbNode> CREATOR = new Creator<CrumbNode>() {
            @Override
            public CrumbNode createFromParcel(Parcel in) {
                return new CrumbNode(in.readString(), in.readInt());
            }

            @Override
            public CrumbNode[] newArray(int size) {
                return new CrumbNode[size];
            }
        };

        public String name;
        public int id;

        public CrumbNode(String name, int id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special content flags are reported.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(id);
        }
    }
}
