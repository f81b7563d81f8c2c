/*
 * First step of picking images: groups the device's images by folder and lists each folder with
 * its name, image count and a thumbnail of its first image. Folders come from the media store,
 * newest images first, with a fallback walk of external storage when that yields nothing; the
 * result is sorted by folder name. Tapping a folder opens ImgsActivity2 with the folder and the
 * caller's "count"; when it returns RESULT_OK with data, that same result Intent is passed back to
 * this screen's caller and this screen closes. Thumbnails are decoded at reduced size and cached
 * per path.
 */
package com.calsalix.sfa.activity.tuangou.chooesimage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明：相册选图第一步，列出手机中有图片的文件夹；点一个文件夹进入ImgsActivity2勾选图片，
 * 勾选完成后把"checkedlist"原样返回给打开本界面的团购界面
 */
public class ImgFileListActivity extends Activity implements OnItemClickListener {

	/**
	 * Request code for the ImgsActivity2 step checked in onActivityResult.
	 */
	private static final int REQUEST_IMGS = 1;

	ListView listView;
	List<FileTraversal> locallist;
	/**
	 * The caller's "count" extra, forwarded unchanged to ImgsActivity2; defaults to 0.
	 */
	private int count;
	/**
	 * Caches by image path, including null results, so a failed decode is not retried on each
	 * scroll.
	 */
	private Map<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(1);
		setContentView(R.layout.tuan_imgfilelist);
		count = getIntent().getIntExtra("count", 0);

		View back = findViewById(R.id.title_back);
		// The back control is optional in the layout, so it is only wired when present.
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImgFileListActivity.this.finish();
				}
			});
		}

		listView = (ListView) findViewById(R.id.listView1);
		locallist = localImgFileList();
		// An empty result still gets an adapter, showing an empty list after the toast.
		if (locallist.size() == 0) {
			Common.toast(this, "手机中没有找到图片");
		}
		listView.setAdapter(new ImgFileListAdapter());
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ImgsActivity2.class);
		Bundle bundle = new Bundle();
		// The chosen folder travels as a Parcelable under "data".
		bundle.putParcelable("data", locallist.get(position));
		intent.putExtras(bundle);
		intent.putExtra("count", count);
		startActivityForResult(intent, REQUEST_IMGS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ImgsActivity2点“完成”：把勾选的图片交回团购界面；点返回则留在文件夹列表
		if (requestCode == REQUEST_IMGS && resultCode == RESULT_OK && data != null) {
			// The result Intent is forwarded unchanged, so the caller reads the same extras
			// ImgsActivity2 set.
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/** 按文件夹归类手机里的图片：先查媒体库，媒体库没有时遍历存储卡 */
	private List<FileTraversal> localImgFileList() {
		// Keyed by absolute folder path, so two folders with the same name in different places
		// stay separate.
		Map<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		Cursor cursor = null;
		try {
			// Sorted newest first, so each folder's paths start with its newest image, which
			// becomes the thumbnail.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " desc");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file no longer exists on disk are skipped.
				if (path != null && new File(path).isFile()) {
					addImage(folders, new File(path));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The disk walk runs only when the media store produced no images, including when the
		// query threw.
		if (folders.isEmpty()) {
			scanDir(folders, Environment.getExternalStorageDirectory(), 0);
		}
		List<FileTraversal> list = new ArrayList<FileTraversal>(folders.values());
		// Final order is alphabetical by folder name ignoring case, whatever order folders were
		// found in.
		Collections.sort(list, new Comparator<FileTraversal>() {
			@Override
			public int compare(FileTraversal a, FileTraversal b) {
				return a.filename.compareToIgnoreCase(b.filename);
			}
		});
		return list;
	}

	private void scanDir(Map<String, FileTraversal> folders, File dir, int depth) {
		// The root is depth 0, so at most six directory levels are walked.
		if (dir == null || depth > 5) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Compares the sign of the long difference rather than casting it to int, which
				// could overflow; newer files sort first.
				long d = b.lastModified() - a.lastModified();
				return d > 0 ? 1 : (d < 0 ? -1 : 0);
			}
		});
		for (File f : files) {
			// Hidden entries are skipped everywhere, and the top-level Android directory only at
			// the root.
			if (f.getName().startsWith(".") || (depth == 0 && f.getName().equals("Android"))) {
				continue;
			}
			if (f.isDirectory()) {
				scanDir(folders, f, depth + 1);
			} else if (isImage(f.getName())) {
				addImage(folders, f);
			}
		}
	}

	private static boolean isImage(String name) {
		// Extension match ignores case, so IMG.JPG counts.
		String n = name.toLowerCase();
		return n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".bmp")
				|| n.endsWith(".gif") || n.endsWith(".webp");
	}

	private static void addImage(Map<String, FileTraversal> folders, File img) {
		File dir = img.getParentFile();
		// An image without a parent directory is grouped under "/".
		String key = dir == null ? "/" : dir.getAbsolutePath();
		FileTraversal ft = folders.get(key);
		if (ft == null) {
			ft = new FileTraversal();
			ft.filename = dir == null ? "/" : dir.getName();
			folders.put(key, ft);
		}
		ft.filecontent.add(img.getAbsolutePath());
	}

	/** 文件夹第一张图片的缩略图（约100像素） */
	private Bitmap getThumbnail(String path) {
		if (thumbnails.containsKey(path)) {
			return thumbnails.get(path);
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least 100 px; for 4000x3000 the
		// sample ends at 16, about 250x187, since the next step would give 93 px height.
		while (opts.outWidth / (sample * 2) >= 100 && opts.outHeight / (sample * 2) >= 100) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		thumbnails.put(path, bm);
		return bm;
	}

	class ImgFileListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return locallist.size();
		}

		@Override
		public Object getItem(int position) {
			return locallist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ImgFileListActivity.this).inflate(R.layout.tuan_imgfileadapter, null);
			}
			FileTraversal ft = locallist.get(position);
			((TextView) convertView.findViewById(R.id.filename_textview)).setText(ft.filename);
			((TextView) convertView.findViewById(R.id.filecount_textview)).setText(ft.filecontent.size() + "张");
			ImageView iv = (ImageView) convertView.findViewById(R.id.filephoto_imgview);
			// A folder with no paths gets no thumbnail.
			Bitmap bm = ft.filecontent.size() > 0 ? getThumbnail(ft.filecontent.get(0)) : null;
			if (bm != null) {
				iv.setImageBitmap(bm);
			} else {
				// Clears the image a recycled row may still show from another folder.
				iv.setImageDrawable(null);
			}
			return convertView;
		}
	}
}
