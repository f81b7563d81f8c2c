/*
 * Shows a questionnaire as a list in which each row's answer_type picks one of six answer layouts,
 * and answers are written back into that row's map under feedback_content. getView builds a row
 * once through createView, which sets the first value and wires the listeners. It then caches the
 * row by position and on later calls only refreshes the title and the shown answer. The choice
 * dialogs change the map and call notifyDataSetChanged, which brings the new value into the cached
 * row, while the photo dialog hands off to the hosting Activity. The data list is the caller's own
 * list, so the caller reads the answers from the same maps afterwards.
 */
package com.calsalix.sfa.activity.visit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 问卷调查题目列表。每行的 answer_type 决定答题方式, 答案写回该行的 feedback_content：
 * 1 是否(勾选)  -> "Y"/"N"
 * 2 文本        -> 输入内容
 * 3 数字        -> 输入内容
 * 4 拍照        -> 缓存图片文件名(cacheDir/image/, 由Activity的onActivityResult写入, requestCode=行号)
 * 5 多选        -> 选项序号, 以$分隔 (选项取自 question_option, 以$分隔)
 * 6 单选        -> 选项序号
 */
public class WorkFocusAdapter extends BaseAdapter {

	/**
	 * Must be an Activity whenever a row has type 4, because takePhoto casts it to start the
	 * camera or gallery.
	 */
	private Context context;
	/**
	 * Held by reference from the constructor, so answers written here land in the caller's maps,
	 * and the view cache matches rows by the identity of each map.
	 */
	private ArrayList<HashMap<String, String>> data;
	private LayoutInflater inflater;
	// 每道题的视图(输入框在刷新时保持焦点和内容)
	private HashMap<Integer, View> views = new HashMap<Integer, View>();

	public WorkFocusAdapter(Context context, ArrayList<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HashMap<String, String> item = data.get(position);
		String type = o2s(item.get("answer_type"));
		String title = (position + 1) + "." + o2s(item.get("topic"));

		// A cached row is reused only while its tag is the same map object; putting a different
		// map at this position rebuilds it. Keeping one view per position keeps EditText text and
		// focus, and keeps bindEdit from adding a second TextWatcher on every redraw. convertView
		// is not used.
		View v = views.get(position);
		if (v == null || v.getTag() != item) {
			v = createView(position, item, type, parent);
			v.setTag(item);
			views.put(position, v);
		}

		// Listeners and first values are set only once in createView, so the title and the current
		// answer must be refreshed here on every call.
		if (type.equals("1")) {
			((TextView) v.findViewById(R.id.answerstyle1_tv)).setText(title);
		} else if (type.equals("2")) {
			((TextView) v.findViewById(R.id.answerstyle2_tv)).setText(title);
		} else if (type.equals("3")) {
			((TextView) v.findViewById(R.id.answerstyle3_tv)).setText(title);
		} else if (type.equals("4")) {
			((TextView) v.findViewById(R.id.answerstyle4_tv)).setText(title);
			ImageView iv = (ImageView) v.findViewById(R.id.answerstyle4_iv);
			String img = o2s(item.get("feedback_content"));
			// A type 4 answer is a file name under the context's cache directory in image/; an
			// empty name or a missing file hides the preview.
			File f = new File(context.getCacheDir() + "/image/" + img);
			if (!img.equals("") && f.exists()) {
				// getBitmap returns null when decoding runs out of memory; the image view is then
				// visible but empty.
				iv.setImageBitmap(getBitmap(f.toString()));
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setImageBitmap(null);
				iv.setVisibility(View.GONE);
			}
		} else if (type.equals("5")) {
			((TextView) v.findViewById(R.id.answerstyle5_tv)).setText(title);
			// For options A$B$C and answer 0$2 this shows A,C; an empty result shows the prompt
			// instead.
			String s = choiceText(item);
			((Button) v.findViewById(R.id.answerstyle5_btn)).setText(s.equals("") ? "请选择(可多选)" : s);
		} else if (type.equals("6")) {
			((TextView) v.findViewById(R.id.answerstyle6_tv)).setText(title);
			String s = choiceText(item);
			((TextView) v.findViewById(R.id.answerstyle6_tv_)).setText(s.equals("") ? "请选择" : s);
		} else {
			((TextView) v.findViewById(R.id.answerstyle2_tv)).setText(title);
		}
		return v;
	}

