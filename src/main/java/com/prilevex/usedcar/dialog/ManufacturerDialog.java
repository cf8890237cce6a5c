/*
 * Lets the user search and pick a manufacturer from Manufacturers.getList() in a dialog, reporting
 * the pick to a SelectionListener. Input changes only update changeText. A Timer created when the
 * window attaches checks every 100 ms whether that text differs from searchText, filters the list
 * off the main thread, and posts the result back for the adapter to show. One-character names and
 * the one literal name tested in getView are drawn as index rows with no click handler; a tap on
 * any other row reports its item and hides the dialog.
 */
package com.prilevex.usedcar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilevex.usedcar.R;
import com.prilevex.usedcar.bean.Manufacturers;
import com.prilevex.usedcar.bean.NameValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ManufacturerDialog extends Dialog {

	private class ManufactureViewHolder {
		NameValues item;
		TextView label;
		int viewType;
	}

	/**
	 * Text the timer last searched; both strings start empty, so nothing runs until the user
	 * types.
	 */
	private volatile String searchText = "";
	/**
	 * Latest trimmed input, written by the TextWatcher on the main thread and read on the timer
	 * thread; volatile makes each write visible there.
	 */
	private volatile String changeText = "";

	private class ManufactureListAdapter extends BaseAdapter {
		private List<NameValues> items;

		public ManufactureListAdapter(List<NameValues> items) {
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
			ManufactureViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ManufactureViewHolder();
				// The index layout is used for a one-character name or for the literal name
				// compared here, and every other name gets the clickable layout. The same rule is
				// repeated below and must stay in step with it.
				int type = item.getName().length() == 1 ? 1 : "其它".equals(item.getName()) ? 1 : 0;
				convertView = createView(type, viewHolder);
			} else {
				viewHolder = (ManufactureViewHolder) convertView.getTag();
				int viewType = item.getName().length() == 1 ? 1 : "其它".equals(item.getName()) ? 1 : 0;
				// With one view type reported, ListView can return a view of the other kind.
				// Comparing the stored type makes getView inflate a new one rather than show an
				// item in the wrong layout.
				if (viewHolder.viewType != viewType) {
					viewHolder = new ManufactureViewHolder();
					convertView = createView(viewType, viewHolder);
				}
			}

			viewHolder.item = item;
			viewHolder.label.setText(item.getName());

			return convertView;
		}

		private View createView(int viewType, ManufactureViewHolder viewHolder) {
			View convertView;
			if (viewType == 1) {
				viewHolder.viewType = 1;
				convertView = getLayoutInflater().inflate(R.layout.manufacturer_index, null);
			} else {
				viewHolder.viewType = 0;
				convertView = getLayoutInflater().inflate(R.layout.manufacturer_item, null);
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The item comes from the tag when clicked, and hide() runs whether or not
						// a listener was given.
						if (selectionListener != null) {
							ManufactureViewHolder holder = (ManufactureViewHolder) v.getTag();
							selectionListener.onSelectDone(holder.item);
						}
						hide();
					}
				});
			}
			viewHolder.label = (TextView) convertView.findViewById(R.id.label);
			convertView.setTag(viewHolder);
			return convertView;
		}
	}

	private java.util.Timer checkInputChangeTimer;

	private ManufactureListAdapter listAdapter;

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface SelectionListener {
		public void onSelectDone(NameValues item);
	}

	private SelectionListener selectionListener;

	/**
	 * Result of the latest search, or allItem when the text is empty. The next search narrows it
	 * when the new text contains an old one of two or more characters.
	 */
	private List<NameValues> resultItems;

	private List<NameValues> allItem;

	public ManufacturerDialog(Context context, SelectionListener selectionListener) {
		super(context);
		setTitle(R.string.manufacturer_title);
		this.selectionListener = selectionListener;
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		checkInputChangeTimer = new Timer();
		// Runs every 100 ms after a 100 ms delay, on the Timer's own thread. The window is attached
		// after onCreate, so allItem and listAdapter already exist.
		checkInputChangeTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (!searchText.equals(changeText)) {
					if (changeText.length() == 0) {
						searchText = changeText;
						resultItems = allItem;
					} else {
						List<NameValues> contentList = allItem;
						// If the new text contains a previous text of two or more characters, only
						// the previous results are narrowed. For example, "abc" after "ab" searches
						// the hits for "ab". A one-character search matches by desc, not by pinyin,
						// so after it (or "") allItem is searched.
						if (searchText.length() > 1 && changeText.indexOf(searchText) > -1) {
							contentList = resultItems;
						}

						searchText = changeText;
						List<NameValues> showItems = new ArrayList<NameValues>();
						// Keyed by name: an entry hit by several passes is listed once, same-named
						// entries keep the last one put, and order follows the HashMap rather than
						// Manufacturers.getList().
						Map<String, NameValues> resultMap = new HashMap<String, NameValues>();
						for (NameValues item : contentList) {
							String name = item.getName();
							if (name.length() != 1) {
								if (name.indexOf(searchText) > -1) {
									resultMap.put(item.getName(), item);
								}
							}
						}

						if (searchText.length() == 1) {
							for (NameValues item : contentList) {
								String name = item.getName();
								if (name.length() > 1) {
									// One character also matches entries with longer names whose
									// desc equals it ignoring case, such as "b" against a desc of
									// "B".
									if (item.getDesc().equalsIgnoreCase(searchText)) {
										resultMap.put(item.getName(), item);
									}
								}
							}
						} else if (searchText.length() > 1) {
							for (NameValues item : contentList) {
								// Longer searches go through PinYinUtil.contains, which compares
								// spellings of name and search and, for searches under six
								// characters, also getFirstSpelling of the name.
								if (PinYinUtil.contains(item.getName(), searchText)) {
									resultMap.put(item.getName(), item);
								}
							}
						}

						showItems.addAll(resultMap.values());

						resultItems = showItems;
					}

					// A final local pins this result for the posted Runnable even if a later tick
					// changes resultItems first.
					final List<NameValues> items = resultItems;
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Runs on the main thread, the only place the adapter's list is
							// replaced.
							listAdapter.setItems(items);
						}
					});
				}
			}
		}, 100, 100);
	}

	@Override
	public void onDetachedFromWindow() {
		// The window is detached on dismiss and when the activity's windows are removed at
		// destroy; the next show attaches it again and starts a new timer.
		if (checkInputChangeTimer != null) {
			checkInputChangeTimer.cancel();
			checkInputChangeTimer.purge();
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manufacturer_list);

		EditText inputText = (EditText) findViewById(R.id.manufacturer_search);
		inputText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The search itself waits for the next tick, so rapid typing between ticks
				// triggers one search. Spaces alone trim to empty and bring back the full list.
				changeText = s.toString().trim();
			}
		});

		final ListView listView = (ListView) findViewById(R.id.data_list);
		allItem = Manufacturers.getList();
		resultItems = allItem;
		listAdapter = new ManufactureListAdapter(allItem);
		listView.setAdapter(listAdapter);

	}

}
