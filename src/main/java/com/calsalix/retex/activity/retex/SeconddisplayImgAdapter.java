/*
 * Shows the photos of one display, backed by the static string SecondDispalyMain.photo_name. That
 * string is a '$'-separated list of cache file names shared with that activity. The bits list runs
 * parallel to those names and caches decoded bitmaps; null means the photo is not decoded yet. The
 * constructor drops names whose files are missing, getView decodes photos lazily, and each row's
 * delete button removes the photo from both the string and the list.
 */
package com.calsalix.retex.activity.retex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;

import java.io.File;
import java.util.ArrayList;

public class SeconddisplayImgAdapter extends BaseAdapter {

	private Context context;
	private boolean isDeling;
	private ArrayList<Bitmap> bits;

	/**
	 * Example: with "a$b$c" and b missing, the string is wrapped as "$a$b$c$", "$b$" is replaced
	 * with "$" to give "$a$c$", and the outer '$' are trimmed to leave "a$c". One null goes into
	 * bits for each name that is kept, so bits.size() matches getCount().
	 */
	public SeconddisplayImgAdapter(Context context, String photo_name) {
		super();
		this.context = context;
		SecondDispalyMain.photo_name = photo_name;
		isDeling = false;
		bits = new ArrayList<Bitmap>();
		String[] ss = SecondDispalyMain.photo_name.split("\\$");
		for (String s : ss) {
			File f = new File(Common.getCacheDir(context) + "/" + s);
			if (f.exists()) {
				bits.add(null);
			} else {
				SecondDispalyMain.photo_name = ("$" + SecondDispalyMain.photo_name + "$").replace("$" + s + "$", "$").replaceAll("^\\$+|\\$+$", "");
			}
		}
	}

	@Override
	public int getCount() {
		// "".split returns one empty element, so the empty string is checked first and gives 0
		// rows.
		return SecondDispalyMain.photo_name.equals("") ? 0 : SecondDispalyMain.photo_name.split("\\$").length;
	}

	@Override
	public String getItem(int position) {
		return SecondDispalyMain.photo_name.split("\\$")[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Decodes on the calling UI thread, in two passes, with a sample size from
     * Common.computeSampleSize. The result is stored at bits[position].
     */
    private void getbit(String paths, final int position) {
		Bitmap bit = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(paths, options);
		options.inSampleSize = Common.computeSampleSize(options, -1, 14400);
		options.inJustDecodeBounds = false;
		try {
			bit = BitmapFactory.decodeFile(paths, options);
		} catch (OutOfMemoryError err) {
			bit = null;
	    }
		
		bits.set(position, bit);
		// The list is refreshed only after a successful decode. After a failed decode, a refresh
		// would call getView, which would try the decode again.
		if (bit != null) {
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated each time, and the row's position is kept in the holder for the
		// delete handler.
		convertView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.seconddisplayimgadapter, null);
		ViewHolder vh = new ViewHolder(convertView);
		vh.position = position;
		convertView.setTag(vh);

		if (bits.get(position) != null) {
			vh.show.setImageBitmap(bits.get(vh.position));
		}else{
			File f = new File(Common.getCacheDir(context) + "/" + getItem(vh.position));
			if(f.exists()){
				getbit(Common.getCacheDir(context) + "/" + getItem(vh.position), vh.position);
			}else{
				// A placeholder icon is shown when the cached file no longer exists.
				vh.show.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_quit_guidance);
			}
		}

		return convertView;
	}

	private class ViewHolder {
		int position;
		ImageView show;
		Button del;

		public ViewHolder(View v) {
			show = (ImageView) v.findViewById(R.id.seconddisplayimgadapter_show);
			del = (Button) v.findViewById(R.id.seconddisplayimgadapter_del);
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The whole handler runs on the UI thread, so the flag is set and cleared
					// within a single click.
					if (!isDeling) {
						isDeling = true;

						// The bitmap entry is removed first so bits stays parallel to the names.
						// getItem below still reads the name from the unchanged string.
						bits.remove(position);

						// Removes the name, collapses the "$$" left behind, and trims '$' at both
						// ends. For example, "a$b$c" without b becomes "a$$c" and then "a$c";
						// "a$b" without a becomes "$b" and then "b".
						SecondDispalyMain.photo_name = SecondDispalyMain.photo_name.replace(getItem(position), "");
						SecondDispalyMain.photo_name = SecondDispalyMain.photo_name.replaceAll("\\$\\$", "\\$");
						while (SecondDispalyMain.photo_name.endsWith("$")) {
							SecondDispalyMain.photo_name = SecondDispalyMain.photo_name.substring(0,
									SecondDispalyMain.photo_name.length() - 1);
						}
						while (SecondDispalyMain.photo_name.startsWith("$")) {
							SecondDispalyMain.photo_name = SecondDispalyMain.photo_name.substring(1);
						}

						notifyDataSetChanged();

						isDeling = false;
					} else {
						Toast.makeText(context, "正在删除中...", 100).show();
					}
				}
			});
		}
	}

}
