/*
 * Single-consumer queue: any thread calls queueObject, which appends under the queue's monitor and
 * wakes the worker. run takes the head under the same monitor and calls the listener outside it,
 * so a slow listener never blocks producers. Listener exceptions are logged and the loop goes on.
 * onDestroy clears the flag, empties the queue, drops the listener and interrupts, which ends run
 * at its next check or wait.
 */
package com.syvitro.utils;

import java.util.LinkedList;

/**
 * A worker thread that hands queued objects, one at a time and in order, to its listener.
 * It starts on construction; onDestroy drops what is left and ends it.
 */
public class DBSynchonizationThread extends Thread {
    private final LinkedList<Object> mQueue = new LinkedList<>();
    private OnDBSynchonizationListener mListener;
    /**
     * Volatile so the worker sees onDestroy's write without holding the lock.
     */
    private volatile boolean isRunning = true;

    public DBSynchonizationThread(OnDBSynchonizationListener listener, int priority) {
        super("DBSynchonizationThread");
        mListener = listener;
        setPriority(priority);
        start();
    }

    public void queueObject(Object object) {
        synchronized (mQueue) {
            mQueue.add(object);
            mQueue.notifyAll();
        }
    }

    public void onDestroy() {
        isRunning = false;
        synchronized (mQueue) {
            mQueue.clear();
            mQueue.notifyAll();
        }
        mListener = null;
        interrupt();
    }

    @Override
    public void run() {
        while (isRunning) {
            Object object;
            synchronized (mQueue) {
                while (isRunning && mQueue.isEmpty()) {
                    try {
                        mQueue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!isRunning) {
                    return;
                }
                object = mQueue.removeFirst();
            }
            // Read once into a local because onDestroy may null the field between the check and
            // the call.
            OnDBSynchonizationListener listener = mListener;
            if (listener != null) {
                try {
                    listener.onExcute(object);
                } catch (Exception e) {
                    DBLog.e("DBSynchonizationThread", "onExcute: " + e);
                }
            }
        }
    }

    public interface OnDBSynchonizationListener {
        void onExcute(Object object);
    }
}
