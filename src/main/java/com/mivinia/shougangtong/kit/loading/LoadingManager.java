/*
 * Keeps a two-level registry of loading dialogs: the outer key is a caller name string, the inner
 * key a tag, and each value a dialog created on first use. init must run once before any other
 * method, because the outer map is only created there. showLoading and createLoading add a missing
 * caller entry and dialog on demand. isDialogShowing and dismissLoading expect the tag to exist
 * and throw IllegalStateException when it was never created. releaseAllLoadingDialog dismisses a
 * caller's dialogs and drops its entry, so later calls start from nothing; all callers share the
 * singleton's map with no locking.
 */
package com.mivinia.shougangtong.kit.loading;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mivinia.common.util.log.Logger;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import io.rong.imkit.widget.LoadingDialog;

import java.util.Iterator;
import java.util.Map;

/**
 * 单例，用于统一管理应用中出现的 LoadingDialog
 */

public class LoadingManager {
    /**
     * 通过 Class 全限定名称 作为键来区分不同类声明的 LoadingDialog
     * <p>
     *     内层 String 保存的是 TagName
     *</p>
     */
    private ArrayMap<String,ArrayMap<String, LoadingDialog>> dialogMaps;

    /**
     * 使用静态内部类来实现单例模式
     * 线程安全、延迟加载
     */

    private static class Holder {
        private static final LoadingManager INSTANCE = new LoadingManager();
    }

    /**
     * 获取唯一的 LoadingManager 实例
     */
    public static LoadingManager getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * Calling init again keeps the existing map and every dialog in it; 16 is only the starting
     * capacity.
     */
    public void init(){
        if (dialogMaps == null){
            dialogMaps = new ArrayMap<>(16);
        }
    }

    /**
     * Private, so getInstance is the only way to reach an instance.
     */
    private LoadingManager(){
    }

    /**
     *
     * @param context Context
     * @param callerCanonicalName 调用类的 CanonicalName
     * @param loadingTagName 为当前调用弹窗加载标识 为调用时需要执行的加载标识
     * <p>TagName 用于区分同一个类中同时需要加载的 LoadingDialog</p>
     */
    public void showLoading(@NonNull Context context, @NonNull String callerCanonicalName, @NonNull String loadingTagName){
        // Passes null text, so the dialog keeps whatever detail label an earlier call gave it.
        showLoading(context, callerCanonicalName, loadingTagName, null);
    }

    /**
     *
     * @param callerCanonicalName String CanonicalName
     * <p>初始化 LoadingDialog 集合
     *    用于随后每个对应的 TagName 统一加载、卸载、管理 LoadingDialog
     *</p>
     */
    public void initLoading(@NonNull String callerCanonicalName){
        // @NonNull is only an annotation, so null can still arrive at runtime and is checked here;
        // a null or empty name only logs.
        if (callerCanonicalName != null && !callerCanonicalName.isEmpty() ){
            // A key mapped to null also gets a fresh inner map, while an existing non-null map is
            // kept, so repeated calls never drop dialogs.
            if (!dialogMaps.containsKey(callerCanonicalName) || dialogMaps.get(callerCanonicalName) == null){
                Logger.info("SealMeetingLoadingDialogUtil", callerCanonicalName + " call initLoading");
                ArrayMap<String,LoadingDialog> dialogMap = new ArrayMap<>();
                dialogMaps.put(callerCanonicalName,dialogMap);
            }
        }else{
            Logger.error("SealMeetingLoadingDialogUtil", " There are classes that call initLoading in LoadingManager, but Context or CanonicalName is empty ");
        }
    }

