/*
 * Lists groups of videos as SelectFileObject entries. Each row shows a Glide thumbnail of the
 * entry's VideoInfo path, a title cut down to its last path segment, and the group's count in
 * parentheses. Rows are reused through a ViewHolder stored as the view tag.
 */
package iscon.dev.musicvideoeditor.vedioedit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;
import iscon.dev.musicvideoeditor.vedioedit.bean.SelectFileObject;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelectFileAdapter extends BaseAdapter {
	Context context;
	List<SelectFileObject> items;
	private LayoutInflater inflater;
	BitmapFactory.Options options;
	ExecutorService executor = Executors.newFixedThreadPool(3);
	MyApplication app = MyApplication.getInstance();
	public SelectFileAdapter(Context mContext, List<SelectFileObject> items) {
		this.context = mContext;
		this.items = items;
		inflater = LayoutInflater.from(mContext);
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inInputShareable = true;
		options.inPurgeable = true;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position serves as the id, so ids shift when the list changes.
		return i;
	}

	class ViewHolder {
		public ImageView icon;
		public TextView path;
		public TextView count;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_selectfile, null);
			holder = new ViewHolder();
			holder.path = (TextView) view.findViewById(R.id.item_selectfile_path);
			holder.count = (TextView) view.findViewById(R.id.item_selectfile_count);
			holder.icon = (ImageView) view.findViewById(R.id.item_selectfile_icon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Glide replaces any load still pending on this ImageView, so a recycled row shows only
		// this entry's thumbnail.
		Glide.with(context)
				.load(items.get(i).getVideoInfo().getPath())
				.placeholder(R.drawable.defalut_video)
				.error(R.drawable.defalut_video)
				.centerCrop()
				.into(holder.icon);
		// drop the trailing character and show only the last path segment
		String title = items.get(i).getTitle().trim();
		// Example: "/storage/emulated/0/DCIM/Camera/" becomes "/storage/emulated/0/DCIM/Camera"
		// here and "Camera" below. A title that is empty after trim throws, because the end index
		// becomes -1.
		title = title.substring(0, title.length() - 1);
		// A title without a slash is shown whole after the last character is dropped.
		if(title.contains("/")){
			title = title.substring(title.lastIndexOf("/") + 1, title.length());
		}
		holder.path.setText(title);
		// A count of 5 shows as "(5)".
		holder.count.setText("(" + items.get(i).getCount() + ")");
		return view;
	}
}
