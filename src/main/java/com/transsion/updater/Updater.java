/*
 * Static entry point and shared state of the update prompt. initialize registers an
 * ActivityTracker and queues InitTask on a single-thread executor, so config and preferences load
 * before any check that a later activity start queues. A check either fetches Remote Config first,
 * with FetchCompleteListener and ApplyConfigTask calling back into doUpdate, or runs doUpdate at
 * once. doUpdate applies the ignore flag, the prompt count, the interval and the version range,
 * then posts a notification for type 1 or shows UpdateDialog for types 2 and 3, and records the
 * prompt in preferences.
 */
package com.transsion.updater;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Keep;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Calendar;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Updater
 * 更新通知SDK
 * 负责从Firebase读取配置并处理通知逻辑
 * <p>
 * 约定如下：
 * <p>
 * 配置类型（type）：
 * 1->通知栏提醒
 * 2->弹窗提醒
 * 3->强制升级
 */
@SuppressWarnings("ALL")
public class Updater {

    /**
     * Set by initialize and used for preferences, package info, notifications and starting the
     * store, so initialize must run first.
     */
    static Context appContext = null;

    // 当前的Activity
    static Activity currentActivity = null;

    // 当前已启动的Activity个数
    static int startedActivityCount = 0;

    // 最新的配置
    static UpdateInfo updateInfo = null;

    // 配置缓存
    static SharedPreferences prefs = null;

    // 今日内fetch次数（限流）
    private static int fetchCountToday = 0;

    // 上次读取fetch的日期
    private static int fetchDayOfMonth = -1;

    // 标记是否已排队进行检查
    static boolean checkScheduled = false;

    // 标记是否强制忽略升级
    static boolean ignoreNextUpdate = false;

    // 已展示的对话框
    static UpdateDialog updateDialog = null;

    // 后台线程
    static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 初始化
     *
     * @param context Context，可以是Application，也可以是Activity
     */
    @Keep
    @SuppressWarnings("unused")
    public static void initialize(Context context) {
        // Defaults to fetching remote config before each check.
        initialize(context, true);
    }

    /**
     * 初始化
     *
     * @param context        Context，可以是Application，也可以是Activity
     * @param isAutoDownload 是否在检查时先拉取远程配置
     */
    @Keep
    public static void initialize(Context context, final boolean isAutoDownload) {

        // 获取全局上下文
        appContext = context.getApplicationContext();

        // 后台线程初始化
        executor.execute(new InitTask());

        // 注册生命周期监听者
        final Application application = (Application) context.getApplicationContext();
        // The tracker keeps isAutoDownload and hands it to each UpdateCheckTask it queues.
        application.registerActivityLifecycleCallbacks(new ActivityTracker(isAutoDownload));
    }

    /**
     * 执行从Firebase拉取新的配置
     *
     * @param showDialogIfNeed 拉取成功后是否执行升级提醒
     */
    @Keep
    public static void doFetchConfig(final boolean showDialogIfNeed) {
        try {
            Log.i("Updater", "do fetch config start");
            final Calendar calendar = Calendar.getInstance();
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            // Counts fetch calls per day of month: the first call on a new day resets the count to
            // 0, and each later call that day adds 1 before the check. Calls with counts 0 to 4
            // fetch, and the sixth call that day, at 5, is refused.
            if (dayOfMonth == fetchDayOfMonth) {
                fetchCountToday++;
            } else {
                fetchDayOfMonth = dayOfMonth;
                fetchCountToday = 0;
            }
            if (fetchCountToday >= 5) {
                Log.i("Updater", "fetch count exceed max, ignore update, count=" + fetchCountToday);
                return;
            }
            // The fetch is asynchronous; applying the result and any prompt happen in
            // FetchCompleteListener.
            FirebaseRemoteConfig.getInstance()
                    .fetch()
                    .addOnCompleteListener(new FetchCompleteListener(showDialogIfNeed));
        } catch (Exception e) {
            // Any failure is logged, and the check ends without a prompt.
            Log.e("Updater", "fetch config failed", e);
        }
    }

