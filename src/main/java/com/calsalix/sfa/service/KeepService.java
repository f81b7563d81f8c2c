package com.calsalix.sfa.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.navisdk.R;
import com.calsalix.sfa.common.CrashApplication;

/**
 * iDREM service: shows a notification for returning to the app while it is in the background
 */
public class KeepService extends Service {
    private Notification n;// 通知栏
    private NotificationManager nm;// 通知栏的管理类
    private boolean flag = false;
    private volatile boolean running = true;// the watcher runs until the service is destroyed
    private ActivityManager am;
    private String temp;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        running = false;
        startService(new Intent("com.calsalix.sfa.service.KeepService"));
        super.onDestroy();
    }


    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    private Thread t = new Thread() {
        @Override
        public synchronized void run() {
            // getting the ActivityManager
            am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            while (running) {
                try {
                    this.sleep(500);//check every half second
                    //get the top task's package name
                    if (am.getRunningTasks(1).get(0).topActivity
                            .getPackageName().equals("com.calsalix.sfa.activity.main") || ((CrashApplication) getApplication()).getFlag()) {//the top task is in our project
                        nm.cancel(1);//cancel the notification
                        flag = false;
                    } else {
                        if (am.getRunningTasks(2).get(1).topActivity
                                .getPackageName().equals("com.calsalix.sfa.activity.main")) {
                            if (!flag) {
                                AddNotification(am.getRunningTasks(2).get(1).topActivity.getClassName());//add the notification
                            }
                            flag = true;
                        }
                    }
                } catch (Exception e) {

                }

            }
        }
    };

    public void onCreate() {
        super.onCreate();
        this.t.start();//start the watcher thread
    }

    public void AddNotification(String aimActivity) {
        int icon = R.drawable.nsdk_drawable_rg_hud_turn_right_side;
        CharSequence tickerText = "iDREM";
        long when = System.currentTimeMillis();
        // create notification
        n = new Notification(icon, tickerText, when);
        // ongoing, cannot be cleared by the user
        n.flags = Notification.FLAG_ONGOING_EVENT;
        Intent intent = new Intent();
        intent.setClassName(KeepService.this, aimActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(KeepService.this, 0, intent, 0);
        String titleString = "iDREM";
        String contentString = "选择进入idrem...";
        n.setLatestEventInfo(getApplicationContext(), titleString, contentString,
                pi);
        nm.notify(1, n);
    }
}