    /**
     *
     * @param callerCanonicalName String CanonicalName
     * @param loadingTagName String TagName
     * @return boolean 当前对应的 LoadingDialog 状态
     * <p>获取当前对应的 LoadingDialog 状态
     *      如果类没有初始化将返回默认值 false
     *      如果类没有创建 LoadingDialog 将抛出异常 IllegalStateException
     * </p>
     */
    public boolean isDialogShowing(@NonNull String callerCanonicalName, @NonNull String loadingTagName){
        if (callerCanonicalName != null && !callerCanonicalName.isEmpty() && loadingTagName != null && !loadingTagName.isEmpty()){
            // A caller never initialised, or already released, gives false instead of an
            // exception.
            if (!dialogMaps.containsKey(callerCanonicalName)){
                Logger.info("SealMeetingLoadingDialogUtil", callerCanonicalName + " call getDialogIsShow，TagName: " + loadingTagName );
                return false;
            }

            // The inner map is read through its raw SimpleArrayMap parent type, so get returns
            // Object and needs the cast below.
            SimpleArrayMap myDialogMap =
                    (SimpleArrayMap) dialogMaps.get(callerCanonicalName);

            // A tag stored with a null value gives false, while a tag never stored at all throws
            // below.
            if (myDialogMap.containsKey(loadingTagName) ){
                LoadingDialog dialog = (LoadingDialog) myDialogMap.get(loadingTagName);
                Logger.info("SealMeetingLoadingDialogUtil", callerCanonicalName + " call getDialogIsShow，TagName: " + loadingTagName );
                if (dialog != null){
                    return dialog.isShowing();
                }else{
                    return false;
                }

            }else{
                Logger.error("SealMeetingLoadingDialogUtil", callerCanonicalName + " call getDialogIsShow, but the class has not created a LoadingDialog，TagName： " + loadingTagName );
                throw new IllegalStateException(" LoadingDialog has not been created, loadingTagName：" + loadingTagName );
            }

        }else{
            Logger.error("SealMeetingLoadingDialogUtil", " There are classes that call getDialogIsShow in LoadingManager, but CanonicalName or Tag is empty " );
            return false;
        }
    }

    /**
     *
     * @param context Context
     * @param callerCanonicalName String CanonicalName
     * @param loadingTagName String TagName
     * @return LoadingDialog
     * <p>
     *     返回对应 CanonicalName TagName 的 LoadingDialog
     *     否则创建
     * </p>
     */
    public LoadingDialog createLoading(@NonNull Context context, @NonNull String callerCanonicalName, @NonNull String loadingTagName){
        // Unlike showLoading, the context is not checked here; an empty name or tag returns null.
        if (callerCanonicalName != null&& !callerCanonicalName.isEmpty() && loadingTagName != null && !loadingTagName.isEmpty() ){

            if (!dialogMaps.containsKey(callerCanonicalName)){
                Logger.info("SealMeetingLoadingDialogUtil", callerCanonicalName + " call createLoading, but the class is not initialized, so initLoading is called，TagName： " + loadingTagName );
                initLoading(callerCanonicalName);
            }

            SimpleArrayMap myDialogMap =
                    (SimpleArrayMap) dialogMaps.get(callerCanonicalName);

            // An existing dialog is reused: a second call with the same caller and tag returns the
            // same instance, still bound to the context passed the first time.
            if (myDialogMap.containsKey(loadingTagName) && myDialogMap.get(loadingTagName) != null){
                return (LoadingDialog) myDialogMap.get(loadingTagName);
            }else{
                // The new dialog is stored under the tag, which also replaces an entry that held
                // null.
                LoadingDialog loadingDialog = LoadingDialog.create(context);
                myDialogMap.put(loadingTagName,loadingDialog);
                return loadingDialog;
            }

        }else{
            Logger.error("SealMeetingLoadingDialogUtil", " There are classes that call createLoading in LoadingManager, but Context or CanonicalName or Tag is empty " );

            return null;
        }
    }


    /**
     *
     * @param callerCanonicalName CanonicalName
     * <p>当前类的全部 LoadingDialog 释放
     * </p>
     */
    public void releaseAllLoadingDialog(@NonNull String callerCanonicalName){
        if (callerCanonicalName != null && !callerCanonicalName.isEmpty() ){
            // A caller with no entry has nothing to dismiss, so the method returns before touching
            // the map.
            if (!dialogMaps.containsKey(callerCanonicalName) ){
                Logger.info("SealMeetingLoadingDialogUtil", callerCanonicalName + " call ReleaseAllLoadingDialog, but this class does not create a LoadingDialog " );
                return ;
            }

            ArrayMap<String,LoadingDialog> myDialogMap =
                    dialogMaps.get(callerCanonicalName);

            if (myDialogMap.size() > 0){

                Iterator<Map.Entry<String,LoadingDialog>> iterator = myDialogMap.entrySet().iterator();

                while (iterator.hasNext()){
                    Map.Entry<String,LoadingDialog> entry = iterator.next();
                    if (entry.getValue() != null){
                        // Each dialog is dismissed before the map is cleared, so none stays on
                        // screen once its reference is gone.
                        entry.getValue().dismiss();
                    }
                }
                myDialogMap.clear();
            }

            Logger.info("SealMeetingLoadingDialogUtil", callerCanonicalName + " call releaseAllLoadingDialog");
            // After removal, showLoading initialises the caller again and creates new dialogs, and
            // isDialogShowing returns false instead of throwing.
            dialogMaps.remove(callerCanonicalName);
            return ;

        }else{
            Logger.error("SealMeetingLoadingDialogUtil", " There are classes that call releaseAllLoadingDialog in LoadingManager, but CanonicalName is empty " );
            return ;
        }
    }

