/*
 * Feeds a list of clip thumbnails, one row per path, with the first and last positions drawn as
 * add icons and the others loaded through Glide. The indexes list picks which single row gets a
 * stroke highlight, and only its first element is read.
 */
package iscon.dev.musicvideoeditor.vedioedit.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import iscon.dev.musicvideoeditor.R;

import java.util.List;

public class ClipListAdapter extends BaseAdapter {
	Context context;
	List<String> paths;
	List<Integer> indexes;
	private LayoutInflater inflater;

	public ClipListAdapter(Context mContext, List<String> paths, List<Integer> indexes) {
		this.context = mContext;
		this.paths = paths;
		this.indexes = indexes;

		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int i) {
		return paths.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	class ViewHolder {
		public ImageView image;
		public LinearLayout background;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		// A recycled row keeps its ViewHolder as the view tag, so inflation and findViewById run
		// only for new rows.
		if (view == null) {
			view = inflater.inflate(R.layout.item_mergevideo, null);
			holder = new ViewHolder();
			holder.background = (LinearLayout) view.findViewById(R.id.item_mergevideo_bgstoke);
			holder.image = (ImageView) view.findViewById(R.id.item_imageview);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// the first and last entries are "add" buttons, the rest are video thumbnails
		if (i == 0 || i == paths.size() - 1) {
			holder.image.setImageResource(R.drawable.item_mergevideo_add);
		} else {
			// Glide replaces any load still pending on this ImageView, so a recycled row does not
			// end up with an older thumbnail.
			Glide.with(context)
					.load(paths.get(i))
					.placeholder(R.drawable.defalut_video)
					.error(R.drawable.defalut_video)
					.centerCrop()
					.into(holder.image);
		}
		// Highlights only when the position equals indexes.get(0) and is neither 0 nor
		// indexes.size() - 1; the end bound uses the size of indexes, not of paths, so with
		// indexes [3] row 3 is highlighted. An empty indexes list throws here.
		if (indexes.get(0) == i && i != 0 && i != (indexes.size() - 1)) {
			holder.background.setBackgroundResource(R.drawable.mergevideo_stoke);
		} else {
			// Alpha 0 makes the background fully transparent, clearing a stroke left on a recycled
			// row.
			holder.background.setBackgroundColor(Color.argb(0, 0xFF, 0xFF, 0xFF));
		}
		return view;
	}
}
