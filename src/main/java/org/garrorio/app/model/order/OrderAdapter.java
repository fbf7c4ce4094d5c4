/*
 * Shows the user's orders in a RecyclerView, one card per OrderInfo. Each card holds the order
 * number, status text, a return note, the item count, and a nested product list. The order's
 * status code decides which action buttons the card shows, and each button calls back into
 * OrderListFragment with the card's current adapter position. Orders with at most one product use
 * a vertical OrderSingleAdapter; orders with more use a horizontal MultiProductAdapter. Both
 * adapters are created once per holder and swapped in on bind. Taps on products or on the card go
 * to the optional ItemClickListener as taps on the whole order.
 */
package org.garrorio.app.model.order;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordanor.shop.R;

import java.util.List;

import org.garrorio.app.bean.OrderInfo;
import org.garrorio.app.control.order.OrderListFragment;
import org.garrorio.app.model.banner.ItemClickListener;
import org.garrorio.app.model.common.AppUtils;
import org.garrorio.app.model.util.ColorUtil;

/**
 * 功能：订单列表Adapter
 */
public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {
    private OrderListFragment actionListener;
    /**
     * Optional; set through setItemListener. It is only attached to rows bound after it has been
     * set.
     */
    private ItemClickListener itemListener;

    private List<OrderInfo> orders;
    private LayoutInflater inflater;

    class OrderViewHolder extends RecyclerView.ViewHolder {
        private TextView orderNumberView;
        private TextView statusView;
        private TextView returnView;
        private TextView quantityView;
        private TextView priceView;
        private TextView cancelView;
        private TextView paybackView;
        private TextView payView;
        private TextView logisticsView;
        private TextView receiveView;
        private TextView commentView;
        private TextView deleteView;
        private RelativeLayout lineLayout;
        private LinearLayout bottomLayout;

        private RecyclerView productRecycler;
        private LinearLayoutManager productLayoutManager;
        /**
         * Both nested adapters live as long as the holder, so rebinding only swaps which one the
         * product list uses and never allocates new ones.
         */
        private OrderSingleAdapter columnAdapter;
        private MultiProductAdapter rowAdapter;

        public OrderViewHolder(View itemView) {
            super(itemView);

            orderNumberView = (TextView) itemView.findViewById(R.id.text_order);
            statusView = (TextView) itemView.findViewById(R.id.text_status);
            returnView = (TextView) itemView.findViewById(R.id.text_return);
            quantityView = (TextView) itemView.findViewById(R.id.text_number);
            priceView = (TextView) itemView.findViewById(R.id.text_price);
            cancelView = (TextView) itemView.findViewById(R.id.text_cancel);
            paybackView = (TextView) itemView.findViewById(R.id.text_payback);
            payView = (TextView) itemView.findViewById(R.id.text_pay);
            logisticsView = (TextView) itemView.findViewById(R.id.text_logistics);
            receiveView = (TextView) itemView.findViewById(R.id.text_receive);
            commentView = (TextView) itemView.findViewById(R.id.text_comment);
            deleteView = (TextView) itemView.findViewById(R.id.text_delete);
            lineLayout = (RelativeLayout) itemView.findViewById(R.id.relative_line);
            bottomLayout = (LinearLayout) itemView.findViewById(R.id.linear_bottom);

            productRecycler = (RecyclerView) itemView.findViewById(R.id.recycler_main);
            productLayoutManager = new LinearLayoutManager(AppUtils.getContext());
            productRecycler.setLayoutManager(productLayoutManager);
            columnAdapter = new OrderSingleAdapter(inflater);
            rowAdapter = new MultiProductAdapter(inflater);
        }
    }

    public OrderAdapter(OrderListFragment actionListener, LayoutInflater inflater) {
        this.actionListener = actionListener;
        this.inflater = inflater;
    }

    public void setOrders(List<OrderInfo> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    public void setItemListener(ItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderViewHolder(inflater.inflate(R.layout.adapter_order, parent, false));
    }

    @Override
    public void onBindViewHolder(final OrderViewHolder holder, int position) {
        final OrderInfo info = orders.get(position);
        double cost = 0, postage = 0;
        int quantity = 0;

        holder.orderNumberView.setText(info.getOrderNumber());
        // Line and bottom bars are reset to visible first, because the fallback branch below hides
        // them and the holder may be reused.
        holder.lineLayout.setVisibility(View.VISIBLE);
        holder.bottomLayout.setVisibility(View.VISIBLE);
        // the order status code decides which action buttons are shown
        if (OrderInfo.TYPE_WAIT_PAY == info.getStatus()) {
            holder.cancelView.setVisibility(View.VISIBLE);
            holder.payView.setVisibility(View.VISIBLE);
            holder.logisticsView.setVisibility(View.GONE);
            holder.receiveView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
            holder.commentView.setVisibility(View.GONE);
        } else if (OrderInfo.TYPE_WAIT_RECEIVE == info.getStatus()) {
            holder.cancelView.setVisibility(View.GONE);
            holder.payView.setVisibility(View.GONE);
            holder.logisticsView.setVisibility(View.VISIBLE);
            holder.receiveView.setVisibility(View.VISIBLE);
            holder.deleteView.setVisibility(View.GONE);
            holder.commentView.setVisibility(View.GONE);
        } else if (OrderInfo.TYPE_WAIT_COMMENT == info.getStatus()) {
            holder.cancelView.setVisibility(View.GONE);
            holder.payView.setVisibility(View.GONE);
            holder.logisticsView.setVisibility(View.VISIBLE);
            holder.receiveView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.commentView.setVisibility(View.VISIBLE);
        } else if (OrderInfo.TYPE_FINISH == info.getStatus()) {
            holder.cancelView.setVisibility(View.GONE);
            holder.payView.setVisibility(View.GONE);
            holder.logisticsView.setVisibility(View.VISIBLE);
            holder.receiveView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.commentView.setVisibility(View.GONE);
        } else if (OrderInfo.TYPE_CANCEL == info.getStatus()
                || OrderInfo.TYPE_RETURN == info.getStatus()) {
            holder.cancelView.setVisibility(View.GONE);
            holder.payView.setVisibility(View.GONE);
            holder.logisticsView.setVisibility(View.GONE);
            holder.receiveView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.commentView.setVisibility(View.GONE);
        } else {
            holder.lineLayout.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.GONE);
            holder.cancelView.setVisibility(View.GONE);
            holder.payView.setVisibility(View.GONE);
            holder.logisticsView.setVisibility(View.GONE);
            holder.receiveView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
            holder.commentView.setVisibility(View.GONE);
        }
        holder.statusView.setText(info.getStatusContent());
        holder.returnView.setText(info.getReturnContent());
        // The return note row only appears when there is note text.
        holder.returnView.setVisibility(TextUtils.isEmpty(info.getReturnContent()) ? View.GONE : View.VISIBLE);
        // A showReturn value of 1 adds the refund button and forces the bars back on, even for a
        // status whose branch above hid them.
        if (1 == info.getShowReturn()) {
            holder.lineLayout.setVisibility(View.VISIBLE);
            holder.bottomLayout.setVisibility(View.VISIBLE);
            holder.paybackView.setVisibility(View.VISIBLE);
        } else {
            holder.paybackView.setVisibility(View.GONE);
        }
        // Postage starts from the first product's freight price, or 0 for an empty list. It then
        // becomes the lowest freight price among the products, so prices of 10, 8 and 12 give 8.
        postage = info.getInfoList().isEmpty() ? 0 : info.getInfoList().get(0).getFreightPrice();
        for (int i = 0; i < info.getInfoList().size(); i++) {
            // Quantity sums each product's order count. For example, two lines of 2 and 3 give 5.
            quantity += info.getInfoList().get(i).getOrderNumber();
            // Cost adds up price times count per product using ColorUtil's add and multiply. For
            // example, 2 at 9.5 plus 1 at 3 gives 22.
            cost = ColorUtil.add(cost, ColorUtil.multiply(info.getInfoList().get(i).getOrderPrice(), info.getInfoList().get(i).getOrderNumber()));
            postage = info.getInfoList().get(i).getFreightPrice() < postage
                    ? info.getInfoList().get(i).getFreightPrice() : postage;
        }
        holder.priceView.setText(ColorUtil.formatPrice(ColorUtil.add(cost, postage)));
        holder.priceView.setText(String.valueOf(info.getTotalPrice()));
        holder.quantityView.setText(String.valueOf(quantity));
        // An empty or single-product order uses the vertical single-item list; two or more
        // products are laid out in a horizontal row.
        if (info.getInfoList().size() <= 1) {
            holder.productLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            holder.productRecycler.setAdapter(holder.columnAdapter);
            holder.columnAdapter.setProducts(info.getInfoList());
            holder.columnAdapter.setOnItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (itemListener != null) {
                        // Any product tap is reported as a tap on the whole order, using the
                        // card's position rather than the product's position inside the nested
                        // list.
                        itemListener.onItemClick(holder.getAdapterPosition());
                    }
                }

                @Override
                public void onItemLongClick(int position) {
                    if (itemListener != null) {
                        itemListener.onItemLongClick(holder.getAdapterPosition());
                    }
                }
            });
        } else {
            holder.productLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.productRecycler.setAdapter(holder.rowAdapter);
            holder.rowAdapter.setProducts(info.getInfoList());
            holder.rowAdapter.setItemListener(new ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (itemListener != null) {
                        itemListener.onItemClick(holder.getAdapterPosition());
                    }
                }

                @Override
                public void onItemLongClick(int position) {
                    if (itemListener != null) {
                        itemListener.onItemLongClick(holder.getAdapterPosition());
                    }
                }
            });
        }
        // getAdapterPosition is read at click time, not captured at bind time, so the fragment
        // gets the row's current index even after items above it change.
        holder.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.showCancelDialog(holder.getAdapterPosition());
            }
        });
        holder.payView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.showPayMethodDialog(holder.getAdapterPosition());
            }
        });
        holder.logisticsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.openLogistics(holder.getAdapterPosition());
            }
        });
        holder.receiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.confirmReceipt(holder.getAdapterPosition());
            }
        });
        holder.commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.openComment(holder.getAdapterPosition());
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.confirmDelete(holder.getAdapterPosition());
            }
        });
        holder.paybackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.applyRefund(holder.getAdapterPosition());
            }
        });
        // Card-level taps are wired only when a listener exists at bind time.
        if (null != itemListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(holder.getAdapterPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemListener.onItemLongClick(holder.getAdapterPosition());

                    // Returning false leaves the long press unconsumed, so the normal click
                    // handling can still follow it.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return orders == null ? 0 : orders.size();
    }
}
