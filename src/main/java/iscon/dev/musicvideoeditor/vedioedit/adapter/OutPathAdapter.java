/*
 * Backs a list that shows only each File's name, one text row per file. getItem returns the File
 * itself and positions double as ids. Rows are reused through a ViewHolder stored as the view tag.
 */
package iscon.dev.musicvideoeditor.vedioedit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import iscon.dev.musicvideoeditor.R;

import java.io.File;
import java.util.List;

public class OutPathAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	List<File> files;

	public OutPathAdapter(Context mContext, List<File> files) {
		this.context = mContext;
		this.files = files;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int i) {
		return files.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	class ViewHolder {
		public TextView title;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		// Inflation and the view lookup happen only for new rows.
		if (view == null) {
			view = inflater.inflate(R.layout.item_settingoutpath_view, null);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.item_settingoutpath_title);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// getName gives only the last path segment, so "/sdcard/Movies" shows as "Movies".
		holder.title.setText(files.get(i).getName());
		return view;
	}
}
