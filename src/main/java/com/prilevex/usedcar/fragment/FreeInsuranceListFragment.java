/*
 * Shows the insurance list from Insurances.getList and filters it as the user types. A text
 * watcher only records the trimmed input in changeText. A Timer thread compares it every 100 ms
 * with searchText, the input last filtered for, rebuilds resultItems when they differ, and posts
 * the new list to the adapter on the main thread. Rows are either index headers or entries, and
 * tapping an entry opens a search screen or a web screen with the entry's url. onDestroyView stops
 * the timer.
 */
package com.prilevex.usedcar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.prilevex.usedcar.R;
import com.prilevex.usedcar.activity.FreeInsuranceActivity;
import com.prilevex.usedcar.activity.InsuranceSearchActivity;
import com.prilevex.usedcar.bean.Insurances;
import com.prilevex.usedcar.bean.NameValues;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FreeInsuranceListFragment extends UmengFragment {

    /**
     * Both are volatile because the text watcher writes changeText on the main thread, while the
     * timer thread reads both and writes searchText.
     */
    private volatile String searchText = "";
    private volatile String changeText = "";
    private List<NameValues> allItem;
    /**
     * Holds the current filter result, and is also the base that the next search narrows from.
     */
    private List<NameValues> resultItems;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Timer checkInputChangeTimer;
    private InsurancesListAdapter listAdapter;
    @InjectView(R.id.insurance_search)
    EditText inputText;
    @InjectView(R.id.data_list)
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View searchView = inflater.inflate(R.layout.fragment_free_insurance, null);
        ButterKnife.inject(this, searchView);

        // afterTextChanged only stores the text; all filtering is left to the timer task.
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                changeText = s.toString().trim();
            }
        });

        //initialize timer.
        checkInputChangeTimer = new Timer();
        // The first run comes after 100 ms and then every 100 ms. Several characters typed between
        // two runs lead to a single filter pass for the final text.
        checkInputChangeTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                if (!searchText.equals(changeText)) {

                    // Empty input shows the full list again without filtering.
                    if (changeText.length() == 0) {
                        searchText = changeText;
                        resultItems = allItem;
                    } else {

                        // When the new text extends the previous search, narrow the previous results.
                        List<NameValues> contentList = allItem;
                        // For example, after a search for "ab", the input "abc" contains "ab", so
                        // only the previous results are scanned. Deleting back to "a" does not
                        // contain "ab", so allItem is scanned again.
                        if (changeText.indexOf(searchText) > -1) {
                            contentList = resultItems;
                        }

                        searchText = changeText;
                        List<NameValues> showItems = new ArrayList<>();
                        for (NameValues item : contentList) {
                            String name = item.getName();
                            // Single-character names are index headers and are never matched by
                            // the name search.
                            if (name.length() == 1) {
                                continue;
                            }
                            if (name.indexOf(searchText) > -1) {
                                showItems.add(item);
                            }
                        }

                        // A one-character search also matches items whose desc equals it ignoring
                        // case, appended after the name matches; for example, "b" matches a desc
                        // of "B".
                        if (searchText.length() == 1) {
                            for (NameValues item : contentList) {
                                if (item.getDesc().equalsIgnoreCase(searchText)) {
                                    showItems.add(item);
                                }
                            }
                        }
                        resultItems = showItems;
                    }

                    // The adapter must be changed on the main thread, so the update is posted
                    // there, with the list of this pass.
                    final List<NameValues> items = resultItems;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listAdapter.setItems(items);
                        }
                    });

                }

            }
        }, 100, 100);

        allItem = Insurances.getList();
        resultItems = allItem;
        listAdapter = new InsurancesListAdapter(allItem);
        listView.setAdapter(listAdapter);
        return searchView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops further polling once the view is gone; onCreateView starts a new timer
        // with a new view. purge drops the cancelled task.
        if (checkInputChangeTimer != null) {
            checkInputChangeTimer.cancel();
            checkInputChangeTimer.purge();
        }
        super.onDestroyView();
    }

    /**
     * The adapter holds the list it was last given. setItems swaps in a new list and tells the
     * ListView to redraw, and getItemId is just the position.
     */
    private class InsurancesListAdapter extends BaseAdapter {

        private List<NameValues> items;

        public InsurancesListAdapter(List<NameValues> items) {
            this.items = items;
        }

        public void setItems(List<NameValues> items) {
            this.items = items;
            notifyDataSetChanged();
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            NameValues item = (NameValues) getItem(position);
            // Type 1 rows are headers, meaning single-character names or the one fixed name
            // compared here; all other rows are type 0 entries.
            int itemType = 0;
            if (item.getName().length() == 1 || "常用".equals(item.getName())) {
                itemType = 1;
            }

            InsuranceViewHolder viewHolder;
            // A recycled view is reused only when its holder has the same type. Otherwise a new
            // view is built, since headers and entries use different layouts and only entries have
            // a click listener.
            if (convertView == null) {
                viewHolder = new InsuranceViewHolder();
                convertView = createView(itemType, viewHolder);
            } else {
                viewHolder = (InsuranceViewHolder) convertView.getTag();
                if (viewHolder.viewType != itemType) {
                    viewHolder = new InsuranceViewHolder();
                    convertView = createView(itemType, viewHolder);
                }
            }
            // holder.item is updated on every bind, so the click listener of a reused entry row
            // reads the item it now shows.
            viewHolder.item = item;
            viewHolder.label.setText(item.getName());
            return convertView;
        }

        private View createView(int viewType, InsuranceViewHolder viewHolder) {

            View convertView;
            if (viewType == 1) {
                viewHolder.viewType = 1;
                // Header rows get no click listener, so tapping a header does nothing.
                convertView = View.inflate(getActivity(), R.layout.manufacturer_index, null);
            } else {
                viewHolder.viewType = 0;
                convertView = View.inflate(getActivity(), R.layout.manufacturer_item, null);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        InsuranceViewHolder holder = (InsuranceViewHolder) v.getTag();
                        // Names with this fixed prefix open InsuranceSearchActivity. Every other
                        // entry opens FreeInsuranceActivity with the item's ext value passed as
                        // "url".
                        if (holder.item.getName().startsWith("历年出险查询")) {
                            Intent intent = new Intent(getActivity(), InsuranceSearchActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), FreeInsuranceActivity.class);
                            intent.putExtra("url", holder.item.getExt());
                            startActivity(intent);
                        }
                    }
                });
            }

            // Both layouts must contain a view with id label, since getView sets its text for
            // every row.
            viewHolder.label = (TextView) convertView.findViewById(R.id.label);
            convertView.setTag(viewHolder);
            return convertView;
        }
    }

    /**
     * viewType records which layout the view was built from, so getView can tell whether a
     * recycled view fits the row.
     */
    private class InsuranceViewHolder {
        int viewType;
        TextView label;
        NameValues item;
    }
}
