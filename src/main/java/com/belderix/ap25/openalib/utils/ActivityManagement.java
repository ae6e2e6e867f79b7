/*
 * Keeps three separate lists of weak references to FragmentActivity: general screens, registration
 * screens and device-pairing screens, so each group can be closed together. Screens are added
 * through the instance add methods and closed through the static remove methods. Each remove
 * method empties its list from the front and finishes every activity that is still alive. Weak
 * references let a garbage-collected activity drop out without keeping it in memory.
 */
package com.belderix.ap25.openalib.utils;

import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ActivityManagement {


    /**
     * The lists are static so the remove methods work without an instance. They stay null until
     * the first construction, which the remove methods check for.
     */
    private static LinkedList<WeakReference<FragmentActivity>> activityList;
    private static LinkedList<WeakReference<FragmentActivity>> activityListRegister;
    private static LinkedList<WeakReference<FragmentActivity>> activityListPairDevice;

    private static  ActivityManagement instance = null;

    /**
     * Only lists that are still null are created, so building another instance keeps existing
     * entries.
     */
    public ActivityManagement() {

        if (activityList == null) {

            activityList = new LinkedList<>();
        }
        if (activityListRegister == null) {

            activityListRegister = new LinkedList<>();
        }
        if (activityListPairDevice == null) {

            activityListPairDevice = new LinkedList<>();
        }

    }

    public static ActivityManagement getInstance() {

        if (instance == null) {

            instance = new ActivityManagement();

        }

        return instance;
    }


    public void addActivity(FragmentActivity activity) {

        activityList.add(new WeakReference<>(activity));
    }


    public void addActivityRegiser(FragmentActivity activity) {
        activityListRegister.add(new WeakReference<>(activity));
    }


    public void addActivityPairDevice(FragmentActivity activity) {

        activityListPairDevice.add(new WeakReference<>(activity));
    }


    /**
     * Returns at once if no instance was ever built. Each poll removes the head, so the loop
     * always ends with the list empty. Entries whose activity was collected (get returns null) or
     * is already finishing are dropped without calling finish.
     */
    public static void removeAll() {

        if (activityList == null) return;

        while (activityList.size() != 0) {


            FragmentActivity poll = activityList.poll().get();
            if (poll != null && !poll.isFinishing()) {

                poll.finish();
            }
        }


    }


    /**
     * Same draining as removeAll, applied to the registration list only.
     */
    public static void removeRegisterAll() {

        if (activityListRegister == null) return;

        while (activityListRegister.size() != 0) {


            FragmentActivity poll = activityListRegister.poll().get();
            if (poll != null && !poll.isFinishing()) {

                poll.finish();
            }
        }


    }


    /**
     * Same draining as removeAll, applied to the device-pairing list only.
     */
    public static void removePairDeviceAll() {

        if (activityListPairDevice == null) return;

        while (activityListPairDevice.size() != 0) {


            FragmentActivity poll = activityListPairDevice.poll().get();
            if (poll != null && !poll.isFinishing()) {

                poll.finish();
            }
        }


    }


}
