/*
 * Background service that polls api/v2/getNotification on a Handler every 600000 ms, which is 10
 * minutes, and posts a system notification for each new item. getNotification parses the response
 * into onlinelist. calculateNotification compares that list with ids already stored by
 * DatabaseManager and keeps only unseen items under three days old. Each kept item is stored and
 * then shown by sendnoti. START_STICKY asks the system to restart the service after it is killed,
 * and onDestroy removes the pending poll.
 */
package com.zenlebex.hozebook;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.zenlebex.hozebook.tools.Tools;
import com.zenlebex.rederbook.database.DatabaseManager;

import java.util.ArrayList;

public class NotificationService extends Service {
    private static final String TAG = "Notificationservice";
    SharedPreferences sharedpreferences;
    SharedPreferences.Editor editor;
    NotificationManager manager;
    Notification myNotication;
    /**
     * Refilled on each successful poll and read right afterwards by calculateNotification.
     */
    ArrayList<com.zenlebex.hozebook.tools.Notification> onlinelist = new ArrayList<>();

    private boolean isRunning  = false;
    private Handler mHandler;
    /**
     * Delay between polls in milliseconds: 600000 ms = 10 minutes.
     */
    private int mInterval = 600000;
    @Override
    public void onCreate() {
        Log.i(TAG, "Service onCreate");
        manager = (NotificationManager) this
                .getSystemService(Service.NOTIFICATION_SERVICE);
        isRunning = true;
        sharedpreferences = getSharedPreferences("Prefs", Context.MODE_PRIVATE);
        // Created on the service's main thread, so every scheduled poll runs on that thread.
        mHandler = new Handler();
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service onStartCommand");

        // Each start command polls at once and queues another run, so repeated starts add more
        // queued runs; stopRepeatingTask removes them all.
        startRepeatingTask();

        return START_STICKY;
    }
    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                getNotification();
            } finally {
                // The finally block reschedules the poll even if starting the request throws, so
                // polling keeps going.
                mHandler.postDelayed(mStatusChecker, mInterval);
            }
        }
    };
    void startRepeatingTask() {
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "Service onBind");
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        stopRepeatingTask();
        Log.i(TAG, "Service onDestroy");
    }


    void getNotification(){
        Log.i(TAG, "getNotification");
        Ion.with(getApplicationContext())
                .load(Tools.getMainAddress() + "api/v2/getNotification")
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A response without a "done" key counts as a failed poll.
                        if (result!=null&&result.has("done")&&result.get("done").getAsBoolean()){
                            JsonArray data = result.get("data").getAsJsonArray();
                            // Cleared before refilling so items from the previous poll are not
                            // compared again.
                            onlinelist.clear();
                            for (int i=0; i<data.size(); i++) {
                                Gson gson = new Gson();
                                // Gson maps each array element's fields onto the
                                // tools.Notification class.
                                com.zenlebex.hozebook.tools.Notification notification =gson.fromJson(data.get(i), com.zenlebex.hozebook.tools.Notification.class);
                                onlinelist.add(notification);
                            }
                            calculateNotification();
                            Log.i(TAG, data.size()+"");
                        }
                    }

                });
    }

    void calculateNotification(){
        Log.i(TAG, "calculateNotification");
        DatabaseManager db =new DatabaseManager(getApplicationContext());
        ArrayList<Integer> indexs = new ArrayList<>();
        ArrayList<com.zenlebex.hozebook.tools.Notification> notificationToSend = new ArrayList<>();
        ArrayList<com.zenlebex.hozebook.tools.Notification> notificationsDtabase =db.getAllNotification(false);
        Log.i("nnn",notificationsDtabase.size()+"");
        if (notificationsDtabase.size()>0){
            for (int index=0;index<notificationsDtabase.size();index++){
                // Ids of notifications already stored; items with these ids are never shown again.
                indexs.add(notificationsDtabase.get(index).id);
            }
        }
        Log.i(TAG, "db : "+indexs.size());
        long now_time=(System.currentTimeMillis());
        // Only new notifications from the last three days are shown
        for (int index=0;index<onlinelist.size();index++){
            // date_str is compared in seconds: 259200 s is three days, so an item 100000 s old is
            // kept and one 300000 s old is dropped.
            if (!indexs.contains(onlinelist.get(index).id)&&((((now_time)/1000)-onlinelist.get(index).date_str)<259200))
                notificationToSend.add(onlinelist.get(index));
        }
        Log.i(TAG, "calculateNotification : "+notificationToSend.size());
        for (int index=0;index<notificationToSend.size();index++){
            // The item is stored before it is shown, so the next poll finds its id in indexs and
            // skips it.
            db.addNotification(notificationToSend.get(index));
            sendnoti(notificationToSend.get(index).title,notificationToSend.get(index).excerpt,Integer.toString(notificationToSend.get(index).id));
        }
    }


    void sendnoti(String title,String text,String id){
        Intent intent = new Intent(getApplicationContext(), MainMenu.class);
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Every notification uses request code 1 and the same intent, so tapping any of them opens
        // MainMenu the same way.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(),1, intent, 0);

        Notification.Builder builder = new Notification.Builder(getApplicationContext());

        Log.i("HelloServ", title+"   "+text);
        builder.setAutoCancel(true);

        builder.setTicker(title);
        builder.setSound(alarmSound);
        // The heading is always the app name; the item's title is the content text and its excerpt
        // the subtext.
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setContentText(title);
        builder.setSmallIcon(R.drawable.logofff);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(false);
        builder.setSubText(text);
        // The id string is parsed back to an int and used both as the badge number and as the
        // notification id.
        builder.setNumber(Integer.parseInt(id));
        builder.build();

        myNotication = builder.getNotification();

        // Notifying with the item's id keeps distinct items separate, while a repeated id replaces
        // the earlier notification.
        manager.notify(Integer.parseInt(id), myNotication);
    }
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // False when there is no active network, true when one is connected or connecting.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

}
