/*
 * Backs a list of booking orders, filling one row per order with area, manufacturer, status, order
 * number and creation time. The host passes data in through setItems and gets the order id back
 * through ClickListener after each row tap. Rows are inflated once and reused. An OrderHolder kept
 * in each row's tag caches its views and the position last bound, which links a tapped view to the
 * order it now shows.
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
import com.prilevex.usedcar.activity.BookOrderDetailActivity;
import com.prilevex.usedcar.bean.BookOrder;

import java.util.ArrayList;
import java.util.List;

public class BookOrderListAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 until setItems is called.
     */
    private List<BookOrder> items = new ArrayList<>();
    private LayoutInflater inflate;
    private Activity activity;
    private ClickListener listener;

    public BookOrderListAdapter(Activity activity, ClickListener listener) {
        inflate = LayoutInflater.from(activity);
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Keeps the given list itself rather than a copy. It must not be null, because getCount calls
     * size on it.
     */
    public void setItems(List<BookOrder> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<BookOrder> getItems() {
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
        // Ids are positions, so they name a slot in the current list, not a particular order
        // across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BookOrder item = (BookOrder) getItem(position);
        final View contentView;
        final OrderHolder orderHolder;
        // With no row to reuse, a new one is inflated and its views are looked up once and cached
        // in the holder.
        if (convertView == null) {
            contentView = inflate.inflate(R.layout.item_book_master_order, null);
            orderHolder = new OrderHolder();
            contentView.setTag(orderHolder);
            orderHolder.areaText = (TextView) contentView.findViewById(R.id.area_text);
            orderHolder.manufacturerText = (TextView) contentView.findViewById(R.id.manufacturer_text);
            orderHolder.orderStatus = (TextView) contentView.findViewById(R.id.order_status);
            orderHolder.orderTime = (TextView) contentView.findViewById(R.id.order_time);
            orderHolder.orderNo = (TextView) contentView.findViewById(R.id.order_no);
            // Set only on newly inflated rows and kept when they are reused, so it finds the order
            // through the holder's index at click time instead of capturing item.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderHolder orderHolder = (OrderHolder) v.getTag();
                    BookOrder clickItem = (BookOrder) getItem(orderHolder.index);
                    // Status 1 only shows a message, 2 opens the detail screen with the order as
                    // an extra, and 0 opens payment with the price made into a string. Any other
                    // status, 3 included, starts nothing.
                    if (clickItem.getStatus() == 1) {
                        Toast.makeText(activity, activity.getString(R.string.book_car_success), Toast.LENGTH_LONG).show();
                    } else if (clickItem.getStatus() == 2) {
                        Intent intent = new Intent(activity, BookOrderDetailActivity.class);
                        intent.putExtra("selectedOrder", clickItem);
                        activity.startActivity(intent);
                    } else if (clickItem.getStatus() == 0) {
                        ActivityUtil.gotoPayActivityInActitivty(activity, clickItem.getOrderId(), clickItem.getPrice() + "", "鉴车订单", "https://pay.example:8080/service/web/pay/genpayorder");
                    }
                    // Notified after every tap, whatever the status.
                    if (listener != null) {
                        listener.onOrderClick(clickItem.getOrderId());
                    }
                }
            });
        } else {
            contentView = convertView;
            orderHolder = (OrderHolder) contentView.getTag();
        }
        // Rebound on every call. A row first built for position 0 and later shown at position 7
        // then opens order 7.
        orderHolder.index = position;
        orderHolder.areaText.setText(item.getArea());
        orderHolder.manufacturerText.setText(item.getManufacturer());
        orderHolder.orderStatus.setText(item.getStatusText());
        orderHolder.orderNo.setText(item.getOrderId());
        orderHolder.orderTime.setText(item.getCreateTime());
        int status = item.getStatus();
        // A status outside 0 to 3 matches no case, so a reused row keeps the colour and background
        // of the order it showed before.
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

    private class OrderHolder {
        private TextView areaText;
        private TextView orderNo;
        private TextView orderTime;
        private TextView manufacturerText;
        private TextView orderStatus;
        private int index;
    }

    /**
     * Implemented by the host to learn which order id was tapped.
     */
    public interface ClickListener {
        void onOrderClick(String orderId);
    }
}
