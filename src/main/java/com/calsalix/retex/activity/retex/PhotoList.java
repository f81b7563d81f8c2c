/*
 * Shows a grid of recent JPG and PNG photos from three camera folders and the app's own photo
 * folder, and returns the paths of the ones the user ticks. onCreate scans each folder with a
 * FilenameFilter whose accept callback adds one map per accepted file to photos; the list is then
 * sorted oldest first and cut to the newest 50. A background thread builds thumbnails into bis in
 * the same order and messages the handler after each one, so the adapter refreshes on the UI
 * thread. Tapping a thumbnail toggles its "up" flag, and it can only be ticked when the photo's
 * coordinates lie within 1 of the customer's stored coordinates. Submit returns the ticked paths
 * unless there are more than 10 minus the "photolegth" extra.
 */
package com.calsalix.retex.activity.retex;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.PhotoInformation;
import com.calsalix.sfa.common.YZMBroad;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class PhotoList extends BaseActivity {
    private LinearLayout back;
    private LinearLayout sumbit;
    private GridView photolist;

    /**
     * Each map holds path, name, xx, yy, time, "up" (1 when ticked, 0 otherwise) and "local" ("Y"
     * for files from the app's own folder).
     */
    private List<HashMap<String, Object>> photos;
    private HashMap<String, Object> photo;
    private ArrayList<String> photoPaths;
    private mySimpleAdapter sap;

    private double customer_xx, customer_yy;

    private YZMBroad mReceiver = null;
    private IntentFilter mIntentFilter = null;
    /**
     * Thumbnails at the same indexes as photos. The worker thread fills it, so while loading it
     * can be shorter than photos.
     */
    private ArrayList<Bitmap> bis;
    /**
     * Created on the UI thread, so each message from the worker thread refreshes the grid there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            sap.notifyDataSetChanged();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photolist);
        photolist = (GridView) findViewById(R.id.photolist);
        back = (LinearLayout) findViewById(R.id.back);
        sumbit = (LinearLayout) findViewById(R.id.submit);

        // Number of photos the caller already has; submit allows at most 10 minus this, e.g. 7
        // leaves room for 3.
        int length = getIntent().getIntExtra("photolegth", 0);

        // If either stored value is missing or unparsable, both coordinates become 0.
        try {
            customer_xx = Double.parseDouble(DataSource.getValue(this,"CUSTXX",DataSource.CUSTXX_VALUE));
            customer_yy = Double.parseDouble(DataSource.getValue(this,"CUSTYY",DataSource.CUSTYY_VALUE));
        } catch (Exception e) {
            customer_xx = 0D ;
            customer_yy = 0D ;
        }

        photos = new ArrayList<HashMap<String, Object>>();
        photo = new HashMap<String, Object>();
        bis = new ArrayList<Bitmap>();

        photoPaths = new ArrayList<String>();

        // Index 3 is the app's own folder. The filter checks m == 3 to mark its files "local" and
        // to delete its old files.
        photoPaths.add("/sdcard/DCIM/Camera");
        photoPaths.add("/data/sdcard/DCIM/Camera");
        photoPaths.add("/mnt/sdcard2/DCIM/Camera");
        photoPaths.add(PhotoInformation.getPath(this));

        for (int i = 0; i < photoPaths.size(); i++) {
            final int m = i;
            // The array listFiles returns is ignored, because the filter does its work by adding
            // to photos. m copies i because the anonymous class needs a final value.
            new File(photoPaths.get(m).toString())
                    .listFiles(new FilenameFilter() {

                        @Override
                        public boolean accept(File arg0, String arg1) {
                            boolean result = true;
                            // files older than three days are skipped; in the app's own folder they are deleted
                            if (System.currentTimeMillis()
                                    - new File(arg0.getPath() + "/" + arg1)
                                    .lastModified() > 259200000) {
                                if (m == 3) {
                                    new File(arg0.getPath() + "/" + arg1)
                                            .delete();
                                }
                                result = false;
                            } else {
                                if (!(arg1.toLowerCase().endsWith(".jpg"))
                                        && !(arg1.toLowerCase().endsWith(".png"))) {
                                    result = false;
                                } else {
                                    // getPhotoPosition returns a pair whose [0] and [1] become the
                                    // map's xx and yy.
                                    double[] position = PhotoInformation
                                            .getPhotoPosition(arg0.getPath(),
                                                    arg1);
                                    photo = new HashMap<String, Object>();
                                    photo.put("path", arg0.getPath());
                                    photo.put("name", arg1);
                                    photo.put("xx", position[0]);
                                    photo.put("yy", position[1]);
                                    photo.put("up", 0);
                                    photo.put("time", new File(arg0.getPath() + "/"
                                            + arg1).lastModified());
                                    if (m == 3) {
                                        photo.put("local", "Y");
                                    } else {
                                        photo.put("local", "N");
                                    }
                                    photos.add(photo);
                                }
                            }
                            return result;
                        }
                    });
        }
        // FileComparator orders by modification time ascending, so the newest photos are at the
        // end. With 80 photos, subList keeps indexes 30 to 79.
        Collections.sort(photos, new FileComparator());
        if (photos.size() > 50) {
            photos = photos.subList(photos.size() - 50, photos.size());
        }
        sap = new mySimpleAdapter(this, photos,bis);
        photolist.setAdapter(sap);

        // Photos from the app's own folder are decoded at full size and the others at quarter
        // size; both are cut to 120x120.
        new Thread() {
            public void run() {
                for (int i = 0; i < photos.size(); i++) {
                    if (photos.get(i).get("local").equals("Y")) {
                        bis.add(getbit2(photos.get(i).get("path") + "/"
                                + photos.get(i).get("name")));
                    } else {
                        bis.add(getbit(photos.get(i).get("path") + "/"
                                + photos.get(i).get("name")));
                    }
                    handler.sendEmptyMessage(0);
                }
            };
        }.start();

        sumbit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled against repeat taps and enabled again only when the limit check fails.
                v.setClickable(false);
                Intent intent = new Intent();
                ArrayList<String> files = new ArrayList<String>();
                double[] position = null;
                for (int i = 0; i < photos.size(); i++) {
                    if (photos.get(i).get("up").toString().equals("1")) {
                        files.add(photos.get(i).get("path") + "/"
                                + photos.get(i).get("name"));
                        // position ends as that of the last ticked photo in list order, and stays
                        // null when nothing is ticked.
                        position = PhotoInformation.getPhotoPosition(photos
                                .get(i).get("path").toString(), photos.get(i)
                                .get("name").toString());
                    }
                }
                // For example, with length 8 and three ticked photos, 3 > 2 and the selection is
                // rejected.
                if (files.size() > 10-length) {
                    files.clear();
                    v.setClickable(true);
                    Toast.makeText(PhotoList.this, "照片最多为10张", Toast.LENGTH_SHORT).show();
                } else {
                    intent.putExtra("files", files);
                    // photo_valid is "1" with the last ticked photo's coordinates, or "3" with 0
                    // coordinates when none are ticked.
                    if (position != null) {
                        intent.putExtra("xx", position[0]);
                        intent.putExtra("yy", position[1]);
                        intent.putExtra("photo_valid", "1");
                    } else {
                        intent.putExtra("xx", 0);
                        intent.putExtra("yy", 0);
                        intent.putExtra("photo_valid", "3");
                    }
                    // The caller has to match result code 111 to read the "files" list.
                    setResult(111, intent);
                    finish();
                }
            }
        });

        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }

    /**
     * Decodes at one quarter of each dimension, then ThumbnailUtils scales and center-crops the
     * result to 120x120.
     */
    private Bitmap getbit(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        Bitmap img = BitmapFactory.decodeFile(path, options);
        BitmapDrawable drawable = new BitmapDrawable(img);
        return ThumbnailUtils.extractThumbnail(drawable.getBitmap(), 120, 120);
    }

    /**
     * Same thumbnail as getbit, but from a full-resolution decode.
     */
    private Bitmap getbit2(String path) {
        Bitmap img = BitmapFactory.decodeFile(path);
        BitmapDrawable drawable = new BitmapDrawable(img);
        return ThumbnailUtils.extractThumbnail(drawable.getBitmap(), 120, 120);
    }

    private class mySimpleAdapter extends BaseAdapter {
        private Context context;
        private List<HashMap<String, Object>> photos;
        private ArrayList<Bitmap> bis;

        public mySimpleAdapter(Context context,
                               List<HashMap<String, Object>> photos,ArrayList<Bitmap> bis) {
            this.context = context;
            this.photos = photos;
            this.bis = bis;
        }

        public int getItemViewType(int position) {
            return 0;
        }

        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = (RelativeLayout) LayoutInflater.from(context)
                        .inflate(R.layout.photolistadapter, null);
                holder = new ViewHolder(convertView);
                holder.position = position;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.position = position;
            }
            // Before the worker thread reaches this index, bis.get throws, and the catch shows a
            // placeholder drawable until a later refresh.
            try {
                holder.itemImage.setImageBitmap(bis.get(holder.position));
            } catch (Exception e) {
                holder.itemImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.amap_search_bus));
            }
            // The tick mark is hidden when "up" is "0" and shown otherwise.
            holder.itemCheck.setVisibility(photos.get(holder.position).get("up")
                    .toString().equals("0") ? View.GONE : View.VISIBLE);

            return convertView;
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int arg0) {
            return photos.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        private class ViewHolder {
            int position;
            ImageView itemImage;
            TextView itemCheck;

            public ViewHolder(View v) {
                itemImage = (ImageView) v.findViewById(R.id.itemimage);
                itemCheck = (TextView) v.findViewById(R.id.itemchoose);
                itemImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A visible tick means the photo is selected, so the tap unselects it.
                        // Otherwise the photo's location is checked before selecting it.
                        if (itemCheck.getVisibility() == View.VISIBLE) {
                            photos.get(position).put("up", 0);
                            itemCheck.setVisibility(View.GONE);
                            sap.notifyDataSetChanged();
                        } else {
                            double xx = Double.parseDouble(photos.get(position)
                                    .get("xx")
                                    + "");
                            double yy = Double.parseDouble(photos.get(position)
                                    .get("yy")
                                    + "");
                            // Customer and photo values are passed interleaved as x, x, y, y. The
                            // result is compared with 1, and the toast shows it cut to an int,
                            // e.g. 2.7 shows as 2.
                            double km = Common.getDistatce(customer_xx, xx,
                                    customer_yy, yy);
                            int distance = (int) km;
                            // A photo with either coordinate equal to 0 counts as having no
                            // location and cannot be ticked.
                            if (xx != 0 && yy != 0) {
                                if (km <= 1) {
                                    photos.get(position).put("up", 1);
                                    sap.notifyDataSetChanged();
                                    itemCheck.setVisibility(View.VISIBLE);
                                } else {
                                    Common.toast(context, "无效照片,此图片离门店"
                                            + distance + "公里,超出1公里");
                                }
                            } else {
                                Common.toast(context, "此图片无坐标信息");
                            }
                        }
                    }
                });
            }
        }
    }

    private class FileComparator implements Comparator<HashMap<String, Object>> {
        public int compare(HashMap<String, Object> file1,
                           HashMap<String, Object> file2) {
            // Parses both "time" values as doubles and returns 1, 0 or -1, which sorts in
            // ascending time order.
            return Double.parseDouble(file1.get("time") + "") > Double
                    .parseDouble(file2.get("time") + "") ? 1 : Double
                    .parseDouble(file1.get("time") + "") == Double
                    .parseDouble(file2.get("time") + "") ? 0 : -1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
