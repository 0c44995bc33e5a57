/*
 * Runs StepCounterService against a shadowed step counter sensor and feeds it two readings. Each
 * reading is stored as a sample, updates the step notification and sends a step_changed broadcast.
 * The sensor is added before the service is created, so the service can find it and register its
 * listener, which must be removed again on destroy.
 */
package com.sytario.runplus;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.sytario.runplus.AMain.StepCounterService;
import com.sytario.runplus.data.StepSample;
import com.sytario.runplus.database.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StepCounterServiceTest extends AppTestBase {

    @Test
    public void eachStepReportIsStoredNotifiedAndBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        sensors.addSensor(counter);
        // create and then a start command with flags 0 and start id 1. The service goes to the
        // foreground and also posts notification 8.
        ServiceController<StepCounterService> controller = Robolectric.buildService(StepCounterService.class).create().startCommand(0, 1);
        StepCounterService service = controller.get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(8));

        // Readings are the sensor's running count. Each one is stored as it arrives, so the second
        // sample holds 1234, not the difference of 34.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1200}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{1234}).build());

        DatabaseManager db = new DatabaseManager(app);
        db.open();
        List<StepSample> samples = db.getStepDao().findBetween(0, Long.MAX_VALUE);
        db.close();
        assertEquals(2, samples.size());
        assertEquals(1234, samples.get(1).getSteps());
        // one step notification, updated by each report, beside the service's and the greeting
        assertEquals(3, shadowOf(notifications).size());
        Notification stepNotification = shadowOf(notifications).getNotification(9);
        // The notification text begins with the latest count followed by a comma and a space.
        assertTrue(stepNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("1234, "));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is the step change, which the home screen listens for.
        assertEquals("com.sytario.runplus.step_changed", broadcasts.get(broadcasts.size() - 1).getAction());

        controller.destroy();
        // destroy unregisters the same listener object the service registered.
        assertFalse(sensors.hasListener(service.sensorListener));
    }
}
