/*
 * Sends a broadcast, with YZMBroad's class name as its action and the extra "Y", once per
 * configured interval while SecondDispalyMain.stop is true. onStart reads the TIMEOUTSECOND
 * setting into temp and then starts the single worker thread. That thread converts temp to
 * milliseconds once, then loops: it sleeps and then broadcasts. onDestroy interrupts that thread.
 */
package com.calsalix.sfa.service;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.calsalix.retex.activity.retex.SecondDispalyMain;
import com.calsalix.sfa.common.Common;
import com.calsalix.sfa.common.YZMBroad;

import java.util.Timer;

/**
 * YZMService 按配置的超时时间（TIMEOUTSECOND，默认1200秒）周期性发送YZMBroad广播。
 */
public class YZMService extends Service {
    public static final String ACTION = "com.calsalix.sfa.service.YZMService";
    public static final String flag = "Y";
    private NotificationManager nm;
    private Timer executeSchedule;
    private ActivityManager am;
    private String temp = null;


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();


    }

    private Thread t = new Thread() {
        @Override
        public synchronized void run() {
            // getting the ActivityManager
            am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Parsed once when the thread starts, so temp must already be set by onStart; the
            // default 1200 gives 1,200,000 ms, twenty minutes, and values read by later onStart
            // calls do not change the interval.
            Long time = Long.parseLong(temp) * 1000;
            Log.i("hj", "stop:" + (SecondDispalyMain.stop ? "true" : "false"));
            while (SecondDispalyMain.stop) {
                try {
                    Log.i("hj", "run...");
                    Thread.sleep(time);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Checked again after the sleep so no broadcast goes out if the flag was cleared
                // during the wait.
                if (SecondDispalyMain.stop) {
                    {
                        //创建广播
                        Intent sendIntent = new Intent(YZMBroad.class.getName());
                        sendIntent.putExtra("BroadcastReciver", flag);
                        //发送广播，由YZMBroad接收
                        sendBroadcast(sendIntent);
                    }
                }

            }
        }
    };

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.i("hj", "startService...");
        temp = Common.readSysPara("TIMEOUTSECOND", "1200", this); //从配置中读取时间
        // A Thread can be started only once, and starting it again throws
        // IllegalThreadStateException, so later start requests only refresh temp.
        if (this.t.getState() == Thread.State.NEW) {
            this.t.start();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        Log.i("hj", "stopService...");
        Log.i("hj", "stop:" + (SecondDispalyMain.stop ? "true" : "false"));
        // Wakes the thread from its sleep; the loop itself ends only when SecondDispalyMain.stop
        // is false.
        this.t.interrupt(); //中断线程
        super.onDestroy();
    }


}
