/*
 * Adapts a list of organization path nodes into a breadcrumb row of labelled cells with arrow
 * images. The last node is the current location. It gets a blue background with white text and
 * cannot be clicked, while earlier nodes show gray text with no background. The endData flag, set
 * from outside, only changes which right-arrow drawable the current node gets when it is not also
 * the first node. Every decision reads the list held in organizationNames at the moment of
 * binding.
 */
package cn.rongcloud.contactx.organization;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.contact.R;

import java.util.List;

public class OrganizationPathAdapter extends BaseAdapter {
    private List<OrganizationPathNode> organizationNames;
    /**
     * Read only when binding the last node at a position above zero: the value 1 gives it the
     * plain right arrow, and any other value gives it the blue one.
     */
    int endData;


    /**
     * Keeps the list reference as given; the count, the enabled state and every bind read from it
     * directly.
     */
    public void setOrganizationNames(List<OrganizationPathNode> organizationNames){
        this.organizationNames = organizationNames;
    }


    public int getEndData() {
        return endData;
    }

    public void setEndData(int endData) {
        this.endData = endData;
    }

    @Override
    public int getCount() {
        return organizationNames == null ? 0 : organizationNames.size();
    }

    @Override
    public Object getItem(int position) {
        return organizationNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Only the last position is disabled: with three nodes, positions 0 and 1 are enabled and 2 is
     * not; with a single node, nothing is enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        //不可点击当前
        return position < organizationNames.size() - 1;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflates a row only when the list view offers no recycled view; otherwise it reuses the
        // holder stored in the view's tag.
        if(view == null){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rce_contactx_organization_path_item, viewGroup,false);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.update(position);
        return view;
    }

    private class ViewHolder {
        private TextView textView;
        private ImageView arrow_right;
        private ImageView arrow_left;
        public ViewHolder(View itemView){
            textView = itemView.findViewById(R.id.organization_name);
            arrow_right = itemView.findViewById(R.id.arrow_right);
            arrow_left = itemView.findViewById(R.id.arrow_left);
        }

        public void update(int position){
            textView.setText(organizationNames.get(position).getName());
            //判断数据所显示的背景和文字颜色（主要是第一个的颜色有点不一样）
            if(position == organizationNames.size() - 1 ){
                // A single-node path: the node is both first and current, so it takes the blue
                // left cap.
                if (position == 0){
                    arrow_left.setVisibility(View.VISIBLE);
                    arrow_left.setImageResource(R.drawable.bg_org_item_left_blue);
                    arrow_right.setVisibility(View.VISIBLE);
                    arrow_right.setImageResource(R.drawable.bg_org_item_right);
                    textView.setBackgroundResource(R.color.image_color_blue_st);
                    textView.setTextColor(textView.getResources().getColor(R.color.white));
                }
                else if (endData == 1){
                    arrow_left.setVisibility(View.VISIBLE);
                    arrow_left.setImageResource(R.drawable.bg_org_item_left);
                    arrow_right.setVisibility(View.VISIBLE);
                    arrow_right.setImageResource(R.drawable.bg_org_item_right);
                    textView.setBackgroundResource(R.color.image_color_blue_st);
                    textView.setTextColor(textView.getResources().getColor(R.color.white));
                }
                else {arrow_left.setVisibility(View.VISIBLE);
                    arrow_left.setImageResource(R.drawable.bg_org_item_left);
                    arrow_right.setVisibility(View.VISIBLE);
                    arrow_right.setImageResource(R.drawable.bg_org_item_right_blue);
                    textView.setBackgroundResource(R.color.image_color_blue_st);
                    textView.setTextColor(textView.getResources().getColor(R.color.white));
                }
            } else{
                // Earlier nodes: only the first one gets the gray left cap, and later ones show no
                // left image.
                if (position == 0) {
                    arrow_left.setVisibility(View.VISIBLE);
                    arrow_left.setImageResource(R.drawable.bg_org_item_left_gray);
                }else{
                    arrow_left.setVisibility(View.GONE);
                }

                // The node just before the current one shows no right image: with four nodes,
                // position 2 hides it while positions 0 and 1 show the arrow drawable.
                if (position == organizationNames.size() - 2) {
                    arrow_right.setVisibility(View.GONE);
                }else{
                    arrow_right.setVisibility(View.VISIBLE);
                    arrow_right.setImageResource(R.drawable.bg_org_item_old);
                }
                // Clears any blue background left on a recycled row that last showed the current
                // node.
                textView.setBackground(null);
                textView.setTextColor(textView.getResources().getColor(R.color.color_gray_text2));
            }
        }
    }
}
