/*
 * Shows the user's maintenance orders in a paged list that refreshes on a swipe and loads more at
 * its end. onCreate binds the views and adapter, and a one-time layout listener fires the first
 * refresh. Both gestures call loadData, which asks HttpClient.getUserOrder for the page held in
 * page. On success it parses the rows into QueryOrder items, clearing the list first when a
 * refresh was under way. The adapter reports a tapped order through onOrderClick, and
 * onActivityResult later marks that stored order as waiting once a payment or VIN photo retake
 * comes back.
 */
package com.prilevex.usedcar.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;
import com.prilevex.usedcar.R;
import com.prilevex.usedcar.adapter.OrderListAdapter;
import com.prilevex.usedcar.bean.QueryOrder;
import com.prilevex.usedcar.remote.HttpCallback;
import com.prilevex.usedcar.remote.HttpClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.fenteno.common.widget.SwipeRefreshAndLoadLayout;
import org.fenteno.common.widget.SwipeRefreshAndLoadLayout.OnLoadListener;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请保养记录列别
 * 
 */
public class MaintenanceOrderListActivity extends UmengBaseActivity implements OrderListAdapter.ClickListener{
    
	/**
	 * Request code for retaking a VIN photo. A RESULT_OK return marks the order saved by onOrderClick
	 * as status 1 in the list.
	 */
	public static int RETAKE_VIN_PHOTO = 1000;
		
	@InjectView(R.id.order_list_loader)
    SwipeRefreshAndLoadLayout orderListLoader;
	
	@InjectView(R.id.order_list)
    ListView orderListView;
	
	@InjectView(R.id.no_order_container)
	LinearLayout noOrderContainer;
	
	private OrderListAdapter listadapter;
	
	/**
	 * Next page to request, starting at 1. A refresh resets it to 1 and each non-empty page that
	 * parses fully adds one, so after a refresh that returns ten orders it is 2 and the next
	 * load-more asks for page 2.
	 */
	private int page = 1;
	
	/**
	 * Id of the order whose payment or photo retake is under way. It is set by onOrderClick and cleared
	 * when the matching row is updated.
	 */
	private String payOrderId = null;
	
