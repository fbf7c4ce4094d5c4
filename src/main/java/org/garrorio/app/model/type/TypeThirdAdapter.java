/*
 * Shows third-level categories as a grid of names inside one second-level row. A tapped entry is
 * reported, together with its parent second-level entry, to CategoryFragment.onTypeSelected.
 * setData sets the parent and the children together and refreshes, so the parent passed on a tap
 * belongs to the list currently shown.
 */
package org.garrorio.app.model.type;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.MallTypeSecondInfo;
import org.garrorio.app.bean.MallTypeThirdInfo;
import org.garrorio.app.control.ui.category.CategoryFragment;

public class TypeThirdAdapter extends RecyclerView.Adapter {
    private List<MallTypeThirdInfo> types;
    /**
     * Kept only to be passed back with the selected child; it is never displayed.
     */
    private MallTypeSecondInfo parentType;
    private CategoryFragment callback;
    private LayoutInflater inflater;

    public TypeThirdAdapter(CategoryFragment callback, LayoutInflater inflater) {
        this.callback = callback;
        this.inflater = inflater;
    }

    public ThirdTypeHolder createTypeHolder(ViewGroup parent, int viewType) {
        return new ThirdTypeHolder(inflater.inflate(R.layout.adapter_type_third, parent, false));
    }

    public void setData(MallTypeSecondInfo parentType, List<MallTypeThirdInfo> types) {
        this.parentType = parentType;
        this.types = types;
        notifyDataSetChanged();
    }

    /**
     * A new listener capturing this child is set on every bind, replacing the one left from the
     * row's previous data. parentType is read from the field at tap time, so it is the one from
     * the latest setData.
     */
    public void bindType(ThirdTypeHolder holder, final int position) {
        final MallTypeThirdInfo info = types.get(position);
        holder.nameText.setText(info.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onTypeSelected(parentType, info);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, whether setData has not been called yet or the parent had no child list,
        // gives an empty grid.
        return types == null ? 0 : types.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindType((ThirdTypeHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypeHolder(parent, viewType);
    }

    class ThirdTypeHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        public ThirdTypeHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.text_name);
        }
    }
}