    /**
     * 强制下一次不执行升级
     */
    @Keep
    @SuppressWarnings("unused")
    public static void forceIgnoreNextUpdate() {
        // Read at the start of doUpdate; only ActivityTracker clears it, on a destroy while no
        // activity is started.
        ignoreNextUpdate = true;
    }

    /**
     * 读取当前已激活的配置
     */
    static UpdateInfo fetchUpdateInfo() {
        try {
            final String rule = FirebaseRemoteConfig.getInstance().getString("update_rule");
            final String content = FirebaseRemoteConfig.getInstance().getString("update_content");

            Log.i("Updater", "========= update_all ========");
            Log.i("Updater", rule);
            Log.i("Updater", "========= update_content ========");
            Log.i("Updater", content);

            // update_rule is parsed as JSON into UpdateInfo, while update_content is kept as raw
            // text. A parse failure gives null from JsonMapper, and any exception here also
            // returns null; either way doUpdate skips.
            final UpdateInfo ret = JsonMapper.fromJson(rule, UpdateInfo.class);
            if (ret != null) {
                ret.setUpdateContent(content);
            }

            return ret;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 执行升级
     */
    static void doUpdate() {
        Log.i("Updater", "do update start");

        // 检查是否ignore next update
        if (ignoreNextUpdate) {
            Log.i("Updater", "force ignore next update");
            return;
        }

        // 检查配置是否合法
        if (updateInfo == null) {
            Log.i("Updater", "update info is null, ignore do update");
            return;
        }

        // 检查是否已经超过建议的频率
        final int suggestedTimes = prefs.getInt("do_update_times", 0);
        // E.g. updateFreq 3 with do_update_times 3 stops here. prefs must already be set, which
        // the single executor ensures for check tasks queued after InitTask.
        if (suggestedTimes >= updateInfo.getUpdateFreq()) {
            Log.i("Updater", "update times exceed max, max=" + updateInfo.getUpdateFreq());
            return;
        }

        // 距离上次建议的时间是否已超过建议的时间
        final long lastSuggestedTime = prefs.getLong("last_notify_time", 0L);
        // updateInterval is in days, and 24L makes the product a long: 2 days is 172,800,000 ms. A
        // missing last_notify_time reads as 0, so the elapsed time is counted from the epoch.
        if (System.currentTimeMillis() - lastSuggestedTime < updateInfo.getUpdateInterval() * 24L * 60L * 60L * 1000L) {
            Log.i("Updater", "update interval not expired, need " + updateInfo.getUpdateInterval() + " days, now interval =" + (System.currentTimeMillis() - prefs.getLong("last_notify_time", 0L)));
            return;
        }

        try {
            // 获取当前的版本号
            PackageManager pm = appContext.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
            // Bounds are inclusive: with min 10 and max 20, versionCodes 10 and 20 are prompted
            // and 21 is not.
            int currentVerCode = pi.versionCode;

            // 判断是否在当前版本设定的范围内
            if (currentVerCode < updateInfo.getUpdateMinVer() || currentVerCode > updateInfo.getUpdateMaxVer()) {
                Log.i("Updater", "update version not match, min=" + updateInfo.getUpdateMinVer() + ", max=" + updateInfo.getUpdateMaxVer() + ", now=" + currentVerCode);
                return;
            }

            Log.i("Updater", "start do update");

            final int type = updateInfo.getUpdateType();
            switch (type) {
                case 1: {
                    Log.i("Updater", "do update, notification type");

                    // 通知栏提醒
                    NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Channels exist from Android 8.0; the builder is later tied to this same
                    // channel id.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("update", "notification", NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(channel);
                    }

                    final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appContext.getPackageName()));
                    i.setPackage("com.android.vending");
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Tapping opens this app's Play Store page. FLAG_UPDATE_CURRENT updates a
                    // pending intent already held under the same request code, and the same number
                    // as the notify id makes a later notification replace an earlier one.
                    PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 6636321, i, PendingIntent.FLAG_UPDATE_CURRENT);

                    RemoteViews contentView = new RemoteViews(appContext.getPackageName(), R.layout.layout_update_notification);
                    Drawable icon = pi.applicationInfo.loadIcon(pm);
                    // An adaptive or vector launcher icon is drawn onto a bitmap of its own size.
                    if (!(icon instanceof BitmapDrawable)) {
                        Bitmap bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                        icon.draw(canvas);
                        icon = new BitmapDrawable(appContext.getResources(), bitmap);
                    }
                    contentView.setImageViewBitmap(R.id.iv_custom_icon, ((BitmapDrawable) icon).getBitmap());
                    contentView.setTextViewText(R.id.tv_custom_content, updateInfo.getUpdateContent());

                    // The custom RemoteViews layout carries the app icon and update_content;
                    // auto-cancel removes the notification once it is tapped.
                    Notification.Builder notificationBuilder = new Notification.Builder(appContext)
                            .setSmallIcon(android.R.drawable.stat_notify_sync)
                            .setAutoCancel(true)
                            .setContent(contentView)
                            .setContentIntent(pendingIntent);

                    // Android8以上要设定一个Channel
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationBuilder.setChannelId("update");
                    }
                    // 发出通知内容
                    notificationManager.notify(6636321, notificationBuilder.build());
                }
                break;

