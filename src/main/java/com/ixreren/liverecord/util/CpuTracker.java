/*
 * Measures this app's share of total CPU time once a second on a worker thread and delivers the
 * rate, as a percentage string, to a Notify callback through a Handler. One instance is kept in a
 * static field. startTrack sets the running flag and starts the thread. stopTrack clears the flag
 * and interrupts the thread so its one-second sleep ends early, after which queued rate messages
 * are removed.
 */
package com.ixreren.liverecord.util;

import android.os.Handler;
import android.os.Message;

public class CpuTracker {

    private boolean isRunning = false;
    private Thread workThread;
    private Notify notify;
    private static CpuTracker cpuTracker;

    /**
     * The Handler is built without a Looper argument, so it binds to the looper of the thread that
     * creates the tracker, and notify runs on that thread.
     */
    private Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message code 100 carries the rate string. The message is dropped when no Notify is
            // set.
            if(msg.what==100 && notify!=null){
                notify.notify((String)msg.obj);
            }
        }
    };

    private CpuTracker(){

    }

    public void setNotify(Notify notify) {
        this.notify = notify;
    }

    public static CpuTracker getCpuTracker(){
        if(cpuTracker==null){
            cpuTracker = new CpuTracker();
        }
        return cpuTracker;
    }

    public void startTrack(){
        workThread = new WorkThread(this);
        isRunning = true;
        workThread.start();
    }

    public void stopTrack(){
        isRunning = false;
        if(workThread!=null){
            try {
                workThread.interrupt();
            }catch (Exception e){

            }
        }
    }

    class WorkThread extends Thread{
        private CpuTracker cpuTracker;
        public WorkThread(CpuTracker cpuTracker){
            this.cpuTracker = cpuTracker;
        }

        @Override
        public void run() {
            try {
                while (cpuTracker.isRunning){
                    float total1 = DeviceUtil.getTotalCpuTime();
                    float cpu1 = DeviceUtil.getAppCpuTime();
                    Thread.sleep(1000);
                    float total2 = DeviceUtil.getTotalCpuTime();
                    float cpu2 = DeviceUtil.getAppCpuTime();
                    // The rate is the app's CPU delta divided by the total CPU delta across the
                    // sleep. Example: if app time rises by 5 while total rises by 200, the result
                    // is 100*5/200 = 2.50%.
                    String cpuRate =  String.format("%.2f", 100 * (cpu2 - cpu1) / (total2 - total1))+"%";
                    Message message =new Message();
                    message.what=100;
                    message.obj =cpuRate;
                    handler.sendMessage(message);
                }
            } catch (InterruptedException e) {

            }
            // Clears rate messages that are still queued, so none reach Notify after tracking
            // stops.
            handler.removeMessages(100);
        }
    }

    public interface Notify{
        void notify(String cpuRate);
    }
}