    /**
     *
     * @param context Context
     * @param callerCanonicalName String CanonicalNam
     * @param loadingTagName String TagName
     * @param text String Dialog提示文字
     *
     *
     *  显示当前对应的 LoadingDialog
     *      1、如果类没有初始化，初始化类
     *      2、如果没有创建 LoadingDialog，先创建
     *      3、显示
     */
    public void showLoading(@NonNull Context context, @NonNull String callerCanonicalName, @NonNull String loadingTagName,String text){
        // Only this method checks the context; any failed check just logs, with nothing shown.
        if (context != null && callerCanonicalName != null&& !callerCanonicalName.isEmpty() && loadingTagName != null && !loadingTagName.isEmpty() ){

            if (!dialogMaps.containsKey(callerCanonicalName)){
                Logger.info("SealMeetingLoadingDialogUtil", callerCanonicalName + " call showLoading, but the class is not initialized, so initLoading is called，TagName： " + loadingTagName );
                initLoading(callerCanonicalName);
            }

            SimpleArrayMap myDialogMap =
                    (SimpleArrayMap) dialogMaps.get(callerCanonicalName);

            if (myDialogMap.containsKey(loadingTagName)){
                LoadingDialog dialog = (LoadingDialog) myDialogMap.get(loadingTagName);
                // Null or empty text leaves the label set by an earlier call unchanged.
                if (text != null && !text.isEmpty()){
                    dialog.setDetailLabel(text);
                }
                dialog.show();
            }else{
                Logger.info("SealMeetingLoadingDialogUtil", callerCanonicalName + " call showLoading, but the class has not created a LoadingDialog, so CreateLoadingDialog is called first，TagName: " + loadingTagName );
                // createLoading checks the arguments again and stores the new dialog, so the next
                // show for this tag takes the branch above.
                LoadingDialog dialog = createLoading(context,callerCanonicalName,loadingTagName);

                if (text != null && !text.isEmpty()){
                    dialog.setDetailLabel(text);
                }
                dialog.show();
            }
        }else{
            Logger.error("SealMeetingLoadingDialogUtil", " There are classes that call showLoading in LoadingManager, but Context or CanonicalName or Tag is empty " );
        }
    }

    /**
     *
     * @param callerCanonicalName String CanonicalName
     * @param loadingTagName String TagName
     * <p>关闭对应的 LoadingDialog
     *      1、如果没有初始化，初始化类
     *      2、如果没有创建 LoadingDialog，抛出异常
     *      3、关闭
     * </p>
     */

    public void dismissLoading(@NonNull String callerCanonicalName, @NonNull String loadingTagName){
        if (callerCanonicalName != null && !callerCanonicalName.isEmpty() && loadingTagName != null && !loadingTagName.isEmpty()){

            // Initialising here only creates an empty inner map, so for an unknown caller the tag
            // check below fails and the method throws.
            if (!dialogMaps.containsKey(callerCanonicalName)){
                Logger.info("SealMeetingLoadingDialogUtil", callerCanonicalName + " call dismissLoading, but the class is not initialized, so initLoading is called，TagName: " + loadingTagName );
                initLoading(callerCanonicalName);
            }

            SimpleArrayMap myDialogMap =
                    (SimpleArrayMap) dialogMaps.get(callerCanonicalName);

            if (myDialogMap.containsKey(loadingTagName)){
                LoadingDialog dialog = (LoadingDialog) myDialogMap.get(loadingTagName);
                Logger.info("SealMeetingLoadingDialogUtil", callerCanonicalName + " call dismissLoading，TagName: " + loadingTagName );
                // The dialog stays in the map after dismiss, so a later showLoading with the same
                // tag shows this same instance again.
                dialog.dismiss();
            }else{
                Logger.error("SealMeetingLoadingDialogUtil", callerCanonicalName + " call dismissLoading, but the class has not created a LoadingDialog，TagName： " + loadingTagName );
                throw new IllegalStateException(" LoadingDialog has not been created, loadingTagName：" + loadingTagName );
            }
        }else{
            Logger.error("SealMeetingLoadingDialogUtil", " There are classes that call dismissLoading in LoadingManager, but CanonicalName or Tag is empty " );
        }
    }
}
