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
import com.prilevex.usedcar.adapter.InsuranceOrderListAdapter;
import com.prilevex.usedcar.bean.InsuranceOrder;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.fenteno.common.widget.SwipeRefreshAndLoadLayout;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the user's insurance orders in a paged list with pull-to-refresh and load-more, and both
 * of these go through loadData using the shared page counter. The first page loads once, after the
 * list's first layout pass. The adapter reports a tapped order's id through onOrderClick. When
 * request 100 returns a payment success, or RETAKE_VIN_PHOTO returns OK, that order is marked as
 * status 1 in place without reloading.
 */
public class InsuranceOrderListActivity extends UmengBaseActivity implements InsuranceOrderListAdapter.ClickListener {

    @InjectView(R.id.order_list_loader)
    SwipeRefreshAndLoadLayout orderListLoader;

    @InjectView(R.id.order_list)
    ListView orderListView;

    @InjectView(R.id.no_order_container)
    LinearLayout noOrderContainer;

    private InsuranceOrderListAdapter listadapter;
    /**
     * Next page to request. It starts at 1 and goes up only after a page has been read in full.
     */
    private int page = 1;
    /**
     * Id of the last order tapped, held until an activity result updates that order.
     */
    private String payOrderId = null;
    /**
     * Turns the server's createTime milliseconds into display text in the device's time zone.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static int RETAKE_VIN_PHOTO = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_insurance_order);
        ButterKnife.inject(this);
        listadapter = new InsuranceOrderListAdapter(this, this);
        orderListView.setAdapter(listadapter);
        // A refresh resets the page to 1 and empties the list at once. It then sets the refreshing
        // flag, which onSuccess reads to know it must clear the list again.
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
        // Load-more asks for the current page value, which the last successful read has already
        // advanced.
        orderListLoader.setOnLoadListener(new SwipeRefreshAndLoadLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                orderListLoader.setLoading(true);
                loadData(page);
            }
        });
        // 主动加载第一页数据
        orderListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself on the first call so the first page loads only once.
                // The removal method was renamed in API 16.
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
        HttpClient.getUserInsuranceOrder(page, new HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Read before the flags are reset below, since after that isRefreshing is always
                // false.
                boolean isRefresh = orderListLoader.isRefreshing();
                if (orderListLoader.isRefreshing()) {
                    orderListLoader.setRefreshing(false);
                }
                if (orderListLoader.isLoading()) {
                    orderListLoader.setLoading(false);
                }
                // This is the adapter's own list, so clearing it and adding to it change the
                // adapter's data directly.
                List<InsuranceOrder> orderList = listadapter.getItems();
                if (isRefresh) {
                    orderList.clear();
                }
                try {
                    JSONArray arrayData = response.getJSONArray("data");
                    if (arrayData.length() > 0) {
                        if (noOrderContainer.getVisibility() != View.GONE) {
                            noOrderContainer.setVisibility(View.GONE);
                        }
                        // The page's orders are added, and the page advanced, only once all of
                        // them are read, so load-more asks for the same page again after an
                        // empty, failed or unreadable reply.
                        List<InsuranceOrder> pageOrders = new ArrayList<InsuranceOrder>();
                        for (int index = 0; index < arrayData.length(); index++) {
                            JSONObject object = arrayData.getJSONObject(index);
                            InsuranceOrder order = new InsuranceOrder();
                            order.setOrderId(object.getString("orderId"));
                            // createTime is read as epoch milliseconds.
                            Long timestamp = object.getLong("createTime");
                            order.setCreateTime(format.format(new Date(timestamp)));
                            order.setVin(object.getString("vin"));
                            order.setArea(object.getString("area"));
                            order.setEngine(object.getString("engine"));
                            order.setPlate(object.getString("numberPlate"));
                            order.setResultUrl(object.getString("result"));
                            order.setPrice(object.getInt("price"));
                            order.setDriverUrl(object.getString("driverPhoto"));
                            order.setSummary(object.getString("summary"));
                            // Status codes 0–3 get a label; any other value leaves statusText
                            // unset.
                            int status = object.getInt("status");
                            order.setStatus(status);
                            if (status == 0) {
                                order.setStatusText("去付款");
                            } else if (status == 1) {
                                order.setStatusText("等待结果");
                            } else if (status == 2) {
                                order.setResultUrl(object.getString("result"));
                                order.setStatusText("已完成");
                            } else if (status == 3) {
                                order.setStatusText("订单修正");
                            }
                            pageOrders.add(order);
                        }
                        orderList.addAll(pageOrders);
                        // The qualified name targets the field, because the parameter named page
                        // would otherwise hide it.
                        InsuranceOrderListActivity.this.page++;
                        listadapter.setItems(orderList);
                    } else {
                        // An empty reply on the first page shows the empty view; on a later page
                        // it only reports that there is no more data.
                        if (InsuranceOrderListActivity.this.page == 1) {
                            noOrderContainer.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(InsuranceOrderListActivity.this, getString(R.string.no_more_data), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception e) {
                    // A missing key or a bad value anywhere in the page drops the whole page, and
                    // page stays the same.
                    Toast.makeText(InsuranceOrderListActivity.this, getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail(VolleyError error) {
                // A network failure only stops the indicators and shows no message, and page stays
                // the same.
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
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // Request 100 counts only with response code 101 and a "result" extra; the intent and its
        // extras must be non-null here.
        if (requestCode == 100) {
            if (responseCode == 101) {
                String result = intent.getExtras().getString("result");
                if ("pay_successed".equals(result)) {
                    // 需要告诉用户支付成功
                    ActivityUtil.showPaySuccessTips(InsuranceOrderListActivity.this);
                    // payOrderId is set through onOrderClick and cleared once its order is updated, so
                    // a later result cannot change that order again.
                    if (payOrderId != null) {
                        List<InsuranceOrder> orderList = listadapter.getItems();
                        Iterator<InsuranceOrder> iterator = orderList.iterator();
                        while (iterator.hasNext()) {
                            InsuranceOrder order = iterator.next();
                            // Only the first order with a matching id is changed, and it is then
                            // marked status 1.
                            if (order.getOrderId().equals(payOrderId)) {
                                order.setStatus(1);
                                order.setStatusText("等待处理");
                                payOrderId = null;
                                break;
                            }
                        }
                        // The list is redrawn even when no order matched.
                        listadapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == RETAKE_VIN_PHOTO) {
            // A retake result is applied only if an order was tapped before it and has not been
            // updated yet.
            if (responseCode == RESULT_OK && payOrderId != null) {
                List<InsuranceOrder> orderList = listadapter.getItems();
                Iterator<InsuranceOrder> iterator = orderList.iterator();
                while (iterator.hasNext()) {
                    InsuranceOrder order = iterator.next();
                    if (order.getOrderId().equals(payOrderId)) {
                        order.setStatus(1);
                        order.setStatusText("等待处理");
                        payOrderId = null;
                        break;
                    }
                }
                listadapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onOrderClick(String orderId) {
        // Only the id is recorded here; nothing is launched from this method.
        this.payOrderId = orderId;
    }
}
