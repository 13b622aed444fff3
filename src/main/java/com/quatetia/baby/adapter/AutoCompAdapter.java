/*
 * Autocomplete adapter that shows only a filtered view of its source strings. The visible list
 * starts empty, so nothing appears until a filter pass publishes results. The filter builds
 * case-insensitive substring matches in its background work, and publishResults swaps the new list
 * in and notifies the view.
 */
package com.quatetia.baby.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quatetia.baby.R;

import java.util.ArrayList;

public class AutoCompAdapter extends BaseAdapter implements Filterable {
	private Context mContext;
	private ArrayList<String> mListdata;                        // 存放原始数据
	/**
	 * Empty at first, so getCount is 0 until the first filter result is published.
	 */
	private ArrayList<String> mListdataFilter = new ArrayList<String>(); // 存放过滤后的数据
	private ArrayFilter mFilter;                                // 过滤器
	
	public AutoCompAdapter(Context mContext,ArrayList<String> mListdata){
		Log.e("test", "mListdata = " + mListdata.size());
		this.mContext  = mContext;
		this.mListdata = mListdata;
	}
	
	/**
	 * Replaces the source only; the shown list changes on the next filter pass.
	 */
	public void updateListView(ArrayList<String> modelsArrayList){
		mListdata 			= modelsArrayList;
		notifyDataSetChanged();
	}

	/**
	 * Counts the filtered list, not the source.
	 */
	public int getCount() {
		return mListdataFilter.size();
	}
	
	public Object getItem(int position) {
		return mListdataFilter.get(position);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();  
			// The TextView is cached in the holder so recycled rows skip findViewById.
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.autocomplete_item, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder =(ViewHolder)convertView.getTag();
		}	
		holder.tv_title.setText(mListdataFilter.get(position));	

		return convertView;
	}
	
	public final class ViewHolder {
		public TextView tv_title;
	}
	
	/**
	 * Created lazily and reused for every later call.
	 */
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}
	
	private class ArrayFilter extends Filter {
		
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			Log.e("test", "performFiltering prefix = " + prefix);
			FilterResults results = new FilterResults();
			// A new list is filled here in the filter's background work; publishResults makes it
			// the visible list on the UI thread.
			ArrayList<String> filtered = new ArrayList<String>();
			ArrayList<String> list = mListdata;
			Log.e("test", "performFiltering mListdata size = " + mListdata.size());
			// A null or empty prefix copies every source item.
			if (prefix == null || prefix.length() == 0) {
				for (String item : list) {
					filtered.add(item);
				}
				results.values = filtered;
				results.count = filtered.size();
			} else {
				String prefixString = prefix.toString();
				
				for (String item : list) {
					Log.e("test", "item = " + item);
					// Matches anywhere in the item regardless of case, e.g. "ab" matches both
					// "Cab" and "ABC".
					if (item.toLowerCase().indexOf(prefixString.toLowerCase()) != -1) {
						filtered.add(item);
					}
				}
				results.values = filtered;
				results.count = filtered.size();
			}		
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			Log.e("test", "publishResults results.count = " + results.count);
			// A count above zero refreshes the list; zero invalidates it so the empty dropdown is
			// dropped.
			mListdataFilter = (ArrayList<String>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