	/**
	 * Turns each order's createTime, read as epoch milliseconds, into the text shown in the list.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The layout must be set before ButterKnife.inject, which looks the annotated views up in
		// it.
		setContentView(R.layout.activity_order);
		
		ButterKnife.inject(this);
		
		// The activity is passed as the adapter's ClickListener, so taps on a row reach
		// onOrderClick.
		listadapter = new OrderListAdapter(this, this);
		orderListView.setAdapter(listadapter);
		
		final OnRefreshListener refreshListener = new OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                // Going back to page 1 and turning on the refreshing flag tells onSuccess to
                // replace the list rather than append to it.
                page = 1;
                orderListLoader.setRefreshing(true);
                loadData(page);
            }
        };
        
        orderListLoader.setOnRefreshListener(refreshListener);
        orderListLoader.setColorSchemeResources(R.color.main_blue);
        
        orderListLoader.setOnLoadListener(new OnLoadListener() {
            
            @Override
            public void onLoad() {
                // Load-more leaves page as it is, so it asks for the page after the last one
                // loaded.
                orderListLoader.setLoading(true);
                loadData(page);
            }
        });
        
        orderListView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself on first layout so the initial refresh runs only
                    // once; below Jelly Bean the older method name is used, because the newer one
                    // is absent there.
                    orderListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    orderListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                
                refreshListener.onRefresh();
            }
        });
	}
	
	/**
	 * The page parameter only picks what to request; the count kept across calls is the field,
	 * which is advanced through the outer this.
	 */
	private void loadData(final int page) {
        HttpCallback callback = new HttpCallback() {
            
            @Override
            public void onSuccess(JSONObject response) {
                // The flag is read before setRefreshing(false) clears it, because it decides below
                // whether the old rows are dropped.
                boolean isRefresh = orderListLoader.isRefreshing();
                
                if (orderListLoader.isRefreshing()) {
                    orderListLoader.setRefreshing(false);
                }
                
                if (orderListLoader.isLoading()) {
                    orderListLoader.setLoading(false);
                }
                
                List<QueryOrder> orderList = listadapter.getItems();
                if (isRefresh) {
                	orderList.clear();
                	listadapter.notifyDataSetChanged();
                }
                
                try {
                    // A missing data array, or a missing field in any row, falls to the catch,
                    // which shows a request error; on a refresh the old rows are already cleared
                    // by then.
                    JSONArray arrayData = response.getJSONArray("data");
                    if (arrayData.length() > 0) {
                    	if (noOrderContainer.getVisibility() != View.GONE) {
                    		noOrderContainer.setVisibility(View.GONE);
                    	}
                        
                        // The page's orders are added, and the page advanced, only once all of
                        // them are read.
                        List<QueryOrder> pageOrders = new ArrayList<QueryOrder>();
                        for (int i = 0; i < arrayData.length(); i++) {
                            JSONObject object = arrayData.getJSONObject(i);
                            
                            QueryOrder order = new QueryOrder();
                            order.setOrderId(object.getString("orderId"));
                            Long createTime = object.getLong("createTime");
                            order.setCreateTime(format.format(new Date(createTime)));
                            order.setVin(object.getString("vin"));
                            order.setVendor(object.getString("manufacturer"));
                            order.setVinUrl(object.getString("vinPhoto"));
                            order.setPrice(object.getInt("price"));
                            order.setSummary(object.getString("summary"));
                            int status = object.getInt("status");
                            order.setStatus(status);
                            // Statuses 0 to 3 each get a label, and only status 2 also reads
                            // vinResult; any other value leaves the label unset.
                            if (status == 0) {
                            	order.setStatusText("去付款");
                            } else if (status == 1) {
                            	order.setStatusText("等待处理");
                            } else if (status == 2) {
                            	order.setResultUrl(object.getString("vinResult"));
                            	order.setStatusText("已完成");
                            } else if (status == 3) {
                            	order.setStatusText("订单修正");
                            }
                            
                            pageOrders.add(order);
                        }
                        orderList.addAll(pageOrders);
                    	MaintenanceOrderListActivity.this.page++;
                        
                        listadapter.setItems(orderList);
                    } else if (MaintenanceOrderListActivity.this.page == 1) {
                    	noOrderContainer.setVisibility(View.VISIBLE);
                    } else {
                    	Toast.makeText(MaintenanceOrderListActivity.this, getString(R.string.no_more_data), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MaintenanceOrderListActivity.this, getString(R.string.common_request_error), Toast.LENGTH_SHORT).show();
                }
            }
            
            @Override
            public void onFail(VolleyError error) {
                // A failed request just stops whichever indicator is on and keeps the rows and
                // page, so the same gesture can be retried.
                if (orderListLoader.isRefreshing()) {
                    orderListLoader.setRefreshing(false);
                }
                
                if (orderListLoader.isLoading()) {
                    orderListLoader.setLoading(false);
                }
            }
        };
        
        HttpClient.getUserOrder(page, callback);
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 with result code 101 carries a result extra, and only the value
        // pay_successed moves the stored order to status 1.
        if (requestCode == 100) {
            if (resultCode == 101) {
                Bundle bundle = data.getExtras();
                String payres = bundle.getString("result");
                if ("pay_successed".equals(payres)) {
                    ActivityUtil.showPaySuccessTips(this);
                    if (payOrderId != null) {
                        List<QueryOrder> orderList = listadapter.getItems();
                        for (QueryOrder order : orderList) {
                            // The first order matching payOrderId is set to waiting and the id is
                            // cleared; with no match the id stays set, though the adapter is still
                            // told to redraw.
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
        } else if (requestCode == RETAKE_VIN_PHOTO) {
        	if (resultCode == Activity.RESULT_OK) {
        		if (payOrderId != null) {
                    List<QueryOrder> orderList = listadapter.getItems();
                    for (QueryOrder order : orderList) {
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
    }
	
	@Override
    public void onOrderClick(String orderId) {
        // Only the last tapped id is kept, so a later tap replaces the one that a pending payment
        // or retake would update.
        payOrderId = orderId;
    }
}
