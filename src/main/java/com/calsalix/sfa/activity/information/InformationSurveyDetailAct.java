/*
 * Shows the unanswered questions of one questionnaire (the Intent extra "code") as a list, and
 * stores the answers locally or starts an upload. initData reads Question rows whose code is not
 * yet in HistoryQuestionFeedback into the shared data list, which the adapter displays and which
 * onActivityResult and the save handler later read and change. Image answers are first copied into
 * the cache image folder, then copied into the files folder when the user saves. Saving writes one
 * row per question into both QuestionFeedback and HistoryQuestionFeedback and closes the screen;
 * committing runs SyncManager on a worker thread and reloads the list when it reports back.
 */
package com.calsalix.sfa.activity.information;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsalix.sfa.activity.main.R;
import com.calsalix.sfa.activity.visit.WorkFocusAdapter;
import com.calsalix.sfa.common.BaseActivity;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.DataSource;
import com.calsalix.sfa.common.sync.SyncManager;
import com.calsalix.sfa.dao.db.DatabaseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 信息问卷调查View--动态列表
 */
public class InformationSurveyDetailAct extends BaseActivity {
    /**
     * Closes the screen; answers that were not saved are dropped.
     */
    public void back(View v) {
        finish();
    }

    private ListView infoSurvey;
    private TextView infoCommit, infoSave;
    private DatabaseHelper db;
    private String code, flag;
    private WorkFocusAdapter surveyAdapter;
    /**
     * The one list instance given to the adapter; initData clears and refills this same object, so
     * notifyDataSetChanged shows the new rows without a new adapter.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Result text ("上传失败" or "上传成功") written by the sync thread and shown by the handler on the UI
     * thread.
     */
    private String messag;
    /**
     * Set before the sync thread starts and cleared after execute returns, so a second tap during
     * an upload only shows a toast.
     */
    private boolean updating = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.infosurveydetail);
        infoSurvey = (ListView) findViewById(R.id.infosurvey_lv_survey);
        infoSave = (TextView) findViewById(R.id.infosurvey_tv_save);
        // When "from" is "index", initData hides the commit button.
        flag = getIntent().getStringExtra("from");
        infoCommit = (TextView) findViewById(R.id.infosurvey_tv_commit);
        data = new ArrayList<HashMap<String, String>>();
        code = getIntent().getStringExtra("code");
        // initData fills data before the adapter is built, and also sets which views are visible.
        surveyAdapter = new WorkFocusAdapter(this, initData(data));
        infoSurvey.setAdapter(surveyAdapter);
        infoCommit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!updating) {
                    Toast.makeText(InformationSurveyDetailAct.this,
                            "同步过程中,请稍等 ...", 3000).show();
                    // Built inside the click handler on the UI thread, so handleMessage runs there
                    // and may touch the list and show toasts.
                    final Handler myHandler = new Handler() {
                        public void handleMessage(Message message) {
                            initData(data);
                            surveyAdapter.notifyDataSetChanged();

                            Common.toast(InformationSurveyDetailAct.this,
                                    InformationSurveyDetailAct.this.messag);
                        }
                    };
                    updating = true;
                    new Thread() {
                        public void run() {
                            SyncManager sync = new SyncManager(
                                    InformationSurveyDetailAct.this) {
                                // defaultaction true is shown as a failure and false as a success;
                                // in both cases the list is reloaded from the database.
                                public boolean inform(boolean defaultaction,
                                                      int taskid, String message) {
                                    if (defaultaction) {
                                        messag = "上传失败";
                                        myHandler.sendEmptyMessage(0);
                                    } else {
                                        messag = "上传成功";
                                        myHandler.sendEmptyMessage(0);
                                    }
                                    return super.inform(defaultaction, taskid,
                                            message);
                                }
                            };
                            // Runs on this worker thread, so updating stays true until execute
                            // returns.
                            sync.execute(2, 10);
                            updating = false;
                        }
                    }.start();
                } else {
                    Common.toast(InformationSurveyDetailAct.this,
                            "同步过程中,请稍等 ...");
                }
            }
        });
        infoSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty list means initData found no unanswered questions, so nothing is
                // written.
                if (data != null && data.size() > 0) {
                    // Lasting home for image answers; the cache copy is deleted the next time this
                    // screen is created.
                    String d = getFilesDir() + "/image/question";
                    Common.createDirectory(d);
                    db = new DatabaseHelper(InformationSurveyDetailAct.this, 1);
                    String time = Common.getSysDate();
                    for (int i = 0; i < data.size(); i++) {
                        // Answer type "4" keeps an image file name in feedback_content; the file
                        // is copied from the cache folder under the same name. If the copy fails,
                        // the trace is printed and the row is still saved.
                        if (data.get(i).get("answer_type").equals("4")) {
                            try {
                                Common.copyFile(new File(getCacheDir()
                                        + "/image/"
                                        + data.get(i).get("feedback_content")),
                                        new File(d
                                                + "/"
                                                + data.get(i).get(
                                                "feedback_content")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } // code,dsr_code,answer_type,feedback_content,remarks,dms_id,update_time,update_user
                        // Each value is passed through escapeSql because it is placed inside
                        // single quotes in the SQL text below.
                        String itemCode = escapeSql(String.valueOf(data.get(i).get("code")));
                        String answerType = escapeSql(String.valueOf(data.get(i).get("answer_type")));
                        String dsrCode = escapeSql(String.valueOf(DataSource.getValue(
                                InformationSurveyDetailAct.this,
                                "DSRCODE",
                                DataSource.DSRCODE_VALUE)));
                        String dmsId = escapeSql(String.valueOf(DataSource.getValue(
                                InformationSurveyDetailAct.this,
                                "DMSID",
                                DataSource.DMSID_VALUE)));
                        String updateTime = escapeSql(String.valueOf(time));
                        // Deleting by code and dsr_code first means saving again keeps a single
                        // row per question and DSR in each table.
                        db.execSQL("delete from QuestionFeedback where code='"
                                + itemCode + "'"
                                + " and dsr_code='" + dsrCode + "'");
                        db.execSQL("delete from HistoryQuestionFeedback where code='"
                                + itemCode + "'"
                                + " and dsr_code='" + dsrCode + "'");
                        // remarks is left empty and update_user is set to the DSR code; both
                        // tables get the same values.
                        String hqfb = "insert into HistoryQuestionFeedback(code,dsr_code,answer_type,feedback_content,remarks,dms_id,update_time,update_user) values('"
                                + itemCode
                                + "','"
                                + dsrCode
                                + "','"
                                + answerType
                                + "','"
                                + escapeSql(data.get(i).get("feedback_content"))
                                + "','"
                                + ""
                                + "','"
                                + dmsId
                                + "','"
                                + updateTime
                                + "','"
                                + dsrCode + "')";
                        String qfb = "insert into QuestionFeedback(code,dsr_code,answer_type,feedback_content,remarks,dms_id,update_time,update_user) values('"
                                + itemCode
                                + "','"
                                + dsrCode
                                + "','"
                                + answerType
                                + "','"
                                + escapeSql(data.get(i).get("feedback_content"))
                                + "','"
                                + ""
                                + "','"
                                + dmsId
                                + "','"
                                + updateTime
                                + "','"
                                + dsrCode + "')";
                        db.execSQL(qfb);
                        // Once this history row exists, initData's "not in" filter drops the
                        // question from the list.
                        db.execSQL(hqfb);
                    }
                    db.close();
                    Toast.makeText(InformationSurveyDetailAct.this, "保存成功", 1)
                            .show();
                    // The screen closes only after every row is written and the database is
                    // closed.
                    finish();
                } else {
                    Toast.makeText(InformationSurveyDetailAct.this,
                            "没有新的问卷调查", 1).show();
                }
            }
        });
        // Clears image answers cached by an earlier visit that were never saved.
        Common.deleteFolder(new File(getCacheDir() + "/image"));
    }

    /**
     * 构建视图列表数据
     *
     * @return
     */
    private ArrayList<HashMap<String, String>> initData(
            ArrayList<HashMap<String, String>> list) {
        db = new DatabaseHelper(this, 0);
        // Because questions whose code is already in HistoryQuestionFeedback are excluded, the
        // left join finds no match and feedback_content comes out as '' for each row. ifnull also
        // turns NULL answer_type into '', so the equals("4") check on save gets a string. Rows are
        // ordered by qdate.
        ArrayList<HashMap<String, String>> tempData = db
                .query_maplist2("select ifnull(q.code,'') code,ifnull(q.answer_type,'') answer_type,ifnull(q.topic,'') topic,ifnull(hqf.feedback_content,'') feedback_content,"
                        + "ifnull(q.question_option,'') question_option from Question q  left join HistoryQuestionFeedback hqf on q.code=hqf.code where q.qnid = '"
                        + escapeSql(String.valueOf(code))
                        + "'"
                        + " and q.code not in (select code from HistoryQuestionFeedback ) order by q.qdate");
        db.close();
        // Refilled in place rather than replaced so the adapter keeps pointing at the same list.
        list.clear();
        list.addAll(tempData);
        // With no questions left, the list and both buttons are hidden and only a toast is shown.
        if (list.size() == 0) {
            infoSurvey.setVisibility(View.GONE);
            infoSave.setVisibility(View.GONE);
            infoCommit.setVisibility(View.GONE);
            Toast.makeText(this, "没有新的问卷调查", 100).show();
        } else {
            infoSurvey.setVisibility(View.VISIBLE);
            infoSave.setVisibility(View.VISIBLE);
            if (flag != null && flag.equals("index")) {
                infoCommit.setVisibility(View.GONE);
            } else {
                infoCommit.setVisibility(View.VISIBLE);
            }
        }
        return list;
    }

    /**
     * 活动的回调事件
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // A cancelled pick or a null intent leaves the list unchanged.
        if (intent != null && resultCode == Activity.RESULT_OK) {
            try {
                // 缓存文件名
                String cacheImg = DataSource.getValue(this, 
                        "DSRCODE", 
                        DataSource.DSRCODE_VALUE)
                        + Common.getTimestampStr() + ".jpg";
                // 获取图片的IO流，用于复制
                InputStream is;
                // Reads the image through the returned content URI first, and falls back to the
                // Bitmap in the "data" extra when that fails.
                try {
                    is = this.getContentResolver().openInputStream(
                            intent.getData());
                } catch (Exception e) {
                    is = Common.Bitmap2IS((Bitmap) intent.getExtras().get(
                            "data")); // 部分手机通过照相机获取时，使用该方法获取IS
                }
                // 创建缓存文件
                File image = new File(getCacheDir() + "/image/" + cacheImg);
                // The folder may not exist, since onCreate deletes it.
                if (!image.getParentFile().exists())
                    image.getParentFile().mkdirs();
                // 复制图片到缓存
                OutputStream os = new FileOutputStream(image);
                // Copies in 1024-byte chunks until read returns -1.
                byte[] buff = new byte[1024];
                int length;
                while ((length = is.read(buff)) != -1) {
                    os.write(buff, 0, length);
                }

                os.close();
                is.close();
                // requestCode is taken as the index of the row in data; only the file name is
                // stored, and the save handler later resolves it against the cache folder.
                data.get(requestCode).put("feedback_content", cacheImg); // 保存到列表中
                surveyAdapter.notifyDataSetChanged();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 转义SQL字符串中的单引号
     */
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays inside a quoted SQL literal, e.g. "it's"
        // becomes "it''s"; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    public String o2s(Object object) {
        // Returns "" for null and for the literal string "null", and otherwise returns toString().
        if (object == null || "null".equals(object)) {
            return "";
        } else {
            return object.toString();
        }
    }
}
