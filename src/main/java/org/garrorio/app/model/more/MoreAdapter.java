/*
 * Fills a fixed two-row menu whose entries depend on menuType: type 0 gives one pair of
 * icon-and-text entries, and any other value gives another pair. setMenuType switches the set and
 * redraws both rows. Each bind sets the text, icon, divider and badge visibility. When a listener
 * has been supplied, the bind also wires row clicks and long clicks to it using the row's current
 * adapter position. The hosting popup supplies the type and the listener and decides what a click
 * does.
 */
package org.garrorio.app.model.more;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordanor.shop.R;

import org.garrorio.app.model.banner.ItemClickListener;

public class MoreAdapter extends RecyclerView.Adapter {

    /**
     * Starts at 0, so until setMenuType is called the first pair of entries is shown.
     */
    private int menuType;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;

    public MoreAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public MoreViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_more_item, parent, false);
        return new MoreViewHolder(view);
    }

    public void setMenuType(int menuType) {
        this.menuType = menuType;
        notifyDataSetChanged();
    }

    public void bindItem(final MoreViewHolder holder, final int position) {
        // menu type 0 shows the chat entries, any other type the navigation entries
        if (menuType == 0) {

            // Gives each label the same width of five ems, whatever its text.
            holder.nameView.setEms(5);

            // Only position 0 is matched; every other position, which with two rows means 1, takes
            // the second entry.
            if (position == 0) {
                holder.nameView.setText("发起群聊");
                holder.iconView.setImageResource(R.drawable.more_group);
                // The divider view is visible on row 0 and gone on row 1; the badge is hidden on
                // both rows in either menu.
                holder.lineView.setVisibility(View.VISIBLE);
                holder.newBadge.setVisibility(View.GONE);
            } else {
                holder.nameView.setText("添加朋友");
                holder.iconView.setImageResource(R.drawable.more_friend);
                holder.lineView.setVisibility(View.GONE);
                holder.newBadge.setVisibility(View.GONE);
            }

            // Listeners are attached only if setOnItemClickListener ran before this bind. A
            // listener set later reaches the rows only after they are bound again, for example
            // through setMenuType.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        itemClickListener.onItemLongClick(holder.getAdapterPosition());
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }

        } else {

            holder.nameView.setEms(5);

            // Same rules as the first branch: row 0 carries the divider, and any other position
            // gets the second entry.
            if (position == 0) {
                holder.nameView.setText("回到首页");
                holder.iconView.setImageResource(R.drawable.more_home);
                holder.lineView.setVisibility(View.VISIBLE);
                holder.newBadge.setVisibility(View.GONE);
            } else {
                holder.nameView.setText("个人中心");
                holder.iconView.setImageResource(R.drawable.more_mine);
                holder.lineView.setVisibility(View.GONE);
                holder.newBadge.setVisibility(View.GONE);
            }

            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        itemClickListener.onItemLongClick(holder.getAdapterPosition());
                        return false;
                    }
                });
            }
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // The count is always two whatever the menu type, matching the two positions bindItem
        // handles.
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MoreViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private ImageView newBadge;
        private ImageView lineView;
        private TextView nameView;

        public MoreViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.image_icon);
            newBadge = (ImageView) view.findViewById(R.id.image_new);
            lineView = (ImageView) view.findViewById(R.id.image_line);
            nameView = (TextView) view.findViewById(R.id.text_name);
        }
    }

}
