/*
 * Edits one entry of the list stored under "data" in SecondDispalyMain.page: a four-level product
 * classification (category, brand, sub brand, sub category) picked from the local CategoryTree
 * table, plus an area value. onCreate loads an existing entry when the intent carries a location,
 * or starts blank with an optional category_code. It can also show the DisplayType row for
 * displaytype_code together with its photo. Each picker narrows its query by the code chosen at
 * the level above, and clears any level below it. onResume applies a barcode left in
 * CaptureActivity.barcode by the scanner. The submit handler checks every field, writes them into
 * a fresh map, puts that map into the shared list and finishes.
 */
package com.calsalix.retex.activity.retex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.YZMBroad;
import com.calsalix.sfa.common.barcode.CaptureActivity;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity with no title bar whose views come from seconddisplayminor. The form state lives in the
 * four code fields and the views, and it reaches the shared list only on submit.
 */
public class SecondDispalyMinor extends BaseActivity {


    // 选择
    private TextView seconddisplaymain_choose1;
    private TextView seconddisplaymain_choose2;
    private TextView seconddisplaymain_choose3;
    private TextView seconddisplaymain_choose4;
    private EditText seconddisplaymain_area;
    /**
     * The four selected codes, where "" means not chosen. The pickers and submit call equals on
     * them, so they are expected to be non-null.
     */
    private String category_code;
    private String brand_code;
    private String sub_brand_code;
    private String sub_category_code;
    private Button seconddisplaymain_barcode;
    private LinearLayout collect_back;
    private LinearLayout collect_submit;
    /**
     * Index of the edited entry in SecondDispalyMain's data list, or -1 (the intent default) when
     * a new entry is being created.
     */
    private int location;
    /**
     * The entry being edited when location is set, null for a new entry. This decides between the
     * prefill and blank paths in onCreate and whether submit removes the old entry.
     */
    private Map<String, String> history;
    /**
     * Fresh map filled on submit and added to the shared list; as a LinkedHashMap it keeps its
     * keys in insertion order.
     */
    private Map<String, String> page;
    private String displaytype_code;
    private YZMBroad mReceiver = null;
    private IntentFilter mIntentFilter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.seconddisplayminor);

        collect_submit = (LinearLayout) this.findViewById(com.baidu.navisdk.R.id.tts_downloading_percent_tv);
        collect_back = (LinearLayout) this.findViewById(com.baidu.navisdk.R.id.bnav_rg_scale_title);
        seconddisplaymain_choose1 = (TextView) this
                .findViewById(R.id.seconddisplaymain_choose1);
        seconddisplaymain_choose2 = (TextView) this
                .findViewById(R.id.seconddisplaymain_choose2);
        seconddisplaymain_choose3 = (TextView) this
                .findViewById(R.id.seconddisplaymain_choose3);
        seconddisplaymain_choose4 = (TextView) this
                .findViewById(R.id.seconddisplaymain_choose4);
        seconddisplaymain_barcode = (Button) this.findViewById(R.id.seconddisplaymain_barcode);

        seconddisplaymain_area = (EditText) this.findViewById(R.id.seconddisplaymain_area);
        location = this.getIntent().getIntExtra("location", -1);

        displaytype_code = this.getIntent().getStringExtra("displaytype_code");

        if (location != -1) {
            // Reads the entry straight from the static list, so location must be a valid index of
            // that list at this point.
            history = ((List<Map<String, String>>) SecondDispalyMain.page.get("data"))
                    .get(location);
        }

        // The type preview is skipped when the intent has no displaytype_code or an empty one.
        if (displaytype_code != null && !displaytype_code.equals("")) {
            DatabaseHelper db = new DatabaseHelper(this, 0);
            // Rows whose virtual_data is 'Y' are excluded, as in every CategoryTree query in this
            // class; in SQLite, IS NOT (unlike <>) treats NULL as a value, so rows with NULL
            // virtual_data are kept.
            String sql = "select name,content_des,photo_name from DisplayType where code='"
                    + stringforSQL(displaytype_code) + "' and virtual_data is not 'Y'";
            final ArrayList<HashMap<String, String>> data = db.query_maplist2(sql);
            db.close();
            // Only the first matching row is shown. With no row, type_show keeps the visibility it
            // has in the layout.
            if (data.size() > 0) {
                ((LinearLayout) findViewById(R.id.type_show)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.type_name_show)).setText(data.get(0).get("name"));
                ((TextView) findViewById(R.id.type_content_des)).setText(data.get(0).get(
                        "content_des"));

                // Photos are cached under the app's files directory in image/secondtyle, named by
                // photo_name, and are fetched only when that file is absent.
                final File photo = new File(getFilesDir() + "/image/secondtyle/"
                        + data.get(0).get("photo_name"));
                if (!photo.exists()) {

                    // Created on the UI thread during onCreate, so handleMessage runs there and
                    // can touch the ImageView, which the download thread cannot.
                    final Handler handler = new Handler() {
                        public void handleMessage(Message msg) {
                            ((ImageView) findViewById(R.id.type_img_show)).setImageBitmap(getbit2(
                                    getFilesDir() + "/image/secondtyle/"
                                            + data.get(0).get("photo_name"), 80, 80));
                        }
                    };
                    // The download runs off the UI thread. Only a result of "1" sends the message,
                    // so on any other result the image view stays empty.
                    new Thread() {
                        public void run() {
                            if (Common.downloadFileByName(SecondDispalyMinor.this,
                                    data.get(0).get("photo_name"), photo).equals("1")) {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }.start();
                } else {
                    ((ImageView) findViewById(R.id.type_img_show)).setImageBitmap(getbit2(
                            getFilesDir() + "/image/secondtyle/" + data.get(0).get("photo_name"),
                            80, 80));
                }
            }
        }

        page = new LinkedHashMap<String, String>();

        if (history != null) {

            seconddisplaymain_choose1.setText(history.get("category_name"));
            seconddisplaymain_choose2.setText(history.get("brand_name"));
            seconddisplaymain_choose3.setText(history.get("sub_brand_name"));
            seconddisplaymain_choose4.setText(history.get("sub_category_name"));
            seconddisplaymain_area.setText(history.get("area"));

            page.put("category_name", history.get("category_name"));
            page.put("brand_name", history.get("brand_name"));
            page.put("sub_brand_name", history.get("sub_brand_name"));
            page.put("sub_category_name", history.get("sub_category_name"));
            page.put("area", history.get("area"));

            page.put("category_code", history.get("category_code"));
            page.put("brand_code", history.get("brand_code"));
            page.put("sub_brand_code", history.get("sub_brand_code"));
            page.put("sub_category_code", history.get("sub_category_code"));

            // Restoring the codes lets the lower pickers open for an edited entry without picking
            // the upper levels again.
            category_code = history.get("category_code");
            brand_code = history.get("brand_code");
            sub_brand_code = history.get("sub_brand_code");
            sub_category_code = history.get("sub_category_code");

        } else {
            try {
                // getStringExtra returns null when the extra is absent, so equals throws
                // NullPointerException; the catch then sets category_code to "" so later equals
                // checks keep working.
                category_code = getIntent().getStringExtra("category_code");
                if (!category_code.equals("")) {
                    DatabaseHelper db = new DatabaseHelper(SecondDispalyMinor.this, 0);
                    String sql = "select product_chinese from CategoryTree where level = '3' and code='"
                            + stringforSQL(category_code) + "' and virtual_data is not 'Y'";
                    // Labels the first picker with the level-3 name for the passed code, taken
                    // from the single column that queryCloume returns.
                    seconddisplaymain_choose1.setText(db.queryCloume(sql));
                    db.close();
                }
            } catch (Exception e) {
                category_code = "";
            }
            // A new entry starts with the three deeper levels unchosen, even when a category was
            // passed in.
            brand_code = "";
            sub_brand_code = "";
            sub_category_code = "";
        }

        seconddisplaymain_choose1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DatabaseHelper db = new DatabaseHelper(SecondDispalyMinor.this, 0);
                // Level 3 of CategoryTree holds the top choices. Index 0 of each row is kept as
                // the code and index 1 is shown as the label.
                String[][] chooseData = db
                        .query("select code,product_chinese from CategoryTree where level = '3' and virtual_data is not 'Y'",
                                new String[] {
                                        "choose", "choose_code"
                                });
                db.close();
                if (chooseData != null && chooseData.length > 0) {
                    final String[] choose_name = new String[chooseData.length];
                    for (int i = 0; i < chooseData.length; i++) {
                        choose_name[i] = chooseData[i][1];
                    }
                    final AlertDialog.Builder builder = new AlertDialog.Builder(SecondDispalyMinor.this);
                    builder.setTitle("品类").setItems(choose_name, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Picking a category invalidates everything below it. The three deeper
                            // codes go back to "" and their labels to the numbered prompts, so
                            // submit rejects the entry until they are chosen again.
                            category_code = chooseData[which][0];
                            seconddisplaymain_choose1.setText(choose_name[which]);

                            brand_code = "";
                            seconddisplaymain_choose2.setText("②请选择品牌");

                            sub_brand_code = "";
                            seconddisplaymain_choose3.setText("③请选择子品牌");

                            sub_category_code = "";
                            seconddisplaymain_choose4.setText("④请选择子品类");

                        }
                    }).create().show();
                } else {
                    Common.toast(SecondDispalyMinor.this, "本地没有对应数据!");
                }
            }
        });

        seconddisplaymain_choose2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Level-4 rows are filtered by category_code, so this picker only shows a toast
                // until a category is set. Quotes are doubled inline, the same way stringforSQL
                // does it.
                if (!category_code.equals("")) {
                    DatabaseHelper db = new DatabaseHelper(SecondDispalyMinor.this, 0);
                    String[][] chooseData = db
                            .query("select code,product_chinese from CategoryTree where level = '4' and category_code = '"
                                    + category_code.replaceAll("'", "''")
                                    + "' and virtual_data is not 'Y'", new String[] {
                                    "choose", "choose_code"
                            });
                    db.close();
                    if (chooseData != null && chooseData.length > 0) {
                        final String[] choose_name = new String[chooseData.length];
                        for (int i = 0; i < chooseData.length; i++) {
                            choose_name[i] = chooseData[i][1];
                        }
                        final AlertDialog.Builder builder = new AlertDialog.Builder(SecondDispalyMinor.this);
                        builder.setTitle("品牌").setItems(choose_name, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A new brand clears sub brand and sub category, because both
                                // lists depend on it.
                                brand_code = chooseData[which][0];
                                seconddisplaymain_choose2.setText(choose_name[which]);

                                sub_brand_code = "";
                                seconddisplaymain_choose3.setText("③请选择子品牌");

                                sub_category_code = "";
                                seconddisplaymain_choose4.setText("④请选择子品类");

                            }
                        }).create().show();
                    } else {
                        Common.toast(SecondDispalyMinor.this, "本地没有对应数据!");
                    }
                } else {
                    Common.toast(SecondDispalyMinor.this, "请先选择品类");
                }
            }
        });

        seconddisplaymain_choose3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Level-5 rows hang off brand_code, so a brand must be chosen first.
                if (!brand_code.equals("")) {
                    DatabaseHelper db = new DatabaseHelper(SecondDispalyMinor.this, 0);
                    String[][] chooseData = db
                            .query("select code,product_chinese from CategoryTree where level = '5' and brand_code = '"
                                    + brand_code.replaceAll("'", "''")
                                    + "' and virtual_data is not 'Y'", new String[] {
                                    "choose", "choose_code"
                            });
                    db.close();
                    if (chooseData != null && chooseData.length > 0) {
                        final String[] choose_name = new String[chooseData.length];
                        for (int i = 0; i < chooseData.length; i++) {
                            choose_name[i] = chooseData[i][1];
                        }
                        final AlertDialog.Builder builder = new AlertDialog.Builder(SecondDispalyMinor.this);
                        builder.setTitle("子品牌").setItems(choose_name, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sub_brand_code = chooseData[which][0];
                                seconddisplaymain_choose3.setText(choose_name[which]);

                                sub_category_code = "";
                                seconddisplaymain_choose4.setText("④请选择子品类");

                            }
                        }).create().show();
                    } else {
                        Common.toast(SecondDispalyMinor.this, "本地没有对应数据!");
                    }
                } else {
                    Common.toast(SecondDispalyMinor.this, "请先选择品牌");
                }
            }
        });

        seconddisplaymain_choose4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Level-6 rows hang off sub_brand_code. This is the last level, so selecting here
                // clears nothing.
                if (!sub_brand_code.equals("")) {
                    DatabaseHelper db = new DatabaseHelper(SecondDispalyMinor.this, 0);
                    String[][] chooseData = db
                            .query("select code,product_chinese from CategoryTree where level = '6' and sub_brand_code ='"
                                    + sub_brand_code.replaceAll("'", "''")
                                    + "' and virtual_data is not 'Y'", new String[] {
                                    "choose", "choose_code"
                            });
                    db.close();
                    if (chooseData != null && chooseData.length > 0) {
                        final String[] choose_name = new String[chooseData.length];
                        for (int i = 0; i < chooseData.length; i++) {
                            choose_name[i] = chooseData[i][1];
                        }
                        final AlertDialog.Builder builder = new AlertDialog.Builder(SecondDispalyMinor.this);
                        builder.setTitle("子品类").setItems(choose_name, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sub_category_code = chooseData[which][0];
                                seconddisplaymain_choose4.setText(choose_name[which]);
                            }
                        }).create().show();
                    } else {
                        Common.toast(SecondDispalyMinor.this, "本地没有对应数据!");
                    }
                } else {
                    Common.toast(SecondDispalyMinor.this, "请先选择子品牌");
                }
            }
        });

        seconddisplaymain_barcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The scan result comes back through the static CaptureActivity.barcode, which
                // onResume reads when this screen returns to the front.
                Intent intent = new Intent(SecondDispalyMinor.this,
                        CaptureActivity.class);
                startActivity(intent);

            }
        });

        collect_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The checks run top to bottom and stop at the first failure, so only one toast
                // shows. Area is checked only for being empty, because the watcher below shapes
                // its format.
                if (seconddisplaymain_area.getText().toString().equals("")) {
                    Common.toast(SecondDispalyMinor.this, "请选输入面积");
                } else if (category_code.equals("")) {
                    Common.toast(SecondDispalyMinor.this, "请选择品类");
                } else if (brand_code.equals("")) {
                    Common.toast(SecondDispalyMinor.this, "请选择品牌");
                } else if (sub_brand_code.equals("")) {
                    Common.toast(SecondDispalyMinor.this, "请选择子品牌");
                } else if (sub_category_code.equals("")) {
                    Common.toast(SecondDispalyMinor.this, "请选择子品类");
                } else {
                    // Names are read back from the TextViews, so a prefilled or barcode-filled
                    // label is stored exactly as displayed.
                    page.put("category_name", seconddisplaymain_choose1.getText().toString());
                    page.put("brand_name", seconddisplaymain_choose2.getText().toString());
                    page.put("sub_brand_name", seconddisplaymain_choose3.getText().toString());
                    page.put("sub_category_name", seconddisplaymain_choose4.getText().toString());
                    page.put("area", seconddisplaymain_area.getText().toString());

                    page.put("category_code", category_code);
                    page.put("brand_code", brand_code);
                    page.put("sub_brand_code", sub_brand_code);
                    page.put("sub_category_code", sub_category_code);

                    // Editing removes the old entry at location and appends the new map at the
                    // end, so an edited entry moves to the last position. For example, editing
                    // index 0 of three entries leaves it at index 2.
                    if (history != null) {
                        ((List<Map<String, String>>) SecondDispalyMain.page.get("data"))
                                .remove(location);
                    }
                    ((List<Map<String, String>>) SecondDispalyMain.page.get("data")).add(page);

                    say("((List<Map<String, String>>) SecondDispalyMain.page.get(\"data\")).size() :"
                            + ((List<Map<String, String>>) SecondDispalyMain.page.get("data"))
                            .size());

                    SecondDispalyMinor.this.finish();
                }
            }
        });

        // 控制输入框只能输入两位小数
        seconddisplaymain_area.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // temp is captured before any delete, so every position below refers to the text
                // as it was when the watcher fired. Each delete changes s, which runs this watcher
                // again on the shorter text.
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // A leading dot is dropped, so ".5" becomes "5".
                if (posDot == 0) {
                    s.delete(posDot, posDot + 1);
                }
                // With more than two digits after the dot, the third one is removed. For "1.234":
                // posDot is 1 and 5-1-1 = 3 > 2, so delete(4,5) leaves "1.23".
                if (posDot != -1 && temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                }

                // A leading zero may only be followed by a dot. "05" loses the character at index
                // 1 and becomes "0", while "0.5" is left alone.
                if (temp.startsWith("0") && temp.length() > 1 && !temp.startsWith("0.")) {
                    s.delete(1, 2);
                }
            }
        });
        collect_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SecondDispalyMinor.this.finish();// 结束Activity
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one right after onCreate.
        // CaptureActivity.barcode is shared static state and must be non-null here, because equals
        // is called on it.
        if (!CaptureActivity.barcode.equals("")) {

            DatabaseHelper db = new DatabaseHelper(this, 0);
            // Looks up the product row with this bar code and takes its four classification codes.
            // If several rows match, only the first one is used.
            String[][] tmp = db
                    .query("select category_code,brand_code,sub_brand_code,sub_category_code from CategoryTree where bar_code='"
                            + stringforSQL(CaptureActivity.barcode) + "' and virtual_data is not 'Y'",
                            new String[] {
                                    "category_code", "brand_code", "sub_brand_code",
                                    "sub_category_code"
                            });
            db.close();

            if (tmp != null && tmp.length > 0) {
                // A null column leaves that level's code and label unchanged, so a barcode may
                // fill only part of the chain.
                if (tmp[0][0] != null) {
                    category_code = tmp[0][0];
                    seconddisplaymain_choose1.setText(getChooseText(category_code));
                }

                if (tmp [0][1] != null) {
                    brand_code = tmp[0][1];
                    seconddisplaymain_choose2.setText(getChooseText(brand_code));
                }

                if (tmp [0][2] != null) {
                    sub_brand_code = tmp[0][2];
                    seconddisplaymain_choose3.setText(getChooseText(sub_brand_code));
                }
                if (tmp [0][3] != null) {
                    sub_category_code = tmp[0][3];
                    seconddisplaymain_choose4.setText(getChooseText(sub_category_code));
                }
            }
            // Clearing the static value consumes the scan, so a later onResume does not apply it
            // again.
            CaptureActivity.barcode = "";
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this returns false without calling super.onKeyDown, so the activity's
        // default back handling is not started there; the collect_back button is the way out.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Doubles every single quote, e.g. a'b becomes a''b, which SQL reads as one quote inside a
     * quoted literal.
     */
    private String stringforSQL(String s) {
        return s.replaceAll("'", "''");
    }

    /**
     * Decodes the whole file and scales and center-crops it to w by h pixels with ThumbnailUtils.
     * decodeFile returns null when the file cannot be decoded.
     */
    private Bitmap getbit2(String path, int w, int h) {
        Bitmap img = BitmapFactory.decodeFile(path);// 必须已经下载好了
        BitmapDrawable drawable = new BitmapDrawable(img);
        return ThumbnailUtils.extractThumbnail(drawable.getBitmap(), w, h);
    }

    /**
     * Returns the product_chinese of the first CategoryTree row whose code matches, at any level,
     * or "" when no row matches. onResume uses it to label the levels filled from a barcode.
     */
    public String getChooseText(String code) {
        DatabaseHelper db = new DatabaseHelper(this, 0);
        String sql = "select product_chinese,code from CategoryTree where code = '" + stringforSQL(code)
                + "' and virtual_data is not 'Y'";
        String[][] tmp1 = db.query(sql, new String[] {
                "name", "code"
        });
        if (tmp1 == null || tmp1.length == 0) {
            db.close();
            return "";
        }
        for (int i = 0; i < tmp1.length; i++) {
            say(tmp1[i][0] + "-" + tmp1[i][1]);
        }
        String tmp = db.query(sql, new String[] {
                "name", "code"
        })[0][0];
        db.close();
        return tmp;
    }

    /**
     * Has an empty body, so the strings built for it in the submit handler and in getChooseText
     * are discarded.
     */
    public void say(Object o) {
    }

}
