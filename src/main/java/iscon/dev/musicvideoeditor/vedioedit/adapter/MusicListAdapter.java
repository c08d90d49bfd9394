/*
 * Renders a song list from MusicInfo entries. Each row shows the name, the singer and a
 * minutes:seconds duration computed from a millisecond string. The album cover is looked up by
 * album id through MediaUtil and decoded on the UI thread, with a default music image when no
 * cover file exists.
 */
package iscon.dev.musicvideoeditor.vedioedit.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.vedioedit.bean.MusicInfo;
import iscon.dev.musicvideoeditor.vedioedit.helper.MediaUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MusicListAdapter extends BaseAdapter {
	Context context;
	private LayoutInflater inflater;
	List<MusicInfo> musicInfos;

	public MusicListAdapter(Context mContext, List<MusicInfo> musicInfos) {
		this.context = mContext;
		this.musicInfos = musicInfos;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return musicInfos.size();
	}

	@Override
	public Object getItem(int i) {
		return musicInfos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	class ViewHolder {
		public TextView time;
		public TextView singer;
		public TextView name;
		public ImageView cover;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_selectfile_two_me, null);
			holder = new ViewHolder();
			holder.time = (TextView) view.findViewById(R.id.item_selecttwome_musictime);
			holder.singer = (TextView) view.findViewById(R.id.item_selecttwome_singer);
			holder.name = (TextView) view.findViewById(R.id.item_selecttwome_musicname);
			holder.cover = (ImageView) view.findViewById(R.id.item_selecttwome_ablums);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		MusicInfo music = musicInfos.get(i);
		holder.name.setText(music.getName());
		holder.singer.setText(music.getSinger());
		// 音频时长
		if (music.getTime() != null && !music.getTime().isEmpty()) {
			String temp = String.format("%02d:%02d",
					TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(music.getTime())),
					TimeUnit.MILLISECONDS.toSeconds(Long.parseLong(music.getTime())) -
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(music.getTime()))));
			holder.time.setText(temp);
		} else {
			// Clearing the text keeps a recycled row from showing the previous song's time.
			holder.time.setText("");
		}
		if (music != null || music.getAlbumId() != 0) {
			// MediaUtil turns the album id into a cover file path, or null when there is none.
			String cover = MediaUtil.getAlbumArt(context, music.getAlbumId()); // 获取封面地址
			// Falls back to the default image when no path comes back or the file is gone. The
			// decode runs synchronously for every bound row.
			if (cover != null && new File(cover).exists()) {
				holder.cover.setImageBitmap(BitmapFactory.decodeFile(cover));
			} else {
				// Setting the default also replaces a cover left over from a recycled row.
				holder.cover.setImageResource(R.drawable.defalut_music);
			}
		}
		return view;
	}
}
