/*
 * Backs a list of maintenance query orders, filling one row per order with vendor, VIN, status,
 * creation time and order number. A tap first runs a status-dependent action: editing the order
 * for a result, opening its details, showing a pending message or starting payment. After that it
 * reports the order id to the host's ClickListener. Rows are inflated only when none can be
 * reused. Each carries a holder whose index is refreshed on every bind, so the shared click
 * handler always looks up the order currently at that row.
 */
package com.prilevex.usedcar.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevex.usedcar.R;
import com.prilevex.usedcar.activity.ActivityUtil;
import com.prilevex.usedcar.activity.MaintenanceOrderEditActivity;
import com.prilevex.usedcar.activity.MaintenanceOrderListActivity;
import com.prilevex.usedcar.activity.OrderDetailActivity;
import com.prilevex.usedcar.bean.QueryOrder;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    /**
     * Initial empty list, so getCount is 0 before any data arrives.
     */
    private List<QueryOrder> items = new ArrayList<>();
    private LayoutInflater inflate;
    private Activity activity;
    private ClickListener listener;

    public OrderListAdapter(Activity activity, ClickListener listener) {
        inflate = LayoutInflater.from(activity);
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Stores the caller's list directly and triggers a redraw. Passing null would make getCount
     * throw when it calls size.
     */
    public void setItems(List<QueryOrder> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<QueryOrder> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id means a row slot, not a specific order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final QueryOrder item = (QueryOrder) getItem(position);
        final View contentView;
        final OrderHolder orderHolder;
        // The first time a row is needed it is inflated and its five text views are found once and
        // kept in the holder, avoiding repeated lookups on reuse.
        if (convertView == null) {
            contentView = inflate.inflate(R.layout.item_maintenance_order, null);
            orderHolder = new OrderHolder();
            contentView.setTag(orderHolder);
            orderHolder.vendorText = (TextView) contentView.findViewById(R.id.vendor_text);
            orderHolder.vinText = (TextView) contentView.findViewById(R.id.vin_text);
            orderHolder.orderStatus = (TextView) contentView.findViewById(R.id.order_status);
            orderHolder.orderTime = (TextView) contentView.findViewById(R.id.order_time);
            orderHolder.orderNo = (TextView) contentView.findViewById(R.id.order_no);
            // Attached once per inflated row. It takes the holder from the clicked view's tag and
            // fetches the order by the stored index, so reuse for another position needs no new
            // listener.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderHolder orderHolder = (OrderHolder) v.getTag();
                    QueryOrder clickItem = (QueryOrder) getItem(orderHolder.index);
                    // Status 3 opens the edit screen with startActivityForResult and
                    // MaintenanceOrderListActivity's request code, so the reply comes back to the
                    // hosting activity.
                    if (clickItem.getStatus() == 3) {
                        Intent intent = new Intent(activity, MaintenanceOrderEditActivity.class);
                        intent.putExtra("selectedOrder", clickItem);
                        activity.startActivityForResult(intent, MaintenanceOrderListActivity.RETAKE_VIN_PHOTO);
                    } else if (clickItem.getStatus() == 2) {
                        Intent intent = new Intent(activity, OrderDetailActivity.class);
                        intent.putExtra("selectedOrder", clickItem);
                        activity.startActivity(intent);
                    } else if (clickItem.getStatus() == 1) {
                        // Status 1 only shows a tip. A status with no branch here does nothing
                        // before the listener call below.
                        Toast.makeText(activity, activity.getString(R.string.pending_order_tips), Toast.LENGTH_LONG).show();
                    } else if (clickItem.getStatus() == 0) {
                        // Payment needs the price as a string, so it is concatenated with an empty
                        // string and sent with a fixed label and payment endpoint.
                        ActivityUtil.gotoPayActivityInActitivty(activity, clickItem.getOrderId(), clickItem.getPrice()+ "", "汽车保养查询", "https://pay.example:8080/service/web/pay/genpayorder");
                    }
                    // The listener is optional, and it hears about every tap after the status
                    // action.
                    if (listener != null) {
                        listener.onOrderClick(clickItem.getOrderId());
                    }
                }
            });
        } else {
            contentView = convertView;
            orderHolder = (OrderHolder) contentView.getTag();
        }
        // Refreshed on each bind. For example, a row built for position 2 and rebound to position
        // 5 reports order 5 when tapped.
        orderHolder.index = position;
        orderHolder.vinText.setText(item.getVin());
        orderHolder.vendorText.setText(item.getVendor());
        orderHolder.orderStatus.setText(item.getStatusText());
        orderHolder.orderTime.setText(item.getCreateTime());
        orderHolder.orderNo.setText(item.getOrderId());
        int status = item.getStatus();
        // Only 0 to 3 are styled: 1 and 2 blue outline, 3 yellow, 0 deep orange. Other values keep
        // whatever the reused row had before.
        switch (status) {
            case 1:
            case 2:
                orderHolder.orderStatus.setTextColor(activity.getResources().getColor(R.color.main_blue));
                orderHolder.orderStatus.setBackgroundResource(R.drawable.main_blue_border_corner);
                break;
            case 3:
                orderHolder.orderStatus.setTextColor(activity.getResources().getColor(R.color.white));
                orderHolder.orderStatus.setBackgroundResource(R.drawable.yellow_corner);
                break;
            case 0:
                orderHolder.orderStatus.setTextColor(activity.getResources().getColor(R.color.white));
                orderHolder.orderStatus.setBackgroundResource(R.drawable.deep_orange_corner);
                break;
        }
        return contentView;
    }

    /**
     * Caches the row's views and its bound position; stored in the row view's tag.
     */
    private class OrderHolder {
        private TextView vendorText;
        private TextView orderNo;
        private TextView orderTime;
        private TextView vinText;
        private TextView orderStatus;
        private int index;
    }

    /**
     * Lets the host react to a tap, receiving the tapped order's id.
     */
    public interface ClickListener {
        void onOrderClick(String orderId);
    }
}
