/*
 * Adapts a map of CollectItem3 answers, keyed by the row index as a string, to a list whose rows
 * all inflate one layout but show one of eight input kinds, chosen by each item's dc_detail_type.
 * getView picks the kind and attaches a matching ViewHolder that owns the listeners. It then fills
 * the row from the item. User edits write straight into the CollectItem3 and set its history to
 * "N", while the shared binding flag keeps getView's own fills from doing so. Photo buttons start
 * PhotoAct for a result with the row position as request code, plus 500 for the per-item feedback
 * photo. A per-row flag array tracks downloads of each item's remote image into the cache
 * directory, which setImg starts on background threads and draws when done.
 */
package com.calsalix.retex.activity.retex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.PhotoAct;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;
import java.util.HashMap;

public class CollectStyleMainShowAdapter3 extends BaseAdapter {

	private Activity activity;
	private DatabaseHelper db;
	private LayoutInflater inflater;
	/**
	 * Rows are stored under the keys "0", "1", and so on, as CollectItem3 values, and getCount
	 * treats five of the map's entries as not being rows. The reference passed in is kept, not
	 * copied, so every setter call made by the listeners below is visible to the caller.
	 */
	private HashMap<String, Object> childData;
	/**
	 * One status per row, indexed like the rows. setImg also treats "error" as retryable and
	 * stores whatever Common.downloadFileById returns. "4" and "error" let a download start, "3"
	 * counts against the limit of five, and only "1" makes the image show or open.
	 */
	private String flag[];// 0 无图片 1已下载 3正在下载中 4等待下载
	/**
	 * Handler from the caller; the editor-action listeners send it the row position as the message
	 * what, for rows after the third. It is not the local handler created in setImg.
	 */
	private Handler handler;

	public CollectStyleMainShowAdapter3(Activity activity,
			HashMap<String, Object> childData, Handler handler,
			String collect_kind) {
		super();
		this.activity = activity;
		this.childData = childData;
		inflater = LayoutInflater.from(this.activity);
		this.handler = handler;
		this.collect_kind = collect_kind;
		// Sized from the same size minus five as getCount, so the map must already hold every row
		// when the adapter is built. Rows without a mongo id get "0" and never download; the rest
		// start waiting with "4".
		flag = new String[childData.size() - 5];
		for (int i = 0; i < childData.size() - 5; i++) {
			flag[i] = ((CollectItem3) childData.get(i + "")).getMongo_id()
					.equals("") ? "0" : "4";
		}
	}

	/**
	 * Five entries of the map are not rows: a map of 12 entries gives 7 rows, at keys "0" to "6".
	 */
	public int getCount() {
		return this.childData.size() - 5;
	}

