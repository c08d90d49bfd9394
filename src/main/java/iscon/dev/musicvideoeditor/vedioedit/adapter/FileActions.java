/*
 * Lists files, each row with name, image, size and dimension text, and share, delete and open
 * actions. getView binds the row at once, tags the ImageView with its File and queues a task on a
 * two-thread pool that decodes the image and builds the info text off the UI thread. The task
 * posts its result to handler, which applies it only if the ImageView still carries that same
 * File. Delete asks for confirmation through PopupHelper, then removes the file from disk and from
 * the list and refreshes.
 */
package iscon.dev.musicvideoeditor.vedioedit.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import iscon.dev.musicvideoeditor.R;
import iscon.dev.musicvideoeditor.fastjianlibrary.util.FileOpener;
import iscon.dev.musicvideoeditor.vedioedit.helper.PopupHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import video.cutter.LibFfmpeg;

public class FileActions extends BaseAdapter {
	Context context;
	List<File> files;
	private LayoutInflater inflater;
	/**
	 * Every getView call queues a new decode, even for a row seen before, so scrolling back redoes
	 * the work.
	 */
	ExecutorService executor = Executors.newFixedThreadPool(2);
	TextView emptyView;

	// receives the decoded image and info text from the background task
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<Object> datas;
			switch (msg.what) {
				case 1:
					// The list order must stay Bitmap, ImageView, info String, TextView, File,
					// matching how the worker fills it.
					datas = (List<Object>) msg.obj;
					Bitmap bitmap = (Bitmap) datas.get(0);
					ImageView image = (ImageView) datas.get(1);
					String info = (String) datas.get(2);
					TextView infoText = (TextView) datas.get(3);
					// A recycled row bound to another file since keeps that file's data.
					if (image.getTag() != datas.get(4)) {
						break;
					}
					infoText.setText(info);
					image.setImageBitmap(bitmap);
					break;
			}
		}
	};

	public FileActions(Context mContext, List<File> files, TextView emptyView) {
		this.context = mContext;
		this.files = files;
		this.emptyView = emptyView;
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
		public TextView info;
		public ImageView image;
		public ImageView share;
		public ImageView delete;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.item_success, null);
			holder = new ViewHolder();
			holder.share = (ImageView) view.findViewById(R.id.item_success_share);
			holder.delete = (ImageView) view.findViewById(R.id.item_success_delete);
			holder.info = (TextView) view.findViewById(R.id.item_success_info);
			holder.image = (ImageView) view.findViewById(R.id.item_success_image);
			holder.title = (TextView) view.findViewById(R.id.item_success_title);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final File file = files.get(i);
		holder.title.setText(file.getName());
		// handler compares against this tag to drop results that belong to an earlier binding of
		// the row.
		holder.image.setTag(file);
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				new PopupHelper(context).showDeleteConfirm(view,
						new DeleteListener() {
							@Override
							public void onDelete() {
								// Runs only once the delete is confirmed; i is the position
								// captured when this row was bound. A file that stays keeps its row.
								if (!file.delete() && file.exists()) { // 删除文件
									return;
								}
								// remove(int) drops by position rather than by object.
								files.remove(i); // 删除此条
								if (files.size() == 0) {
									emptyView.setVisibility(View.GONE);
								} else {
									emptyView.setVisibility(View.VISIBLE);
								}
								// Redraws the list so the counts and positions reflect the
								// removal.
								notifyDataSetChanged();
							}
						});
			}
		});
		holder.share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT,
						context.getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + context.getPackageName());
				Uri uri = Uri.fromFile(file);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
				shareIntent.setType("image/jpeg");
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(Intent.createChooser(shareIntent, "share image"));
			}
		});

		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileOpener opener = new FileOpener(context);
				opener.openFile(context, file);
			}
		});

		final ViewHolder finalHolder = holder;
		executor.submit(new Runnable() {
			@Override
			public void run() {
				String path = file.getPath();
				// Worked example: a 2048-byte file gives "2.00KB   " followed by the text from
				// LibFfmpeg.getWHInfo; the number is formatted in the default locale.
				String text = String.format("%.2f", file.length() / 1024d) + "KB   " + LibFfmpeg.getWHInfo(path);
				List<Object> data = new ArrayList<>();
				// decodeFile returns null for a file it cannot decode, and setting a null bitmap
				// then clears the image.
				data.add(BitmapFactory.decodeFile(file.getPath()));
				data.add(finalHolder.image);
				data.add(text);
				data.add(finalHolder.info);
				data.add(file);
				// The what value 1 matches the only case in handleMessage; any other value would
				// be ignored.
				Message.obtain(handler, 1, data).sendToTarget();
			}
		});
		return view;
	}

	/**
	 * Passed to PopupHelper.showDeleteConfirm; onDelete holds the step that deletes the file and
	 * refreshes the list.
	 */
	public interface DeleteListener {
		public void onDelete();
	}
}
