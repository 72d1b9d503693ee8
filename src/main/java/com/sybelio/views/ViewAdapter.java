/*
 * Lays out a list of Integer-to-Integer maps, each keyed by student code with an answer status as
 * value, two per list row. setContent must run before the list shows data, because it pairs the
 * items into mRows. getView then renders each half of a row through setInfo, which picks a label
 * and background from the status and a display name from the name and id maps set beforehand.
 */
package com.sybelio.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybelio.iquestion.R;
import com.sybelio.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewAdapter extends BaseAdapter {

	private Context mContext;
	ArrayList<HashMap<Integer, Integer>> mList = new ArrayList<HashMap<Integer, Integer>>();
	ArrayList<ArrayList<HashMap<Integer, Integer>>> mRows = new ArrayList<ArrayList<HashMap<Integer, Integer>>>();
	private HashMap<Integer, String> mNameMap;
    private HashMap<Integer, String> mIdMap;

	public void setContent(
			ArrayList<HashMap<Integer, Integer>> list) {
		this.mList = list;
		mRows.clear();
		// For 5 items this builds rows [0,1] and [2,3], and the check below adds [4] alone, so
		// getCount returns 3.
		for (int j = 0; j < list.size() / 2; j++) {
			ArrayList<HashMap<Integer, Integer>> row = new ArrayList<HashMap<Integer, Integer>>();
			row.add(list.get(j * 2));
			row.add(list.get(j * 2 + 1));
			mRows.add(row);
		}
		if (list.size() % 2 == 1) {
			ArrayList<HashMap<Integer, Integer>> row = new ArrayList<HashMap<Integer, Integer>>();
			row.add(list.get(list.size() - 1));
			mRows.add(row);
		}

	}

	public ViewAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_item_view, null);
			holder.txt1 = (TextView) convertView.findViewById(R.id.txt1);
			holder.txt2 = (TextView) convertView.findViewById(R.id.txt2);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Each key of the map is drawn into the same TextView, so with more than one key the last
		// one iterated is what shows.
		for (int i : mRows.get(position).get(0).keySet()) { // 获得key
			setInfo(holder.txt1, String.valueOf(i), mRows.get(position).get(0).get(i));
		}
		if (mRows.get(position).size() > 1) {
			for (int i : mRows.get(position).get(1).keySet()) { // 获得key
				setInfo(holder.txt2, String.valueOf(i), mRows.get(position).get(1).get(i));
			}
		}

		// Visibility is set on every path because a recycled row view may still have txt2 hidden;
		// with 5 items, position 2 gives 2*2+1 = 5 and hides it.
		if (mList.size() % 2 == 1) {
			if (position * 2 + 1 == mList.size()) {
				holder.txt2.setVisibility(View.INVISIBLE);
			} else {
				holder.txt2.setVisibility(View.VISIBLE);
			}
		} else {
			holder.txt2.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class Holder {
		TextView txt1;
		TextView txt2;
	}

	private void setInfo(TextView text, String num, int status) {
		String name;
		if (mNameMap != null && mNameMap.containsKey(Integer.parseInt(num))) {
			name = mNameMap.get(Integer.parseInt(num));
			// Names over four characters are cut to four plus a dot, so Alexander shows as Alex.
			if (name.length() > 4) {
				name = name.substring(0, 4) + ".";
			} 
			// An empty name falls back to the id, cut to nine characters plus a dot.
			if (Utils.isStringEmpty(name)) {
				name = mIdMap.get(Integer.parseInt(num));
				if (name.length() > 9) {
				    name = name.substring(0, 9) + ".";
				}
			}
		}else {
			// Without a name map, or for a code not in it, code 12 shows as # 12.
			name = "# " + num;
		}
		String content = name +"  "+ "--";
		int resId = R.drawable.box_bg_default;
		// Status 0 to 3 shows D, C, B and A, the same order the submit uses; any other value keeps
		// the -- label and the default background.
		switch (status) {
		case 0:
			content =name+"  "+ "D";
			resId = R.drawable.box_bg_d;
			break;
		case 1:
			content = name+"  "+ "C";
			resId = R.drawable.box_bg_c;
			break;
		case 2:
			content = name+"  "+ "B";
			resId = R.drawable.box_bg_b;
			break;
		case 3:
			content = name+"  "+ "A";
			resId = R.drawable.box_bg_a;
			break;
		default:
			break;
		}
		text.setText(content);
		text.setBackgroundDrawable(mContext.getResources().getDrawable(resId));
	}
	
	public void setNameMap(HashMap<Integer, String> map) {
		mNameMap = map;
	}
	
	public void setIdMap(HashMap<Integer, String> map) {
		mIdMap = map;
	}

}
