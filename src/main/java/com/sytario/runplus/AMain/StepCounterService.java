/*
 * Background service that records readings from the device step-counter sensor. onStartCommand
 * calls startStepCounting, which registers sensorListener. Each sensor event is stored as a
 * StepSample through DatabaseManager, shown in a notification with the time of day, and announced
 * with a step_changed broadcast. On Android O and above, onCreate puts the service in the
 * foreground with its own notification channel before counting starts. onDestroy unregisters the
 * listener and removes that notification, using the SensorManager field that starting set.
 */
package com.sytario.runplus.AMain;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.sytario.runplus.MainActivity;
import com.sytario.runplus.R;
import com.sytario.runplus.data.StepSample;
import com.sytario.runplus.database.DatabaseManager;

import java.util.Calendar;

public class StepCounterService extends Service {

    SensorManager sensorManager;


    /**
     * Posts or replaces notification notificationId on channelID. On O and above the channel must
     * exist before notify, so it is created on every call; creating a channel that already exists
     * leaves it unchanged.
     */
    private void showNotification(String title, String text, String channelID, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelID, "Channel Messages", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(notificationId, new NotificationCompat.Builder(this , channelID)
                .setSmallIcon(R.drawable.ic_logo)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build());
    }


    public SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int arg1) {
        }

        public void onSensorChanged(SensorEvent event) {
            StepSample sample = new StepSample();
            sample.setTime(System.currentTimeMillis());
            // TYPE_STEP_COUNTER reports the total steps since the last reboot as a float in
            // values[0], so the stored value is that running total, not the steps since the
            // previous sample.
            sample.setSteps((int) event.values[0]);
            sample.setMinInterval(10);

            // A new DatabaseManager is opened and closed for each event, so no connection is held
            // between samples.
            DatabaseManager databaseManager = new DatabaseManager(getApplicationContext());
            databaseManager.open();
            databaseManager.getStepDao().insertRecord(sample);
            databaseManager.close();

            Calendar c = Calendar.getInstance();
            // The parts are not zero-padded, so 9:05:03 is shown as 9:5:3.
            String clockText = String.valueOf(c.get(Calendar.HOUR_OF_DAY)) + ":" +
                    String.valueOf(c.get(Calendar.MINUTE)) + ":" +
                    String.valueOf(c.get(Calendar.SECOND));
            // The fixed id 9 makes each reading replace the previous count notification instead of
            // adding a new one.
            showNotification("تعداد قدمهای شما",
                    String.valueOf(sample.getSteps()) + ", " + clockText,
                    "chanelid", 9);

            Intent intentStepChanged = new Intent();
            intentStepChanged.setAction("com.sytario.runplus.step_changed");
            sendBroadcast(intentStepChanged);
        }
    };

    public boolean startStepCounting() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // With no step-counter sensor on the device, nothing is registered and no notification is
        // shown.
        if (sensor == null) {
            return false;
        }
        // sampling period and max report latency, in microseconds
        sensorManager.registerListener(sensorListener, sensor, 19, 2);

        // Id 8 differs from the per-step id 9, so this start message stays alongside the count
        // notification.
        showNotification("تبریک",
                "از حالا هر قدمی که بردارید ثبت می گردد!",
                "chanelid", 8);
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // Below O the service is not put in the foreground and shows no persistent notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("channel-1360", "Channel Service", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);


            Intent intent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
            // Id 1360 is the foreground notification; tapping it opens MainActivity through the
            // pending intent.
            startForeground(1360,
                    new NotificationCompat.Builder(this, "channel-1360")
                            .setSmallIcon(R.drawable.ic_logo)//icon notification must
                            .setContentIntent(pendingIntent)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_logo))//icon on left must
                            .setContentTitle("Run Plus")
                            .setContentText("در حال شمردن گامهای شما...")
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT).build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        startStepCounting();
        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and so runs startStepCounting again.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // sensorManager is null if counting was never started, and the check skips unregistering
        // in that case.
        if (sensorManager != null)
            sensorManager.unregisterListener(sensorListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }
}
