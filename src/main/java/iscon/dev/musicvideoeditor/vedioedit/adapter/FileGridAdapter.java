/*
 * Shows a grid of videos from VideoInfo entries. Each cell gets a Glide thumbnail of the video
 * path, center-cropped, with a default-video image as both placeholder and error image. Below it,
 * two text views show the date and the duration, both formatted through TimeUtils. Views are
 * reused through a ViewHolder stored as the cell's tag.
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
import iscon.dev.musicvideoeditor.fastjianlibrary.util.TimeUtils;
import iscon.dev.musicvideoeditor.vedioedit.application.MyApplication;
import iscon.dev.musicvideoeditor.vedioedit.bean.VideoInfo;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileGridAdapter extends BaseAdapter {
	Context context;
	List<VideoInfo> videos;
	private LayoutInflater inflater;
	BitmapFactory.Options options;
	ExecutorService executor = Executors.newFixedThreadPool(3);
	MyApplication app = MyApplication.getInstance();

	public FileGridAdapter(Context mContext, List<VideoInfo> videos) {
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
		return videos.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids shift whenever the list changes and are not
		// stable.
		return i;
	}

	class ViewHolder {
		public ImageView image;
		public TextView date;
		public TextView time;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		// New cells are inflated and their views looked up once; recycled cells reuse the tagged
		// holder.
		if (view == null) {
			view = inflater.inflate(R.layout.item_selectfile_two, null);
			holder = new ViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.item_selectfile_two_imageview);
			holder.time = (TextView) view.findViewById(R.id.item_selectfile_two_time);
			holder.date = (TextView) view.findViewById(R.id.item_selectfile_two_date);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Glide cancels any load still pending on this ImageView, so a recycled cell shows only
		// its current video.
		Glide.with(context)
				.load(videos.get(i).getPath())
				.placeholder(R.drawable.defalut_video)
				.error(R.drawable.defalut_video)
				.centerCrop()
				.into(holder.image);
		// The date goes through Long.valueOf before TimeUtils formats it with the pattern
		// yyyy/MM/dd, so it must hold a whole number.
		holder.date.setText(TimeUtils.formatTimestamp(Long.valueOf(videos.get(i).getDate()), "yyyy/MM/dd"));
		// The duration is passed to TimeUtils as it is, and any unit conversion happens there.
		holder.time.setText(TimeUtils.formatDuration(videos.get(i).getDuration()));
		return view;
	}
}
