/*
 * Shows one thumbnail per VideoInfo in a grid or list, loading each path through Glide,
 * center-cropped, with a default-video image as both placeholder and error image. Each row also
 * holds a delete icon view, but getView only looks it up and sets no listener or state on it. Rows
 * are reused through a ViewHolder stored as the view tag, and positions double as ids.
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

import com.bumptech.glide.Glide;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;
import iscon.dev.musicvideoeditor.vedioedit.bean.VideoInfo;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SelectedFileAdapter extends BaseAdapter {
	Context context;
	List<VideoInfo> videos;
	private LayoutInflater inflater;
	BitmapFactory.Options options;
	ExecutorService executor = Executors.newFixedThreadPool(3);
	MyApplication app = MyApplication.getInstance();

	public SelectedFileAdapter(Context mContext, List<VideoInfo> videos) {
		this.context = mContext;
		this.videos = videos;
		inflater = LayoutInflater.from(mContext);
		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inInputShareable = true;
		options.inPurgeable = true;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the VideoInfo itself, so callers can read its path and other fields.
		return videos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	class ViewHolder {
		public ImageView image;
		public ImageView deleteIcon;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		// Inflation and the view lookups run only for new rows; recycled rows reuse the tagged
		// holder.
		if (view == null) {
			view = inflater.inflate(R.layout.item_selectfile_merge, null);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.item_selectfile_merge_picture);
			holder.deleteIcon = (ImageView) view.findViewById(R.id.selectmergevideo_deleteicon);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Glide cancels any load still pending on this ImageView, so a recycled row does not flash
		// an older thumbnail.
		Glide.with(context)
				.load(videos.get(i).getPath())
				.placeholder(R.drawable.defalut_video)
				.error(R.drawable.defalut_video)
				.centerCrop()
				.into(holder.image);
		return view;
	}
}