	/**
	 * Looks the row up by its decimal string key; a missing key gives null, and the callers'
	 * getter calls would then throw.
	 */
	public CollectItem3 getItem(int position) {
		return ((CollectItem3) (this.childData.get(position + "")));
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Counts rows whose flag is "3", that is downloads in flight; setImg compares this with five
	 * before starting another.
	 */
	private int getDownNum() {
		int i = 0;
		for (String temp : flag) {
			if (temp.equals("3"))
				i++;
		}
		return i;
	}

	/**
	 * Set by the editor-action listeners to the row after the one where the action fired.
	 */
	private int index = -1;
	/**
	 * True only while getView sets a widget from stored data, so checkbox and text listeners can
	 * tell that change from a user edit and leave history alone.
	 */
	private boolean binding = false;
	/**
	 * Survey kind taken from the constructor; it picks the hint text for the numeric rows and
	 * whether the SOS or SOF caps apply to typed values.
	 */
	private String collect_kind = "";

	/**
	 * Decodes an image file in two passes. The first reads only the bounds into opts.
	 * Common.computeSampleSize, given -1 and 200 * 200, then sets the downscale factor, and the
	 * second pass decodes the real bitmap. It returns null when the file can't be decoded or
	 * decoding runs out of memory, and setImageBitmap(null) then just clears the view.
	 */
	private Bitmap getbit2(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = Common.computeSampleSize(opts, -1, 200 * 200);
		opts.inJustDecodeBounds = false;
		Bitmap image_bitmap = null;

		try {
			image_bitmap = BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {

		}
		return image_bitmap;
	}

	/**
	 * dc_detail_type is stored as "1" to "8" and mapped to view types 0 to 7, which must stay
	 * below getViewTypeCount. For example "3" gives view type 2, the two-decimal text row. A
	 * non-numeric value makes parseInt throw NumberFormatException.
	 */
	public int getItemViewType(int position) {
		return (Integer.parseInt(getItem(position).getDc_detail_type()) - 1);
	}

	@Override
	public int getViewTypeCount() {
		return 8;
	}

	/**
	 * Builds each row in three steps. It picks the view type, then either inflates a fresh row
	 * with a new holder or takes the holder from a recycled row, and finally fills that holder's
	 * widgets from the item. The holder's position is rewritten on every bind, because its
	 * listeners read that field at click time to find which item to change.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		ViewHolder4 holder4 = null;
		ViewHolder5 holder5 = null;
		ViewHolder6 holder6 = null;
		ViewHolder7 holder7 = null;
		ViewHolder8 holder8 = null;
		int type = getItemViewType(position);

		// Every type inflates the same layout; each holder constructor makes the widget for its
		// kind visible and wires its listeners once, so a recycled row keeps them.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = inflater.inflate(R.layout.collectstyleshow2,
						parent, false);
				holder1 = new ViewHolder1(convertView);
				holder1.position = position;
				convertView.setTag(holder1);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.collectstyleshow2,
						parent, false);
				holder2 = new ViewHolder2(convertView);
				holder2.position = position;
				convertView.setTag(holder2);
				break;
			case 2:
				convertView = inflater.inflate(R.layout.collectstyleshow2,
						parent, false);
				holder3 = new ViewHolder3(convertView);
				holder3.position = position;
				convertView.setTag(holder3);
				break;
			case 3:
				convertView = inflater.inflate(R.layout.collectstyleshow2,
						parent, false);
				holder4 = new ViewHolder4(convertView);
				holder4.position = position;
				convertView.setTag(holder4);
				break;
			case 4:
				convertView = inflater.inflate(R.layout.collectstyleshow2,
						parent, false);
				holder5 = new ViewHolder5(convertView);
				holder5.position = position;
				// Loads this item's option list from DisplayCollectDetail by its detail id and
				// splits it on '$', so option i is items[i] and stored answers are these indices.
				// The first row of the result is used, so the query must return at least one row
				// for the id.
				db = new DatabaseHelper(activity, 0);
				holder5.items = db
						.query_array("select dc_detail_option from DisplayCollectDetail where dc_detail_id="
								+ DatabaseUtils.sqlEscapeString(String.valueOf(getItem(
										holder5.position).getDc_detail_id())))[0]
						.split("\\$");
				db.close();
				convertView.setTag(holder5);
				break;
			case 5:
				convertView = inflater.inflate(R.layout.collectstyleshow2,
						parent, false);
				holder6 = new ViewHolder6(convertView);
				holder6.position = position;
				db = new DatabaseHelper(activity, 0);
				holder6.items = db
						.query_array("select dc_detail_option from DisplayCollectDetail where dc_detail_id="
								+ DatabaseUtils.sqlEscapeString(String.valueOf(getItem(
										holder6.position).getDc_detail_id())))[0]
						.split("\\$");
				db.close();
				convertView.setTag(holder6);
				break;
			case 6:
				convertView = inflater.inflate(R.layout.collectstyleshow2,
						parent, false);
				holder7 = new ViewHolder7(convertView);
				holder7.position = position;
				convertView.setTag(holder7);
				break;
			case 7:
				convertView = inflater.inflate(R.layout.collectstyleshow2,
						parent, false);
				holder8 = new ViewHolder8(convertView);
				holder8.position = position;
				convertView.setTag(holder8);
				break;
			}
		} else {
			// ListView hands back only a recycled view of the same view type, so the tag is the
			// holder class that was created for this type.
			switch (type) {
			case 0:
				holder1 = (ViewHolder1) convertView.getTag();
				holder1.position = position;
				break;
			case 1:
				holder2 = (ViewHolder2) convertView.getTag();
				holder2.position = position;
				break;
			case 2:
				holder3 = (ViewHolder3) convertView.getTag();
				holder3.position = position;
				break;
			case 3:
				holder4 = (ViewHolder4) convertView.getTag();
				holder4.position = position;
				break;
			case 4:
				holder5 = (ViewHolder5) convertView.getTag();
				holder5.position = position;
				// Options are reloaded on reuse because the recycled row may now show a different
				// item with its own option list.
				db = new DatabaseHelper(activity, 0);
				holder5.items = db
						.query_array("select dc_detail_option from DisplayCollectDetail where dc_detail_id="
								+ DatabaseUtils.sqlEscapeString(String.valueOf(getItem(
										holder5.position).getDc_detail_id())))[0]
						.split("\\$");
				db.close();
				break;
			case 5:
				holder6 = (ViewHolder6) convertView.getTag();
				holder6.position = position;
				db = new DatabaseHelper(activity, 0);
				holder6.items = db
						.query_array("select dc_detail_option from DisplayCollectDetail where dc_detail_id="
								+ DatabaseUtils.sqlEscapeString(String.valueOf(getItem(
										holder6.position).getDc_detail_id())))[0]
						.split("\\$");
				db.close();
				break;
			case 6:
				holder7 = (ViewHolder7) convertView.getTag();
				holder7.position = position;
				break;
			case 7:
				holder8 = (ViewHolder8) convertView.getTag();
				holder8.position = position;
				break;
			}
		}
		// Prefix for the status line: the required marker when required is "Y", then a
		// not-collected marker when there is no answer yet.
		String s = "";
		switch (type) {
		case 0:
			// Rows flagged for a feedback photo show that section. The thumbnail is the
			// cache-directory file named by pic_feedback, and it is cleared when the name is empty
			// or the file is gone, so a recycled row never keeps another item's picture.
			if (getItem(position).getPic_flag().equals("Y")) {
				holder1.pic_flag.setVisibility(View.VISIBLE);
				if (!getItem(position).getPic_feedback().equals("")) {
					File f = new File(Common.getCacheDir(activity) + "/"
							+ getItem(position).getPic_feedback());
					if (f.exists()) {
						holder1.pic_feedback_img.setImageBitmap(getbit2(f
								.toString()));
					} else {
						holder1.pic_feedback_img.setImageBitmap(null);
					}
				} else {
					holder1.pic_feedback_img.setImageBitmap(null);
				}
			} else {
				holder1.pic_flag.setVisibility(View.GONE);
			}
			if (!getItem(position).getContent_des().equals("")) {
				holder1.detail_content_des.setVisibility(View.VISIBLE);
				holder1.detail_content_des.setText("描述:"
						+ getItem(position).getContent_des());
			} else {
				holder1.detail_content_des.setVisibility(View.GONE);
			}
			// Titles are numbered from 1: position 0 shows "1." before the detail content.
			holder1.showtitle.setText((position + 1) + "."
					+ getItem(position).getDc_detail_content());
			// binding is raised around setChecked so the checkbox listener returns early instead
			// of writing Y or N and history "N" back for a value that came from the item itself.
			binding = true;
			holder1.cb.setChecked(getItem(position).getFeedback_content()
					.equals("Y") ? true : false);
			binding = false;
			// Status colour: red with the not-collected marker when there is no answer, gray while
			// the answer is still history "Y" (any user edit sets it to "N"), and blue otherwise.
			// A required empty answer reads the required marker followed by the not-collected
			// marker.
			if (getItem(position).getRequired().equals("Y"))
				s += "(必填)";
			if (getItem(position).getFeedback_content().equals("")) {
				holder1.showname.setTextColor(Color.RED);
				s += "未采集";
			} else if (getItem(position).getHistory().equals("Y")) {
				holder1.showname.setTextColor(Color.GRAY);
			} else {
				holder1.showname.setTextColor(Color.BLUE);
			}
			holder1.showname.setText(s
					+ getItem(position).getFeedback_content());
			// Shows or hides the item's remote image and may queue its download.
			setImg(holder1.mongo_img, position);
			break;
		case 1:
			if (getItem(position).getPic_flag().equals("Y")) {
				holder2.pic_flag.setVisibility(View.VISIBLE);
				if (!getItem(position).getPic_feedback().equals("")) {
					File f = new File(Common.getCacheDir(activity) + "/"
							+ getItem(position).getPic_feedback());
					if (f.exists()) {
						holder2.pic_feedback_img.setImageBitmap(getbit2(f
								.toString()));
					} else {
						holder2.pic_feedback_img.setImageBitmap(null);
					}
				} else {
					holder2.pic_feedback_img.setImageBitmap(null);
				}
			} else {
				holder2.pic_flag.setVisibility(View.GONE);
			}
			if (!getItem(position).getContent_des().equals("")) {
				holder2.detail_content_des.setVisibility(View.VISIBLE);
				holder2.detail_content_des.setText("描述:"
						+ getItem(position).getContent_des());
			} else {
				holder2.detail_content_des.setVisibility(View.GONE);
			}
			holder2.showtitle.setText((position + 1) + "."
					+ getItem(position).getDc_detail_content());
			// Setting the text fires the TextWatcher, which copies the same text back into the
			// item; with binding raised it does not reset history, so loaded answers stay gray.
			binding = true;
			holder2.et
					.setText(((CollectItem3) childData.get(position + ""))
							.getFeedback_content());
			binding = false;
			if (getItem(position).getRequired().equals("Y"))
				s += "(必填)";
			if (getItem(position).getFeedback_content().equals("")) {
				holder2.showname.setTextColor(Color.RED);
				s += "未采集";
			} else if (getItem(position).getHistory().equals("Y")) {
				holder2.showname.setTextColor(Color.GRAY);
			} else {
				holder2.showname.setTextColor(Color.BLUE);
			}
			holder2.showname.setText(s
					+ getItem(position).getFeedback_content());
			setImg(holder2.mongo_img, position);
			break;
		case 2:
			if (getItem(position).getPic_flag().equals("Y")) {
				holder3.pic_flag.setVisibility(View.VISIBLE);
				if (!getItem(position).getPic_feedback().equals("")) {
					File f = new File(Common.getCacheDir(activity) + "/"
							+ getItem(position).getPic_feedback());
					if (f.exists()) {
						holder3.pic_feedback_img.setImageBitmap(getbit2(f
								.toString()));
					} else {
						holder3.pic_feedback_img.setImageBitmap(null);
					}
				} else {
					holder3.pic_feedback_img.setImageBitmap(null);
				}
			} else {
				holder3.pic_flag.setVisibility(View.GONE);
			}
			if (!getItem(position).getContent_des().equals("")) {
				holder3.detail_content_des.setVisibility(View.VISIBLE);
				holder3.detail_content_des.setText("描述:"
						+ getItem(position).getContent_des());
			} else {
				holder3.detail_content_des.setVisibility(View.GONE);
			}
			holder3.showtitle.setText((position + 1) + "."
					+ getItem(position).getDc_detail_content());
			binding = true;
			holder3.et
					.setText(((CollectItem3) childData.get(position + ""))
							.getFeedback_content());
			binding = false;
			if (getItem(position).getRequired().equals("Y"))
				s += "(必填)";
			if (getItem(position).getFeedback_content().equals("")) {
				holder3.showname.setTextColor(Color.RED);
				s += "未采集";
			} else if (getItem(position).getHistory().equals("Y")) {
				holder3.showname.setTextColor(Color.GRAY);
			} else {
				holder3.showname.setTextColor(Color.BLUE);
			}
			holder3.showname.setText(s
					+ getItem(position).getFeedback_content());
			setImg(holder3.mongo_img, position);
			break;
		case 3:
			if (!getItem(position).getContent_des().equals("")) {
				holder4.detail_content_des.setVisibility(View.VISIBLE);
				holder4.detail_content_des.setText("描述:"
						+ getItem(position).getContent_des());
			} else {
				holder4.detail_content_des.setVisibility(View.GONE);
			}
			holder4.showtitle.setText((position + 1) + "."
					+ getItem(position).getDc_detail_content());
			if (getItem(position).getRequired().equals("Y"))
				s += "(必填)";
			if (getItem(position).getFeedback_content().equals("")) {
				holder4.showname.setTextColor(Color.RED);
				s += "未采集";
			} else if (getItem(position).getHistory().equals("Y")) {
				holder4.showname.setTextColor(Color.GRAY);
			} else {
				holder4.showname.setTextColor(Color.BLUE);
			}
			holder4.showname.setText(s
					+ getItem(position).getFeedback_content());
			// The photo strip is rebuilt from scratch on every bind, since a recycled row may
			// still hold another item's photos.
			holder4.showimg.removeAllViews();
			if (!getItem(position).getFeedback_content().equals("")) {
				// Answers of this kind are cache file names joined by '$'; "a.jpg$b.jpg" gives two
				// photos.
				String imgs[] = getItem(position).getFeedback_content().split(
						"\\$");
				if (imgs != null) {
					for (int i = 0; i < imgs.length; i++) {
						final String a = imgs[i];
						File f = new File(Common.getCacheDir(activity) + "/"
								+ a);
						// Names whose file is not in the cache directory get no row, but they stay
						// in the stored answer.
						if (f.exists()) {
							// Each photo gets a 120 px high row in which the thumbnail takes two
							// thirds of the width (weight 2) and the delete button one third
							// (weight 1).
							LinearLayout con = new LinearLayout(activity);
							con.setLayoutParams(new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, 120));
							ImageView img = new ImageView(activity);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
									0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
							lp.setMargins(1, 1, 1, 1);
							img.setLayoutParams(lp);
							img.setImageBitmap(getbit2(f.toString()));
							Button del = new Button(activity);
							LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
									0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
							del.setLayoutParams(lp2);
							del.setText("删除左边的图片");
							del.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									new AlertDialog.Builder(activity)
											.setTitle("是否删除这张照片!")
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													})
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// position here is getView's parameter, captured
															// when the row was bound. The chosen name is removed
															// and the separators repaired: in
															// "a.jpg$b.jpg$c.jpg", deleting b.jpg gives
															// "a.jpg$$c.jpg", then "a.jpg$c.jpg". Deleting a.jpg
															// gives "$b.jpg$c.jpg", which the loops trim to
															// "b.jpg$c.jpg".
															String temp = getItem(
																	position)
																	.getFeedback_content();
															temp = temp
																	.replace(
																			a,
																			"")
																	.replaceAll(
																			"\\$\\$",
																			"\\$");
															while (temp
																	.startsWith("$")) {
																temp = temp
																		.substring(1);
															}
															while (temp
																	.endsWith("$")) {
																temp = temp
																		.substring(
																				0,
																				temp.length() - 1);
															}
															// The item is marked as edited and written back
															// under its key, and notifyDataSetChanged redraws
															// the list so the strip and status show the new
															// answer.
															CollectItem3 c = getItem(position);
															c.setFeedback_content(temp);
															c.setHistory("N");
															// With no photos left, the item's Xx and Yy values
															// are cleared as well.
															if (temp.length() < 1) {
																c.setXx("");
																c.setYy("");
															}
															childData.put(
																	position
																			+ "",
																	c);
															notifyDataSetChanged();
														}
													}).create().show();
								}
							});
							con.addView(img);
							con.addView(del);
							holder4.showimg.addView(con);
						}
					}
				}
			}
			setImg(holder4.mongo_img, position);
			break;
		case 4:
			if (getItem(position).getPic_flag().equals("Y")) {
				holder5.pic_flag.setVisibility(View.VISIBLE);
				if (!getItem(position).getPic_feedback().equals("")) {
					File f = new File(Common.getCacheDir(activity) + "/"
							+ getItem(position).getPic_feedback());
					if (f.exists()) {
						holder5.pic_feedback_img.setImageBitmap(getbit2(f
								.toString()));
					} else {
						holder5.pic_feedback_img.setImageBitmap(null);
					}
				} else {
					holder5.pic_feedback_img.setImageBitmap(null);
				}
			} else {
				holder5.pic_flag.setVisibility(View.GONE);
			}
			if (!getItem(position).getContent_des().equals("")) {
				holder5.detail_content_des.setVisibility(View.VISIBLE);
				holder5.detail_content_des.setText("描述:"
						+ getItem(position).getContent_des());
			} else {
				holder5.detail_content_des.setVisibility(View.GONE);
			}
			holder5.showtitle.setText((position + 1) + "."
					+ getItem(position).getDc_detail_content());
			if (getItem(position).getRequired().equals("Y"))
				s += "(必填)";
			if (getItem(position).getFeedback_content().equals("")) {
				holder5.showname.setTextColor(Color.RED);
				s += "未采集";
			} else if (getItem(position).getHistory().equals("Y")) {
				holder5.showname.setTextColor(Color.GRAY);
			} else {
				holder5.showname.setTextColor(Color.BLUE);
			}
			// Turns the stored '$'-joined option indices into option texts, prepending each one,
			// so the text comes out in reverse order. With items A, B, C and answer "0$2", s2
			// becomes "A,", then "C,A,", and finally "C,A". Non-numeric parts and indices outside
			// items are skipped.
			String s2 = "";
			try {
				String ss[] = getItem(position).getFeedback_content().split(
						"\\$");
				for (String sss : ss) {
					try {
						if (!sss.equals("")) {
							if (Integer.parseInt(sss) > -1
									&& Integer.parseInt(sss) < holder5.items.length)
								s2 = holder5.items[Integer.parseInt(sss)] + ","
										+ s2;
						}
					} catch (NumberFormatException e) {
					}
				}
				if (s2.endsWith(",")) {
					s2 = s2.substring(0, s2.length() - 1);
				}
			} catch (Exception e) {
			}
			holder5.showname.setText(s + s2);
			setImg(holder5.mongo_img, position);
			break;
		case 5:
			if (getItem(position).getPic_flag().equals("Y")) {
				holder6.pic_flag.setVisibility(View.VISIBLE);
				if (!getItem(position).getPic_feedback().equals("")) {
					File f = new File(Common.getCacheDir(activity) + "/"
							+ getItem(position).getPic_feedback());
					if (f.exists()) {
						holder6.pic_feedback_img.setImageBitmap(getbit2(f
								.toString()));
					} else {
						holder6.pic_feedback_img.setImageBitmap(null);
					}
				} else {
					holder6.pic_feedback_img.setImageBitmap(null);
				}
			} else {
				holder6.pic_flag.setVisibility(View.GONE);
			}
			if (!getItem(position).getContent_des().equals("")) {
				holder6.detail_content_des.setVisibility(View.VISIBLE);
				holder6.detail_content_des.setText("描述:"
						+ getItem(position).getContent_des());
			} else {
				holder6.detail_content_des.setVisibility(View.GONE);
			}
			holder6.showtitle.setText((position + 1) + "."
					+ getItem(position).getDc_detail_content());
			if (getItem(position).getRequired().equals("Y"))
				s += "(必填)";
			if (getItem(position).getFeedback_content().equals("")) {
				holder6.showname.setTextColor(Color.RED);
				s += "未采集";
			} else if (getItem(position).getHistory().equals("Y")) {
				holder6.showname.setTextColor(Color.GRAY);
			} else {
				holder6.showname.setTextColor(Color.BLUE);
			}
			// A single-choice answer is one option index: "1" with items A, B, C shows B, while an
			// empty, non-numeric or out-of-range answer shows only the prefix.
			String ss = "";
			try {
				if ((Integer.parseInt(getItem(position).getFeedback_content()) > -1)
						&& (Integer.parseInt(getItem(position)
								.getFeedback_content()) < holder6.items.length))
					ss = holder6.items[Integer.parseInt(getItem(position)
							.getFeedback_content())];
			} catch (NumberFormatException e) {

			} catch (Exception e) {

			}
			holder6.showname.setText(s + ss);
			setImg(holder6.mongo_img, position);
			break;
		case 6:
			if (getItem(position).getPic_flag().equals("Y")) {
				holder7.pic_flag.setVisibility(View.VISIBLE);
				if (!getItem(position).getPic_feedback().equals("")) {
					File f = new File(Common.getCacheDir(activity) + "/"
							+ getItem(position).getPic_feedback());
					if (f.exists()) {
						holder7.pic_feedback_img.setImageBitmap(getbit2(f
								.toString()));
					} else {
						holder7.pic_feedback_img.setImageBitmap(null);
					}
				} else {
					holder7.pic_feedback_img.setImageBitmap(null);
				}
			} else {
				holder7.pic_flag.setVisibility(View.GONE);
			}
			// The hint depends only on collect_kind. NPD or any kind containing PRICE asks for a
			// price, and SOS, SOF and the two SALES kinds ask for a number. Any other kind clears
			// the hint, so a recycled row doesn't keep an old one.
			if (collect_kind.equals("NPD")
					|| collect_kind.contains("PRICE")) {
				holder7.et.setHint("填写价格");
			} else if (collect_kind.equals("SOS")
					|| collect_kind.equals("SOF")
					|| collect_kind.equals("SALES VOLUME")
					|| collect_kind.equals("SALES VALUE")) {
				holder7.et.setHint("填写数字");
			} else {
				holder7.et.setHint("");
			}
			if (!getItem(position).getContent_des().equals("")) {
				holder7.detail_content_des.setVisibility(View.VISIBLE);
				holder7.detail_content_des.setText("描述:"
						+ getItem(position).getContent_des());
			} else {
				holder7.detail_content_des.setVisibility(View.GONE);
			}
			holder7.showtitle.setText((position + 1) + "."
					+ getItem(position).getDc_detail_content());
			binding = true;
			holder7.et
					.setText(((CollectItem3) childData.get(position + ""))
							.getFeedback_content());
			binding = false;
			if (getItem(position).getRequired().equals("Y"))
				s += "(必填)";
			if (getItem(position).getFeedback_content().equals("")) {
				holder7.showname.setTextColor(Color.RED);
				s += "未采集";
			} else if (getItem(position).getHistory().equals("Y")) {
				holder7.showname.setTextColor(Color.GRAY);
			} else {
				holder7.showname.setTextColor(Color.BLUE);
			}
			holder7.showname.setText(s
					+ getItem(position).getFeedback_content());
			setImg(holder7.mongo_img, position);
			break;
		case 7:
			if (getItem(position).getPic_flag().equals("Y")) {
				holder8.pic_flag.setVisibility(View.VISIBLE);
				if (!getItem(position).getPic_feedback().equals("")) {
					File f = new File(Common.getCacheDir(activity) + "/"
							+ getItem(position).getPic_feedback());
					if (f.exists()) {
						holder8.pic_feedback_img.setImageBitmap(getbit2(f
								.toString()));
					} else {
						holder8.pic_feedback_img.setImageBitmap(null);
					}
				} else {
					holder8.pic_feedback_img.setImageBitmap(null);
				}
			} else {
				holder8.pic_flag.setVisibility(View.GONE);
			}
			if (collect_kind.equals("NPD")
					|| collect_kind.contains("PRICE")) {
				holder8.et.setHint("填写价格");
			} else if (collect_kind.equals("SOS")
					|| collect_kind.equals("SOF")
					|| collect_kind.equals("SALES VOLUME")
					|| collect_kind.equals("SALES VALUE")) {
				holder8.et.setHint("填写数字");
			} else {
				holder8.et.setHint("");
			}
			if (!getItem(position).getContent_des().equals("")) {
				holder8.detail_content_des.setVisibility(View.VISIBLE);
				holder8.detail_content_des.setText("描述:"
						+ getItem(position).getContent_des());
			} else {
				holder8.detail_content_des.setVisibility(View.GONE);
			}
			holder8.showtitle.setText((position + 1) + "."
					+ getItem(position).getDc_detail_content());
			binding = true;
			holder8.et
					.setText(((CollectItem3) childData.get(position + ""))
							.getFeedback_content());
			binding = false;
			if (getItem(position).getRequired().equals("Y"))
				s += "(必填)";
			if (getItem(position).getFeedback_content().equals("")) {
				holder8.showname.setTextColor(Color.RED);
				s += "未采集";
			} else if (getItem(position).getHistory().equals("Y")) {
				holder8.showname.setTextColor(Color.GRAY);
			} else {
				holder8.showname.setTextColor(Color.BLUE);
			}
			holder8.showname.setText(s
					+ getItem(position).getFeedback_content());
			setImg(holder8.mongo_img, position);
			break;
		}
		return convertView;
	}

	/**
	 * Sets up the item's remote image in img. It is hidden when the item has no mongo id.
	 * Otherwise it is shown, downloaded into the cache directory as the mongo id plus ".jpg" when
	 * its flag allows, and drawn once the file is there. It must be called on a thread with a
	 * Looper, since it creates a Handler; getView runs on the UI thread.
	 */
	public void setImg(final ImageView img, final int position) {
		// The ImageView is tagged with the row it now serves; a recycled view gets a new tag,
		// which is how a late download learns its target has moved on.
		img.setTag(position);
		// This handler belongs to the calling thread, so handleMessage runs there after the worker
		// thread finishes, and it redraws only if img still carries this row's tag.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Integer.valueOf(position).equals(img.getTag()))
					return;
				img.setImageBitmap(getbit2(Common.getCacheDir(activity) + "/"
						+ ((CollectItem3) childData.get(position + "")).getMongo_id() + ".jpg"));
			}
		};
		if (getItem(position).getMongo_id().equals("")) {
			img.setVisibility(View.GONE);
		} else {
			img.setVisibility(View.VISIBLE);
		}
		// 同时下载的图片不超过5张
		if ((flag[position].equals("4") || flag[position].equals("error"))
				&& (getDownNum() < 5)) {
			// The flag becomes "3" before the thread starts, so getDownNum counts it at once and
			// another bind of the same row doesn't start a second download.
			flag[position] = "3";
			new Thread() {
				public void run() {
					// The status returned by Common.downloadFileById replaces "3". Only "1"
					// triggers the redraw, while "4" or "error" would let a later bind try again.
					flag[position] = Common.downloadFileById(activity,
							getItem(position).getMongo_id(), Common
									.getCacheDir(activity)
									+ "/"
									+ ((CollectItem3) childData.get(position + ""))
											.getMongo_id() + ".jpg");
					if (flag[position].equals("1")) {
						handler.sendEmptyMessage(0);
					}
				}
			}.start();
		}
		// Rows already downloaded draw straight from the cache file, so scrolling back to them
		// doesn't download again.
		if (flag[position].equals("1")) {
			img.setImageBitmap(getbit2(Common.getCacheDir(activity) + "/"
					+ ((CollectItem3) childData.get(position + "")).getMongo_id() + ".jpg"));
		}
	}