	private View createView(final int position, final HashMap<String, String> item, String type, ViewGroup parent) {
		View v;
		if (type.equals("1")) {
			v = inflater.inflate(R.layout.answerstyle1, parent, false);
			CheckBox ckb = (CheckBox) v.findViewById(R.id.answerstyle1_ckb);
			// Anything other than exactly Y shows unchecked, and the next line then stores N, so a
			// type 1 row holds an explicit answer as soon as it is first built.
			ckb.setChecked("Y".equals(item.get("feedback_content")));
			item.put("feedback_content", ckb.isChecked() ? "Y" : "N");
			ckb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					item.put("feedback_content", isChecked ? "Y" : "N");
				}
			});
		} else if (type.equals("3")) {
			v = inflater.inflate(R.layout.answerstyle3, parent, false);
			bindEdit((EditText) v.findViewById(R.id.answerstyle3_et), item);
		} else if (type.equals("4")) {
			v = inflater.inflate(R.layout.answerstyle4, parent, false);
			v.findViewById(R.id.answerstyle4_takephoto).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					takePhoto(position);
				}
			});
		} else if (type.equals("5")) {
			v = inflater.inflate(R.layout.answerstyle5, parent, false);
			v.findViewById(R.id.answerstyle5_btn).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					multiChoice(item);
				}
			});
		} else if (type.equals("6")) {
			v = inflater.inflate(R.layout.answerstyle6, parent, false);
			v.findViewById(R.id.answerstyle6_tv_).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					singleChoice(item);
				}
			});
		} else {
			// 2 文本(及未知类型)
			v = inflater.inflate(R.layout.answerstyle2, parent, false);
			bindEdit((EditText) v.findViewById(R.id.answerstyle2_et), item);
		}
		return v;
	}

	private void bindEdit(EditText et, final HashMap<String, String> item) {
		// The saved text is filled in before the watcher is added, so it causes no write; after
		// that each edit replaces feedback_content with the whole current text.
		et.setText(o2s(item.get("feedback_content")));
		et.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				item.put("feedback_content", s.toString());
			}
		});
	}

	// 拍照或从相册选择, 结果由Activity的onActivityResult(requestCode=行号)处理
	private void takePhoto(final int position) {
		// The third item and a dismissed dialog leave the answer as it was; the other two depend
		// on the cast to Activity succeeding.
		new AlertDialog.Builder(context).setTitle("图片")
				.setItems(new String[] { "拍照", "从相册中获取", "取消" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							((Activity) context).startActivityForResult(intent, position);
						} else if (which == 1) {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							((Activity) context).startActivityForResult(intent, position);
						} else {
							dialog.dismiss();
						}
					}
				}).create().show();
	}

	private String[] options(HashMap<String, String> item) {
		String o = o2s(item.get("question_option"));
		// Without this check, splitting an empty string would give one empty option instead of
		// none.
		if (o.equals("")) {
			return new String[0];
		}
		return o.split("\\$");
	}

	// 已选选项的显示文字
	private String choiceText(HashMap<String, String> item) {
		String[] items = options(item);
		String s = "";
		// An empty answer splits into one empty string, which fails to parse and is skipped, so
		// the result is empty; non-numeric and out-of-range indices are skipped the same way.
		for (String idx : o2s(item.get("feedback_content")).split("\\$")) {
			try {
				int i = Integer.parseInt(idx);
				if (i > -1 && i < items.length) {
					s = s.equals("") ? items[i] : s + "," + items[i];
				}
			} catch (NumberFormatException e) {
			}
		}
		return s;
	}

	private void multiChoice(final HashMap<String, String> item) {
		final String[] items = options(item);
		// Pre-ticked from the saved answer. The dialog changes this array in place, and nothing is
		// written to the item until the positive button is pressed, so Cancel keeps the old
		// answer.
		final boolean[] checked = new boolean[items.length];
		for (String idx : o2s(item.get("feedback_content")).split("\\$")) {
			try {
				int i = Integer.parseInt(idx);
				if (i > -1 && i < items.length) {
					checked[i] = true;
				}
			} catch (NumberFormatException e) {
			}
		}
		new AlertDialog.Builder(context).setTitle("请选择")
				.setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						checked[which] = isChecked;
					}
				}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String s = "";
						// Indices are rebuilt in ascending order whatever the click order, so
						// ticking 2 and then 0 stores 0$2; unticking every option stores an empty
						// answer.
						for (int i = 0; i < checked.length; i++) {
							if (checked[i]) {
								s = s.equals("") ? String.valueOf(i) : s + "$" + i;
							}
						}
						item.put("feedback_content", s);
						notifyDataSetChanged();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	private void singleChoice(final HashMap<String, String> item) {
		final String[] items = options(item);
		new AlertDialog.Builder(context).setTitle("请选择")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Stores the index of the tapped option; a list dialog built with setItems
						// closes when an item is tapped.
						item.put("feedback_content", String.valueOf(which));
						notifyDataSetChanged();
					}
				}).create().show();
	}

	/**
	 * The first decode reads only the size. computeSampleSize then picks a step with no side limit
	 * and a 200×200 pixel budget: for 1600×1200, sqrt(1920000 / 40000) ≈ 6.93 rounds up to 7, then
	 * to the power of two 8, which decodes to about 200×150.
	 */
	private Bitmap getBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = Common.computeSampleSize(options, -1, 200 * 200);
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Both null and the literal text null count as empty, so a value stored as the string null
	 * shows as blank and yields no options or indices.
	 */
	private static String o2s(Object o) {
		return (o == null || "null".equals(o)) ? "" : o.toString();
	}
}
