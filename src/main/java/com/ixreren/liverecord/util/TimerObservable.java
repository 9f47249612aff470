/*
 * Drives a once-per-second clock for registered observers. startToCount launches a background
 * thread that, while isRunning is set, posts message 2 to the handler every second unless
 * callbacks are paused. The handler then calls notifyObservers with the current wall-clock time,
 * so observers run on the handler's thread, not on the counter thread. pauseObservable and
 * resumeObservable only toggle lockNotify, so the thread keeps looping while ticks are skipped.
 * destroyObservable clears isRunning, which ends the loop after its current sleep.
 */
package com.ixreren.liverecord.util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Timer的被观察者
 * 1.启动计时线程，刷新时间
 * 2.添加、去除观察者
 */
public class TimerObservable {
    private static final String TAG = "TimerObservable";

    private static TimerObservable timerObservable;

    /**
     * registerObserver skips null and already-registered observers, so each observer is called at
     * most once per tick.
     */
    ArrayList<TimerObserver> observers = new ArrayList<TimerObserver>();

    /*是否锁住回调，定时每过一秒，会进行一次回调*/
    private volatile boolean lockNotify = false;

    /**
     * A Handler built with no Looper binds to the looper of the thread that creates this object,
     * so instances must be created on a thread that has one, usually the main thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // 每隔一秒，刷新一次时间
                    notifyObservers(System.currentTimeMillis());
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Volatile so that the counter thread sees writes made by startToCount or destroyObservable on
     * other threads.
     */
    private volatile boolean isRunning = false;

    /**
     * 计数器线程
     */
    private TimerCounterThread timerCounterThread;

    private TimerObservable() {
        if (timerCounterThread == null) {
            timerCounterThread = new TimerCounterThread(this);
        }
    }

    /**
     * @return 新的观察者刷新对象
     */
    public static TimerObservable newInstance() {
        return new TimerObservable();
    }

    /**
     * 开启计数线程，开始计时，回调函数会在每隔一秒响应一次
     */
    public void startToCount() {
        isRunning = true;
        // A Java thread can be started only once, so each call creates a new counter thread.
        timerCounterThread = new TimerCounterThread(this);
        timerCounterThread.start();
    }

    /**
     * 停止计时，并且释放资源
     */
    public void destroyObservable() {
        // The loop checks this flag only between sleeps, so one more tick can still arrive after
        // this call.
        isRunning = false;
        if (timerObservable != null) {
            timerObservable.observers.clear();
            timerObservable = null;
            timerCounterThread = null;
        }
    }

    public void registerObserver(TimerObserver timerObserve) {
        if (timerObserve != null && !observers.contains(timerObserve)) {
            observers.add(timerObserve);
        }
    }

    /**
     * 暂停回调,继续计时
     */
    public void pauseObservable() {
        lockNotify = true;
    }

    /**
     * 恢复回调,继续计时
     */
    public void resumeObservable() {
        lockNotify = false;
    }

    public void removeObserver(TimerObserver timerObserve) {
        if (observers.contains(timerObserve)) {
            observers.remove(timerObserve);
        }
    }

    public void notifyObservers(long newTime) {
        for (TimerObserver observer : observers) {
            observer.handleNewTime(newTime);
        }
    }

    /**
     * 计时线程，用于计数
     */
    class TimerCounterThread extends Thread {

        private TimerObservable timerObservable;

        public TimerCounterThread(TimerObservable timerObservable) {
            super();
            this.timerObservable = timerObservable;
        }

        @Override
        public void run() {
            // 每隔一秒钟，刷新一次时间，然后发给handler处理
            while (timerObservable.isRunning) {

                // While paused, ticks are dropped rather than queued, so resuming does not deliver
                // the missed seconds.
                if (!lockNotify) {
                    handler.sendEmptyMessage(2);
                }
                try {
                    // An interrupt is only logged; the loop stops only when isRunning turns false.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

}
