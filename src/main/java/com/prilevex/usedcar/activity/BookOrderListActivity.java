/*
 * Paged list of the user's appraisal booking orders. A swipe-to-refresh resets the page to 1,
 * clears the adapter and reloads, while load-more requests the current page. loadData sends the
 * page to HttpClient.getUserAppraisalOrder; onSuccess turns each JSON entry into a BookOrder and
 * advances the page only after a non-empty response. The first refresh is triggered by the first
 * layout pass. The adapter reports a clicked order's id through onOrderClick, and a successful
 * payment result then marks that order as paid locally.
 */
package com.prilevex.usedcar.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;
import com.prilevex.usedcar.R;
import com.prilevex.usedcar.adapter.BookOrderListAdapter;
import com.prilevex.usedcar.bean.BookOrder;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.fenteno.common.widget.SwipeRefreshAndLoadLayout;
import org.json.JSONArray;
import org.json.JSONObject;

public class BookOrderListActivity extends UmengBaseActivity implements
        BookOrderListAdapter.ClickListener {
    @InjectView(R.id.order_list_loader)
    SwipeRefreshAndLoadLayout orderListLoader;
    @InjectView(R.id.order_list)
    ListView orderListView;
    @InjectView(R.id.no_order_container)
    LinearLayout noOrderContainer;

    private BookOrderListAdapter listadapter;
    /**
     * Next 1-based page to request. It is incremented after each non-empty response and reset to 1
     * on refresh.
     */
    private int page = 1;
    /**
     * Set by onOrderClick and cleared once that order is marked paid.
     */
    private String payOrderId = null;
    /**
     * Turns the epoch-millisecond createTime and lastUpdate values into local date-time strings.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_book_order);
        ButterKnife.inject(this);
        listadapter = new BookOrderListAdapter(this, this);
        orderListView.setAdapter(listadapter);
        // Clears the rows and notifies the adapter before the request so stale orders vanish at
        // once. setRefreshing(true) matters because onSuccess reads isRefreshing to decide whether
        // to replace the list.
        final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                listadapter.getItems().clear();
                listadapter.notifyDataSetChanged();
                orderListLoader.setRefreshing(true);
                loadData(page);
            }
        };
        orderListLoader.setOnRefreshListener(refreshListener);
        orderListLoader.setColorSchemeResources(R.color.main_blue);
        // Load-more does not clear anything; page already points at the next unseen page.
        orderListLoader.setOnLoadListener(new SwipeRefreshAndLoadLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                orderListLoader.setLoading(true);
                loadData(page);
            }
        });
        // Defers the initial refresh until the list has been laid out. The listener removes itself
        // first, so later layout passes do not reload. The removal method was renamed in API 16,
        // hence the version check.
        orderListView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= 16) {
                            orderListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            orderListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        refreshListener.onRefresh();
                    }
                });

    }

    private void loadData(int page) {
        HttpClient.getUserAppraisalOrder(page, new HttpCallback() {

            @Override
            public void onSuccess(final JSONObject response) {
                // The refreshing state is captured before the indicator is turned off, because
                // clearing it would lose the flag that decides whether the list is replaced.
                boolean isRefresh = orderListLoader.isRefreshing();
                if (orderListLoader.isRefreshing()) {
                    orderListLoader.setRefreshing(false);
                }
                if (orderListLoader.isLoading()) {
                    orderListLoader.setLoading(false);
                }
                List<BookOrder> orderList = listadapter.getItems();
                if (isRefresh) {
                    orderList.clear();
                }
                try {
                    JSONArray arrayData = response.getJSONArray("data");
                    if (arrayData.length() > 0) {
                        if (noOrderContainer.getVisibility() != View.GONE) {
                            noOrderContainer.setVisibility(View.GONE);
                        }
                        // The page advances once per non-empty response, whatever the item count:
                        // page 1 returning 10 orders makes the next load request page 2.
                        BookOrderListActivity.this.page++;
                        for (int i = 0; i < arrayData.length(); i++) {
                            JSONObject object = arrayData.getJSONObject(i);
                            BookOrder order = new BookOrder();
                            order.setOrderId(object.getString("orderId"));
                            Long time = object.getLong("createTime");
                            order.setCreateTime(format.format(new Date(time.longValue())));
                            time = object.getLong("lastUpdate");
                            order.setLastUpdate(format.format(new Date(time.longValue())));
                            order.setManufacturer(object.getString("brand"));
                            order.setArea(object.getString("area"));
                            order.setPrice(object.getInt("price"));
                            order.setPoint(object.getInt("point"));
                            order.setDoBySelf(object.getInt("doBySelf"));
                            order.setContactMobile(object.getString("mobile"));
                            order.setAddress(object.getString("address"));
                            order.setRemark(object.getString("remark"));
                            // Status 0 shows the pay prompt, 1 paid and awaiting processing, 2
                            // completed, and 3 retake photos. Any other value leaves statusText
                            // unset.
                            int status = object.getInt("status");
                            order.setStatus(status);
                            if(status ==0){
                                order.setStatusText("去付款");
                            }else if(status ==1){
                                order.setStatusText("已付款\n待处理");
                            }else if(status == 2){
                                order.setStatusText("已完成");
                            }else if(status == 3){
                                order.setStatusText("重新拍照");
                            }
                            orderList.add(order);
                        }
                        listadapter.setItems(orderList);
                    } else {
                        // For an empty response the page is not advanced. On page 1 this means
                        // there are no orders, so the empty-state container is shown; on a later
                        // page it means no more data, so a toast appears and the next load-more
                        // asks for the same page again.
                        if (BookOrderListActivity.this.page == 1) {
                            // 没有任何订单，显示一个默认提示界面
                            noOrderContainer.setVisibility(View.VISIBLE);
                        } else {
                            // 没有更多数据了，提示一下
                            Toast.makeText(BookOrderListActivity.this,
                                    BookOrderListActivity.this.getString(R.string.no_more_data),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }

                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(VolleyError error) {
                // A failure only stops the indicators; the page counter and the list stay
                // unchanged.
                if (orderListLoader.isRefreshing()) {
                    orderListLoader.setRefreshing(false);
                }
                if (orderListLoader.isLoading()) {
                    orderListLoader.setLoading(false);
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result;
        // 100 is the request code used by ActivityUtil.gotoPayActivityInFragment and 101 is the
        // payment screen's result code. In that case data is expected to be non-null.
        if (requestCode == 100 && resultCode == 101) {
            Bundle bundle = data.getExtras();
            result = bundle.getString("result");
            // 判断是否是pingpay支付返回
            if ("pay_successed".equals(result)) {
                Toast.makeText(BookOrderListActivity.this, getString(R.string.book_car_success), Toast.LENGTH_SHORT).show();
                //改变订单状态
                if(payOrderId!=null) {
                    // Updates the first order whose id equals payOrderId to status 1 and clears
                    // payOrderId. If no order matches, payOrderId is kept, and the adapter is
                    // notified either way.
                    List<BookOrder> list = listadapter.getItems();
                    for (BookOrder book : list) {
                        if (book.getOrderId().equals(payOrderId)) {
                            book.setStatus(1);
                            book.setStatusText("已付款\n待处理");
                            payOrderId = null;
                            break;
                        }
                    }
                    listadapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onOrderClick(String orderId) {
       payOrderId = orderId;
    }
}
