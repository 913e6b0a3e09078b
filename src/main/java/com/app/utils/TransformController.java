/*
 * Static helpers that build an explicit Intent for a given Activity class and start it, optionally
 * with a payload. All payloads use one layout: the value goes into an inner Bundle under
 * ChangeKEY.BUNDLE_KEY, and that Bundle goes into the Intent under ChangeKEY.INTENT_KEY. The
 * receiving screen therefore reads getBundleExtra(INTENT_KEY) first and then the inner key. Some
 * variants add FLAG_ACTIVITY_NEW_TASK, while the three ForResult variants take an Activity and all
 * use request code 1.
 */
package com.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;

/***************************************************************************************************************************
 * 页面跳转的静态工具方法
 *
 */
public class TransformController
{

    /**
     * Starts the target in a new task with no extras, by passing a null payload to
     * transformControllerModel.
     */
    public static void transformController(Context context, Class<?> cls)
    {
        transformControllerModel(context, cls, null);
    }

    /**
     * 简单的跳转
     *
     * @param context
     * @param cla     跳转activity的class
     */
    public static void transformControllerDefaule(Context context, Class<?> cla)
    {
        // No flags are added, so the new screen joins the caller's task.
        Intent intent = new Intent(context, cla);
        context.startActivity(intent);
    }


    /**
     * 简单的跳转 在新的任务栈中启动
     *
     * @param context
     * @param cla     跳转activity的class
     */
    public static <T> void transformControllerModel(Context context, Class<?> cla, T obj)
    {
        Intent intent = new Intent(context, cla);
        // The new-task flag lets a non-Activity Context, such as the application context, start an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 将数据放入intent中
        if (obj != null)
        {
            Bundle bundle = new Bundle();
            // The cast requires obj to implement Parcelable; any other type throws
            // ClassCastException here.
            bundle.putParcelable(ChangeKEY.BUNDLE_KEY, (Parcelable) obj);
            intent.putExtra(ChangeKEY.INTENT_KEY, bundle);
        }
        context.startActivity(intent);
    }


    /**
     * 跳转 传递parcelablelist
     *
     * @param context
     * @param cla           跳转activity的class
     * @param parcelables
     */
    public static <T> void transformControllerModels(Context context, Class<?> cla, ArrayList<? extends Parcelable> parcelables)
    {
        Intent intent = new Intent(context, cla);
        // 将数据放入intent中
        if (parcelables != null)
        {
            Bundle bundle = new Bundle();
            // The list is stored under the same BUNDLE_KEY used for single objects, so the
            // receiver must know whether to read a Parcelable or a list.
            bundle.putParcelableArrayList(ChangeKEY.BUNDLE_KEY, parcelables);
            intent.putExtra(ChangeKEY.INTENT_KEY, bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 简单的跳转 设置是模型加state
     *
     * @param context
     * @param cla     跳转activity的class
     */
    public static <T> void transformControllerModelState(Context context, Class<?> cla, T obj, String state)
    {
        Intent intent = new Intent(context, cla);
        // 将数据放入intent中
        if (obj != null)
        {
            Bundle bundle = new Bundle();
            // The state is stored only when obj is non-null; with a null obj neither value is
            // sent. STATE_KEY is "intent_key" but lives inside the inner Bundle, so it does not
            // clash with BUNDLE_KEY there.
            bundle.putString(STATE.STATE_KEY, state);
            bundle.putParcelable(ChangeKEY.BUNDLE_KEY, (Parcelable) obj);
            intent.putExtra(ChangeKEY.INTENT_KEY, bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 基础的跳转
     * context   上下文
     */
    public static <T> void transformControllerTypeForResult(Activity context, Class<?> cla, int conformMode)
    {
        Intent intent = new Intent(context, cla);
        // 添加KEYCODE页面为了结果页刷新处理不同数据
        if (conformMode > 0)
        {
            Bundle bundle = new Bundle();
            bundle.putInt(ChangeKEY.BUNDLE_KEY, conformMode);
            intent.putExtra(ChangeKEY.INTENT_KEY, bundle);
        }
        // 01 is an octal literal equal to 1. All three ForResult methods use this same code, so
        // onActivityResult cannot tell them apart by request code.
        int requestCode = 01;
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 基础跳转
     * context   上下文
     */
    public static <T> void transformControllerModelForResult(Activity context, Class<?> cla, T obj)
    {
        Intent intent = new Intent(context, cla);
        // 将数据放入intent中
        if (obj != null)
        {
            Bundle bundle = new Bundle();
            bundle.putParcelable(ChangeKEY.BUNDLE_KEY, (Parcelable) obj);
            intent.putExtra(ChangeKEY.INTENT_KEY, bundle);
        }
        int requestCode = 01;
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 带有返回数据的跳转
     *
     * @param context     上下文
     * @param cls         跳转页面
     * @param data        携带的数据
     */
    public static <T> void transformControllerModelSForResult(Activity context, Class<?> cls, Bundle data)
    {
        Intent intent = new Intent(context, cls);
        // The caller's Bundle becomes the inner Bundle as is, even when null, so its own keys are
        // what the receiver reads.
        intent.putExtra(ChangeKEY.INTENT_KEY, data);
        int requestCode = 01;
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 在新的任务栈中跳转，可携带bundle
     *
     * @param context              上下文
     * @param cls                  界面
     * @param data                 可携带的数据
     */
    public static void transformControllerIntPut(Context context, Class<?> cls, Bundle data)
    {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (data != null)
        {
            intent.putExtra(ChangeKEY.INTENT_KEY, data);
        }
        context.startActivity(intent);
    }


    /**
     * 接收跳转过来的key
     */
    public interface ChangeKEY
    {

        /**
         * Outer Intent extra key under which every payload Bundle is stored.
         */
        String INTENT_KEY = "intent_key";
        /**
         * Key for the value inside that inner Bundle.
         */
        String BUNDLE_KEY = "bundle_key";

        String FITNESSMAP = "fitness_map";

        String FIT_MAP_REQUEST = "fit_map_request";


    }


    /**
     * STATE 的key
     */
    public interface STATE
    {

	    String STATE_KEY = "intent_key";

    }

}
