/*
 * Lists second-level categories. Each row shows a title above a nested three-column grid of its
 * third-level children. bindType passes the row's MallTypeSecondInfo and its child list to the
 * holder's TypeThirdAdapter. That adapter reports taps straight to the CategoryFragment given
 * here, so this adapter has no click handling of its own.
 */
package org.garrorio.app.model.type;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.MallTypeSecondInfo;
import org.garrorio.app.control.ui.category.CategoryFragment;

public class TypeSecondAdapter extends RecyclerView.Adapter {
    private List<MallTypeSecondInfo> types;
    /**
     * Handed down to every nested TypeThirdAdapter. Its getActivity() also supplies the context
     * for each nested grid when a holder is created.
     */
    private CategoryFragment callback;
    private LayoutInflater inflater;

    public TypeSecondAdapter(CategoryFragment callback, LayoutInflater inflater) {
        this.callback = callback;
        this.inflater = inflater;
    }

    public SecondTypeHolder createTypeHolder(ViewGroup parent, int viewType) {
        return new SecondTypeHolder(inflater.inflate(R.layout.adapter_type_second, parent, false));
    }

    public void setTypes(List<MallTypeSecondInfo> types) {
        this.types = types;
        notifyDataSetChanged();
    }

    /**
     * The nested adapter is rebound with setData on every bind, which refreshes the whole inner
     * grid. This matters because a recycled holder still shows the previous row's children until
     * then.
     */
    public void bindType(SecondTypeHolder holder, int position) {
        MallTypeSecondInfo info = types.get(position);
        holder.titleText.setText(info.getTitle());
        holder.thirdAdapter.setData(info, info.getInfoList());
    }

    @Override
    public int getItemCount() {
        return types == null ? 0 : types.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindType((SecondTypeHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTypeHolder(parent, viewType);
    }

    class SecondTypeHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private RecyclerView thirdTypeList;
        private GridLayoutManager thirdLayoutManager;
        private TypeThirdAdapter thirdAdapter;

        public SecondTypeHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.text_name);
            thirdTypeList = (RecyclerView) itemView.findViewById(R.id.recycler_main);
            // The nested grid, its layout manager and its adapter are built once per holder and
            // reused. Only their data changes per bind.
            thirdLayoutManager = new GridLayoutManager(callback.getActivity(), 3);
            thirdLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            thirdTypeList.setLayoutManager(thirdLayoutManager);
            thirdAdapter = new TypeThirdAdapter(callback, inflater);
            thirdTypeList.setAdapter(thirdAdapter);
        }
    }
}