	/**
	 * Holder for view type 0, a Y/N answer given by a checkbox.
	 */
	private class ViewHolder1 {

		/**
		 * Row this holder currently shows; getView rewrites it on every bind, and the listeners
		 * below read it when they fire, not when they are created.
		 */
		int position;

		LinearLayout pic_flag;
		ImageView pic_feedback_img;
		Button pic_feedback_btn;
		TextView showtitle;
		TextView detail_content_des;
		TextView showname;
		CheckBox cb;
		ImageView mongo_img;

		public ViewHolder1(View v) {
			pic_flag = (LinearLayout) v.findViewById(R.id.pic_flag);
			pic_feedback_img = (ImageView) v.findViewById(R.id.pic_feedback_img);
			pic_feedback_btn = (Button) v.findViewById(R.id.pic_feedback_btn);
			// The request code is position + 500 for the per-item feedback photo, which keeps it
			// apart from the bare position used by the photo rows of type 3; row 2 sends 502.
			pic_feedback_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							PhotoAct.class);
					activity.startActivityForResult(intent,
							position + 500);
				}
			});
			detail_content_des = (TextView) v
					.findViewById(R.id.detail_content_des);
			showtitle = (TextView) v.findViewById(R.id.showtitle);
			showname = (TextView) v.findViewById(R.id.showname);

			cb = (CheckBox) v.findViewById(R.id.collectstyleshow1);
			cb.setVisibility(View.VISIBLE);
			// A user toggle stores "Y" or "N" and sets history to "N"; the binding check skips the
			// toggle that getView makes itself.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
					if (binding)
						return;
					getItem(position).setHistory("N");
					if (arg1) {
						getItem(position).setFeedback_content("Y");
					} else {
						getItem(position).setFeedback_content("N");
					}
				}
			});

			mongo_img = (ImageView) v.findViewById(R.id.mongo_img);
			// Tapping the remote image opens it at 400 by 300 px in a dialog once its flag is "1";
			// before that it only shows a downloading toast.
			mongo_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (flag[position].equals("1")) {
						ImageView i = new ImageView(activity);
						i.setLayoutParams(new ViewGroup.LayoutParams(400, 300));
						i.setImageBitmap(getbit2(Common.getCacheDir(activity)
								+ "/" + getItem(position).getMongo_id()
								+ ".jpg"));
						new AlertDialog.Builder(activity)
								.setView(i)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					} else {
						Common.toast(activity, "正在下载...");
					}
				}
			});
		}
	}

	/**
	 * Holder for view type 1, free text in an EditText.
	 */
	private class ViewHolder2 {
		int position;

		LinearLayout pic_flag;
		ImageView pic_feedback_img;
		Button pic_feedback_btn;
		TextView showtitle;
		TextView detail_content_des;
		TextView showname;
		EditText et;
		ImageView mongo_img;

		public ViewHolder2(View v) {
			pic_flag = (LinearLayout) v.findViewById(R.id.pic_flag);
			pic_feedback_img = (ImageView) v.findViewById(R.id.pic_feedback_img);
			pic_feedback_btn = (Button) v.findViewById(R.id.pic_feedback_btn);
			pic_feedback_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							PhotoAct.class);
					activity.startActivityForResult(intent,
							position + 500);
				}
			});
			detail_content_des = (TextView) v
					.findViewById(R.id.detail_content_des);
			showtitle = (TextView) v.findViewById(R.id.showtitle);
			showname = (TextView) v.findViewById(R.id.showname);

			et = (EditText) v.findViewById(R.id.collectstyleshow2);
			et.setVisibility(View.VISIBLE);
			// On IME_NULL, as sent for the Enter key, index moves to the next row, and for rows
			// after the third the caller's handler gets a message whose what is this position.
			// Returning false leaves the default handling of the key in place.
			et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					switch (actionId) {
					case EditorInfo.IME_NULL:
						if (position == getCount()) {
							index = position;
						} else {
							index = position + 1;
							if (position > 2) {
								handler.sendEmptyMessage(position);
							}
						}
						break;
					}

					return false;
				}
			});
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence charSequence,
						int arg1, int arg2, int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					// Strips an apostrophe. Because the delete changes the Editable,
					// afterTextChanged runs again, so "a''b" loses one apostrophe per pass and
					// ends as "ab" before the item is set.
					int posDot = editable.toString().indexOf("'");
					if (posDot != -1) {
						editable.delete(posDot, posDot + 1);
					}
					// Text is copied into the item even during binding; only the history reset
					// waits for a user edit.
					getItem(position).setFeedback_content(
							editable.toString());
					if (!binding)
						getItem(position).setHistory("N");
				}
			});
			mongo_img = (ImageView) v.findViewById(R.id.mongo_img);
			mongo_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (flag[position].equals("1")) {
						ImageView i = new ImageView(activity);
						i.setLayoutParams(new ViewGroup.LayoutParams(400, 300));
						i.setImageBitmap(getbit2(Common.getCacheDir(activity)
								+ "/" + getItem(position).getMongo_id()
								+ ".jpg"));
						new AlertDialog.Builder(activity)
								.setView(i)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					} else {
						Common.toast(activity, "正在下载...");
					}
				}
			});
		}
	}

	/**
	 * Holder for view type 2, a number with at most two decimals.
	 */
	private class ViewHolder3 {
		int position;

		LinearLayout pic_flag;
		ImageView pic_feedback_img;
		Button pic_feedback_btn;
		TextView showtitle;
		TextView detail_content_des;
		TextView showname;
		EditText et;
		ImageView mongo_img;

		public ViewHolder3(View v) {
			pic_flag = (LinearLayout) v.findViewById(R.id.pic_flag);
			pic_feedback_img = (ImageView) v.findViewById(R.id.pic_feedback_img);
			pic_feedback_btn = (Button) v.findViewById(R.id.pic_feedback_btn);
			pic_feedback_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							PhotoAct.class);
					activity.startActivityForResult(intent,
							position + 500);
				}
			});
			detail_content_des = (TextView) v
					.findViewById(R.id.detail_content_des);
			showtitle = (TextView) v.findViewById(R.id.showtitle);
			showname = (TextView) v.findViewById(R.id.showname);

			et = (EditText) v.findViewById(R.id.collectstyleshow3);
			et.setVisibility(View.VISIBLE);
			// When the field loses focus a trailing dot is trimmed, so "12." is kept as "12";
			// setText fires the watcher, which stores the trimmed text.
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {

					} else {
						if (et.getText().toString().endsWith(".")) {
							et.setText(et.getText()
									.toString()
									.subSequence(
											0,
											et.getText().toString().length() - 1));
						}
					}
				}
			});
			// Same next-row handling as the free-text row.
			et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					switch (actionId) {
					case EditorInfo.IME_NULL:
						if (position == getCount()) {
							index = position;
						} else {
							index = position + 1;
							if (position > 2) {
								handler.sendEmptyMessage(position);
							}
						}
						break;
					}

					return false;
				}
			});
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence charSequence,
						int arg1, int arg2, int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				// Shapes the number as it is typed. temp keeps the text from before these deletes,
				// and each delete re-enters this method. A leading dot is dropped (".5" becomes
				// "5"), a digit typed after a leading zero is dropped ("05" becomes "0"), and a
				// third decimal is dropped ("1.234" becomes "1.23").
				@Override
				public void afterTextChanged(Editable editable) {
					String temp = editable.toString();
					int posDot = temp.indexOf(".");
					if (posDot == 0) {
						editable.delete(posDot, posDot + 1);
					}
					if (temp.startsWith("0") && temp.length() > 1) {
						if (!temp.startsWith("0.")) {
							editable.delete(1, 2);
						}
					}
					if (posDot > 0) {
						if (temp.length() - posDot - 1 > 2) {
							editable.delete(posDot + 3, posDot + 4);
						}
					}
					getItem(position).setFeedback_content(
							editable.toString());
					if (!binding)
						getItem(position).setHistory("N");
				}
			});
			mongo_img = (ImageView) v.findViewById(R.id.mongo_img);
			mongo_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (flag[position].equals("1")) {
						ImageView i = new ImageView(activity);
						i.setLayoutParams(new ViewGroup.LayoutParams(400, 300));
						i.setImageBitmap(getbit2(Common.getCacheDir(activity)
								+ "/" + getItem(position).getMongo_id()
								+ ".jpg"));
						new AlertDialog.Builder(activity)
								.setView(i)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					} else {
						Common.toast(activity, "正在下载...");
					}
				}
			});
		}
	}

	/**
	 * Holder for view type 3, a list of up to ten photos with a button that takes another.
	 */
	private class ViewHolder4 {
		int position;

		TextView showtitle;
		TextView detail_content_des;
		TextView showname;
		Button takePhoto;
		LinearLayout showimg;
		ImageView mongo_img;

		public ViewHolder4(View v) {
			showtitle = (TextView) v.findViewById(R.id.showtitle);
			detail_content_des = (TextView) v
					.findViewById(R.id.detail_content_des);
			showname = (TextView) v.findViewById(R.id.showname);
			takePhoto = (Button) v.findViewById(R.id.collectstyleshow4);
			showimg = (LinearLayout) v.findViewById(R.id.collectstyleshowimg);
			takePhoto.setVisibility(View.VISIBLE);
			takePhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An answer of ten '$'-joined names blocks a new photo; "a.jpg$b.jpg" splits
					// into 2.
					if (getItem(position).getFeedback_content().split("\\$").length == 10) {
						Toast.makeText(activity, "照片最多为10张", Toast.LENGTH_SHORT)
								.show();
					} else {
						Intent intent = new Intent(activity,
								PhotoAct.class);
						// The request code is the bare position here, unlike the position + 500
						// used for feedback photos.
						activity.startActivityForResult(intent, position);
					}
				}
			});

			mongo_img = (ImageView) v.findViewById(R.id.mongo_img);
			mongo_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (flag[position].equals("1")) {
						ImageView i = new ImageView(activity);
						i.setLayoutParams(new ViewGroup.LayoutParams(400, 300));
						i.setImageBitmap(getbit2(Common.getCacheDir(activity)
								+ "/" + getItem(position).getMongo_id()
								+ ".jpg"));
						new AlertDialog.Builder(activity)
								.setView(i)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					} else {
						Common.toast(activity, "正在下载...");
					}
				}
			});
		}
	}

	/**
	 * Holder for view type 4, several options chosen from items, with the answer being their
	 * indices joined by '$'.
	 */
	private class ViewHolder5 {
		int position;

		String[] items;

		LinearLayout pic_flag;
		ImageView pic_feedback_img;
		Button pic_feedback_btn;
		ImageView mulchoose;
		TextView detail_content_des;
		TextView showtitle;
		TextView showname;
		ImageView mongo_img;

		public ViewHolder5(View v) {
			pic_flag = (LinearLayout) v.findViewById(R.id.pic_flag);
			pic_feedback_img = (ImageView) v.findViewById(R.id.pic_feedback_img);
			pic_feedback_btn = (Button) v.findViewById(R.id.pic_feedback_btn);
			pic_feedback_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							PhotoAct.class);
					activity.startActivityForResult(intent,
							position + 500);
				}
			});
			mulchoose = (ImageView) v.findViewById(R.id.mulchoose);
			detail_content_des = (TextView) v
					.findViewById(R.id.detail_content_des);
			mulchoose.setVisibility(View.VISIBLE);
			showtitle = (TextView) v.findViewById(R.id.showtitle);
			showname = (TextView) v.findViewById(R.id.showname);
			// Tapping the row reloads the options and opens a multi-choice dialog pre-checked from
			// the stored indices.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					DatabaseHelper db = new DatabaseHelper(activity, 0);
					items = db
							.query_array("select dc_detail_option from DisplayCollectDetail where dc_detail_id="
									+ DatabaseUtils.sqlEscapeString(String.valueOf(getItem(
											position).getDc_detail_id())))[0]
							.split("\\$");
					db.close();
					// One checked flag per option; AlertDialog updates this array in place as
					// boxes are ticked, which is why the empty listener below is enough.
					final boolean[] booleans = new boolean[items.length];
					String[] backs = getItem(position)
							.getFeedback_content().split("\\$");
					// Each stored index checks its box. Parsing stops at the first part that isn't
					// a valid index, so an empty answer checks nothing and "1$x$2" checks only
					// option 1.
					try {
						for (int j = 0; j < backs.length; j++) {
							booleans[Integer.parseInt(backs[j])] = true;
						}
					} catch (Exception e) {
					}

					new AlertDialog.Builder(activity)
							.setMultiChoiceItems(items, booleans,
									new DialogInterface.OnMultiChoiceClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which, boolean isChecked) {

										}
									}).setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Collects the checked indices by prepending: with boxes 0 and
									// 2 ticked, s becomes "0$", then "2$0$", trimmed to "2$0".
									// With nothing ticked the answer becomes empty.
									String s = "";
									String ssc = "";
									for (int i = 0; i < booleans.length; i++) {
										if (booleans[i]) {
											s = i + "$" + s;
											ssc = items[i] + ","
													+ ssc;
										}
									}
									if (s.length() > 0) {
										s = s.substring(0,
												s.length() - 1);
										ssc.substring(
												0,
												ssc.length() - 1);
									}
									// Storing the answer and calling notifyDataSetChanged makes
									// getView derive the shown option texts again.
									getItem(position).setFeedback_content(s);
									getItem(position).setHistory("N");
									dialog.dismiss();
									notifyDataSetChanged();
								}
							}).create().show();
				}
			});

			mongo_img = (ImageView) v.findViewById(R.id.mongo_img);
			mongo_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (flag[position].equals("1")) {
						ImageView i = new ImageView(activity);
						i.setLayoutParams(new ViewGroup.LayoutParams(400, 300));
						i.setImageBitmap(getbit2(Common.getCacheDir(activity)
								+ "/" + getItem(position).getMongo_id()
								+ ".jpg"));
						new AlertDialog.Builder(activity)
								.setView(i)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					} else {
						Common.toast(activity, "正在下载...");
					}
				}
			});
		}
	}

	/**
	 * Holder for view type 5, one option chosen from items, which getView loads on every bind
	 * before the row can be tapped.
	 */
	private class ViewHolder6 {
		int position;

		LinearLayout pic_flag;
		ImageView pic_feedback_img;
		Button pic_feedback_btn;
		TextView showtitle;
		TextView detail_content_des;
		TextView showname;
		String[] items;
		ImageView mulchoose;
		ImageView mongo_img;

		public ViewHolder6(View v) {
			pic_flag = (LinearLayout) v.findViewById(R.id.pic_flag);
			pic_feedback_img = (ImageView) v.findViewById(R.id.pic_feedback_img);
			pic_feedback_btn = (Button) v.findViewById(R.id.pic_feedback_btn);
			pic_feedback_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							PhotoAct.class);
					activity.startActivityForResult(intent,
							position + 500);
				}
			});
			showtitle = (TextView) v.findViewById(R.id.showtitle);
			detail_content_des = (TextView) v
					.findViewById(R.id.detail_content_des);
			showname = (TextView) v.findViewById(R.id.showname);
			mulchoose = (ImageView) v.findViewById(R.id.mulchoose);
			mulchoose.setVisibility(View.VISIBLE);
			// The row opens a plain list of the options, and picking one stores its index as the
			// answer, such as "2" for the third option, then redraws the list.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					new AlertDialog.Builder(activity)
							.setItems(items,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											getItem(position).setHistory("N");
											getItem(position)
													.setFeedback_content(
															which + "");
											dialog.dismiss();
											notifyDataSetChanged();
										}
									}).create().show();
				}
			});

			mongo_img = (ImageView) v.findViewById(R.id.mongo_img);
			mongo_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (flag[position].equals("1")) {
						ImageView i = new ImageView(activity);
						i.setLayoutParams(new ViewGroup.LayoutParams(400, 300));
						i.setImageBitmap(getbit2(Common.getCacheDir(activity)
								+ "/" + getItem(position).getMongo_id()
								+ ".jpg"));
						new AlertDialog.Builder(activity)
								.setView(i)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					} else {
						Common.toast(activity, "正在下载...");
					}
				}
			});
		}
	}

	/**
	 * Holder for view type 6, a whole number.
	 */
	private class ViewHolder7 {
		int position;

		LinearLayout pic_flag;
		ImageView pic_feedback_img;
		Button pic_feedback_btn;
		TextView showtitle;
		TextView detail_content_des;
		TextView showname;
		EditText et;
		ImageView mongo_img;

		public ViewHolder7(View v) {
			pic_flag = (LinearLayout) v.findViewById(R.id.pic_flag);
			pic_feedback_img = (ImageView) v.findViewById(R.id.pic_feedback_img);
			pic_feedback_btn = (Button) v.findViewById(R.id.pic_feedback_btn);
			pic_feedback_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							PhotoAct.class);
					activity.startActivityForResult(intent,
							position + 500);
				}
			});
			showtitle = (TextView) v.findViewById(R.id.showtitle);
			detail_content_des = (TextView) v
					.findViewById(R.id.detail_content_des);
			showname = (TextView) v.findViewById(R.id.showname);
			et = (EditText) v.findViewById(R.id.collectstyleshow3);
			et.setVisibility(View.VISIBLE);
			et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					switch (actionId) {
					case EditorInfo.IME_NULL:
						if (position == getCount()) {
							index = position;
						} else {
							index = position + 1;
							if (position > 2) {
								handler.sendEmptyMessage(position);
							}
						}
						break;
					}

					return false;
				}
			});
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence charSequence,
						int arg1, int arg2, int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				// Restricts the text to a whole number, and each delete re-enters this method. A
				// dot is removed ("1.5" becomes "15"), a leading zero of a longer value is removed
				// ("05" becomes "5"), and text past ten characters is cut.
				@Override
				public void afterTextChanged(Editable editable) {
					String temp = editable.toString();
					int posDot = temp.indexOf(".");
					if (posDot != -1) {
						editable = editable.delete(posDot, posDot + 1);
					}
					if (temp.startsWith("0")) {
						if (temp.length() > 1) {
							editable = editable.delete(0, 1);
						}
					}
					if (editable.length() > 10) {
						editable = editable.delete(10, editable.length());
					}
					// Under SOS a value above 20000, and under SOF above 200, clears the field,
					// which then stores an empty answer. Text that doesn't parse as an int, such
					// as an empty field, is only logged and still stored.
					try {
						if (collect_kind.equals("SOS")) {
							if (Integer.parseInt(editable.toString()) > 20000) {
								editable.clear();
							}
						} else if (collect_kind.equals("SOF")) {
							if (Integer.parseInt(editable.toString()) > 200) {
								editable.clear();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					getItem(position).setFeedback_content(
							editable.toString());
					if (!binding)
						getItem(position).setHistory("N");
				}
			});
			mongo_img = (ImageView) v.findViewById(R.id.mongo_img);
			mongo_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (flag[position].equals("1")) {
						ImageView i = new ImageView(activity);
						i.setLayoutParams(new ViewGroup.LayoutParams(400, 300));
						i.setImageBitmap(getbit2(Common.getCacheDir(activity)
								+ "/" + getItem(position).getMongo_id()
								+ ".jpg"));
						new AlertDialog.Builder(activity)
								.setView(i)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					} else {
						Common.toast(activity, "正在下载...");
					}
				}
			});
		}
	}

	/**
	 * Holder for view type 7, a number with up to two decimals and longer length limits.
	 */
	private class ViewHolder8 {
		int position;
		LinearLayout pic_flag;
		ImageView pic_feedback_img;
		Button pic_feedback_btn;
		TextView showtitle;
		TextView detail_content_des;
		TextView showname;
		EditText et;
		ImageView mongo_img;

		public ViewHolder8(View v) {
			pic_flag = (LinearLayout) v.findViewById(R.id.pic_flag);
			pic_feedback_img = (ImageView) v.findViewById(R.id.pic_feedback_img);
			pic_feedback_btn = (Button) v.findViewById(R.id.pic_feedback_btn);
			pic_feedback_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							PhotoAct.class);
					activity.startActivityForResult(intent,
							position + 500);
				}
			});
			showtitle = (TextView) v.findViewById(R.id.showtitle);
			detail_content_des = (TextView) v
					.findViewById(R.id.detail_content_des);
			showname = (TextView) v.findViewById(R.id.showname);
			et = (EditText) v.findViewById(R.id.collectstyleshow3);
			et.setVisibility(View.VISIBLE);
			// Same trailing-dot trim on focus loss as the two-decimal row of type 2.
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {

					} else {
						if (et.getText().toString().endsWith(".")) {
							et.setText(et.getText()
									.toString()
									.subSequence(
											0,
											et.getText().toString().length() - 1));
						}
					}
				}
			});
			et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					switch (actionId) {
					case EditorInfo.IME_NULL:
						if (position == getCount()) {
							index = position;
						} else {
							index = position + 1;
							if (position > 2) {
								handler.sendEmptyMessage(position);
							}
						}
						break;
					}

					return false;
				}
			});
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence charSequence,
						int arg1, int arg2, int arg3) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				// Traced: "1.234" loses its third decimal and becomes "1.23", and "07" becomes
				// "0". Text without a dot is cut to 12 characters, and text with one to 15.
				@Override
				public void afterTextChanged(Editable editable) {
					// 去掉开头的小数点，小数最多保留两位，并限制长度
					int posDot = editable.toString().indexOf(".");
					if (posDot == 0) {
						editable = editable.delete(posDot, posDot + 1);
					}
					if (posDot != -1) {
						if (editable.toString().length() - posDot - 1 > 2) {
							editable = editable.delete(posDot + 3, posDot + 4);
						}
					}
					if (editable.toString().startsWith("0")) {
						if (editable.toString().length() > 1) {
							if (!editable.toString().startsWith("0.")) {
								editable = editable.delete(1, 2);
							}
						}
					}
					if (editable.toString().indexOf(".") == -1) {
						if (editable.toString().length() > 12) {
							editable = editable.delete(12, editable.length());
						}
					} else {
						if (editable.toString().length() > 15) {
							editable = editable.delete(15, editable.length());
						}
					}
					// Under SOS any value above 20000, and under SOF above 200, clears the field;
					// "200.5" under SOF is cleared. Unparseable text, such as an empty field, is
					// only logged.
					try {
						if (collect_kind.equals("SOS")) {
							if (Double.parseDouble(editable.toString()) > 20000) {
								editable.clear();
							}
						} else if (collect_kind.equals("SOF")) {
							if (Double.parseDouble(editable.toString()) > 200) {
								editable.clear();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					getItem(position).setFeedback_content(
							editable.toString());
					if (!binding)
						getItem(position).setHistory("N");
				}
			});
			mongo_img = (ImageView) v.findViewById(R.id.mongo_img);
			mongo_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (flag[position].equals("1")) {
						ImageView i = new ImageView(activity);
						i.setLayoutParams(new ViewGroup.LayoutParams(400, 300));
						i.setImageBitmap(getbit2(Common.getCacheDir(activity)
								+ "/" + getItem(position).getMongo_id()
								+ ".jpg"));
						new AlertDialog.Builder(activity)
								.setView(i)
								.setPositiveButton(
										"确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create().show();
					} else {
						Common.toast(activity, "正在下载...");
					}
				}
			});
		}
	}
}