                case 2:
                case 3: {
                    Log.i("Updater", "do update, normal dialog");

                    // The dialog needs a live activity for its window; without one this returns
                    // before the prompt is counted.
                    if (currentActivity != null && !currentActivity.isFinishing()) {
                        // The dialog must be created and shown on the UI thread, while doUpdate
                        // runs on the executor.
                        currentActivity.runOnUiThread(new ShowDialogTask());
                    } else {
                        Log.i("Updater", "activity is finished, ignore");
                        return;
                    }
                }
                break;

                default: {
                    // An unknown type still reaches the prompt recording below.
                    Log.i("Updater", "unknown type=" + type);
                }
                break;
            }

            // Counts this prompt and stamps its time for the frequency and interval checks. It is
            // reached after a type 1 notification, a posted dialog or an unknown type.
            prefs.edit()
                    .putInt("do_update_times", prefs.getInt("do_update_times", 0) + 1)
                    .apply();
            prefs.edit()
                    .putLong("last_notify_time", System.currentTimeMillis())
                    .apply();
        } catch (Exception e) {
            // An exception before the preference edits leaves the prompt unrecorded.
            Log.e("Updater", "do update error", e);
        }
    }

    /**
     * 跳转到目标商店
     */
    @Keep
    @SuppressWarnings("unused")
    public static void gotoGooglePlay() {
        try {
            // NEW_TASK is needed because the activity starts from the application context rather
            // than from an activity.
            final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appContext.getPackageName()));
            i.setPackage("com.android.vending");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(i);
        } catch (Exception e) {
            Log.e("Updater", "goto google play failed, call system chooser");
            // Retries the same market URI without the Play Store package, so any app that handles
            // it can open it; a second failure is dropped.
            try {
                final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appContext.getPackageName()));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(i);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 检查是否有新版本可用
     */
    @Keep
    @SuppressWarnings("unused")
    public static boolean hasNewVersion() {
        // Independent of the prompt limits: true only when a config is loaded and the installed
        // versionCode is below updateLatestVer, e.g. 41 against 42.
        if (updateInfo != null) {
            try {
                PackageManager pm = appContext.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(appContext.getPackageName(), 0);
                return pi.versionCode < updateInfo.getUpdateLatestVer();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    // 判断Update Dialog是否显示在前台
    @Keep
    @SuppressWarnings("unused")
    public static boolean isUpdateDialogShowing() {
        // The field is cleared only when the dialog's activity is destroyed, not when a button
        // dismisses the dialog, so isShowing decides the result.
        return updateDialog != null && updateDialog.isShowing();
    }

}
