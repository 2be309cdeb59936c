/*
 * Lazily created singleton that binds to a step-counting service, loading its class by name and
 * calling it through reflection. openStep binds the service, and on connection
 * initSportStepInterface finds the nested Stub class and calls its asInterface to get the proxy
 * stored in stepInterface. getCurrentTimeSportStep reads the step count through that proxy.
 * stopStep broadcasts a flag to the main activity's action and unbinds after a one-second delay.
 * The shared fields stepInterface and conn decide whether each call binds, reads or unbinds.
 */
package com.telvolio.webapp.component;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.telvolio.webapp.utils.Logger;

public class SportStepCommponent {
    private Context context;
    private Object stepInterface;
    /**
     * Marked volatile so the double-checked locking in getStepInstance never hands out a partly
     * constructed instance.
     */
    private static volatile SportStepCommponent singleSportStep;
    private ServiceConnection conn;

    private SportStepCommponent() {
    }

    /**
     * The first null check avoids locking once the instance exists. The second, inside the lock,
     * stops two racing threads from both creating one.
     */
    public static SportStepCommponent getStepInstance() {
        if (singleSportStep == null) {
            synchronized (SportStepCommponent.class) {
                if (singleSportStep == null) {
                    singleSportStep = new SportStepCommponent();
                }
            }
        }
        return singleSportStep;
    }

    public void openStep(Activity context) {
        this.context = context;
        try {
            // Binds only while no interface is held and no connection is pending, so repeat calls do
            // not rebind.
            if (stepInterface == null && conn == null) {
                // If the service class is absent, the ClassNotFoundException below is caught and
                // nothing is bound.
                Class service = Class.forName("com.today.step.lib.TodayStepService");
                final Context capturedContext = context;
                Intent stepIntent = new Intent(context, service);
                conn = new ServiceConnection() {
                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }

                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        try {
                            initSportStepInterface(service);
                        } catch (Exception e) {
                            // A reflection failure is shown as a toast and leaves stepInterface
                            // null, so isOpenStport keeps returning false.
                            Toast.makeText(capturedContext, "--------", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                };
                context.bindService(stepIntent, conn, Context.BIND_AUTO_CREATE);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void stopStep(final Activity context) {
        Intent intent = new Intent();
        // Flag "1" is broadcast when a bound interface is being stopped, and flag "2" when no
        // interface was open.
        if (stepInterface != null) {
            if(conn!=null){
                intent.putExtra("flag", "1");
                intent.setAction("com.telvolio.webapp.activity.MainActivity");
                context.sendBroadcast(intent);
                // Taken at once, so a second stop within that second does not unbind it again.
                final ServiceConnection bound = conn;
                conn = null;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Unbinding happens one second after the broadcast, on a background
                            // thread. stepInterface is cleared only then, so isOpenStport stays
                            // true during that second.
                            Thread.sleep(1000);
                            context.unbindService(bound);
                            stepInterface = null;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else {
            intent.putExtra("flag", "2");
            intent.setAction("com.telvolio.webapp.activity.MainActivity");
            context.sendBroadcast(intent);
        }
    }

    /**
     * 计步器是否已开启
     */
    public boolean isOpenStport() {
        return stepInterface != null;
    }

    private void initSportStepInterface(IBinder binder) throws Exception {
        // Scans the interface's nested classes for the one named "$Stub". If none matches,
        // stepInterface stays null.
        Class<?> sportStepInterface = Class.forName("com.today.step.lib.ISportStepInterface");
        Class<?> inner[] = sportStepInterface.getDeclaredClasses();
        Class<?> stub = null;
        for (Class<?> innerItem : inner) {
            Logger.info(innerItem.getName());
            if (innerItem.getName().equals("com.today.step.lib.ISportStepInterface$Stub")) {
                stub = innerItem;
            }
        }
        if (stub != null) {
            stepInterface = stub.getMethod("asInterface", IBinder.class)
                    .invoke(null, binder);
        }
    }

    /**
     * 获取记步器所统计的步数
     * @return 步数
     * @throws Exception
     */
    public int getCurrentTimeSportStep() throws Exception{
        // Returns -1 when no interface is bound. Otherwise the count comes from a reflective call,
        // and any reflection or remote failure propagates to the caller.
        if (stepInterface != null){
            Class<?> sportStepInterface = Class.forName("com.today.step.lib.ISportStepInterface");
            return (int) sportStepInterface.getMethod("getCurrentTimeSportStep").invoke(stepInterface);
        }else{
            return -1;
        }
    }
}
