/*
 * Static bridge that lets a Unity game, or a host that passes an HtmlCallback, start the ad SDK,
 * request ads, show dialogs and icons, and send gameplay logs. init(Activity) runs the one-time
 * setup and stores the Activity in activ. setHandleName builds the shared callback that every
 * showAd path passes to AdController.showAd, so it should run before ads are requested; otherwise
 * a null callback is passed. Several show methods set a boolean, clear it from a thread that
 * sleeps two seconds, and ignore repeated calls in that window. Ad success goes back either to
 * htmlCallback or as a Unity message to handleName, and each logging method sends one event to
 * FlurryApiAbsent and as nested JSON through LogSender.
 */
package com.obnolix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.absent.absentflurry.FlurryApiAbsent;
import com.adsdk.api.core.AdLog;
import com.adsdk.ui.AdController;
import com.ads.mediation.core.AdScheduler;
import com.ads.sdk.core.plugin.model.AdModel;
import com.adsdk.api.core.ads.config.ConfigLoader;
import com.adsdk.api.core.ads.dialog.LargeIconDialog;
import com.adsdk.mediation.core.ads.manager.AdDispatcher;
import com.adsdk.mediation.core.ads.manager.AdGate;
import com.adsdk.api.core.ads.gate.ShareGate;
import com.adsdk.api.core.ads.gate.VideoIcon;
import com.adsdk.api.core.ads.list.ListDialog;
import com.adsdk.api.core.ads.listener.AdShowListener;
import com.adsdk.api.core.ads.net.AdDataLoader;
import com.adsdk.api.core.ads.report.Reporter;
import com.adsdk.api.core.ads.report.SdkBootstrap;
import com.adsdk.api.core.ads.stats.GameStartInfo;
import com.adsdk.api.core.ads.stats.LogSender;
import com.adsdk.api.core.ads.stats.StartReporter;
import com.unity3d.player.UnityPlayer;
import com.urlabsent.ConfigAbsent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityCallOffAbsent {
    /**
     * Set on every init(Activity) call, not only the first; showAd(int) reads it, so that overload
     * needs init to have run.
     */
    public static Activity activ = null;

    public static boolean isVip = false;


    public static int first_start_time = -1;
    public static int next_show_time = -1;


    /**
     * Stays 0 except on the launch where the user_login_key preference was not yet stored; init
     * then sets it to the current time in milliseconds.
     */
    public static long firstLoginTime = 0;    //第一次登录时间


    public static long adStartTime = 0;
    /**
     * Set once by init and also sent in the GameStartInfo report, both raw and formatted to the
     * second.
     */
    public static long game_startTimeStamp = 0;//游戏开始时间戳

    public static long videoStartTime = 0;
    public static long video_next_show_time = 0;


    public static long ad_init_amount = 2;
    public static long video_init_amount = 2;

    public static long ad_init_delay = 0;
    public static long video_init_delay = 0;


    public static long shareCount = 1;
    public static long shareDelays = 0;
    public static long evaluate_Delays = 0;

    public static int check_install = 1;

    public static int pop_attention = 1;
    public static int show_atticon_type = 1;
    public static int open_obb = 0;


    public static long rewardAdStartTime = 0;

    public static int index = 0;


    /**
     * Guards the one-time part of init; the init overloads that take extra arguments neither check
     * nor set it.
     */
    private static boolean isInit = false;

    /**
     * Set only by initJava; while non-null it receives success events instead of the Unity
     * message, so a caller that never uses initJava leaves it null.
     */
    private static HtmlCallback htmlCallback = null;


    /**
     * Debounce flags: each is set when a show call starts and cleared by a helper thread after
     * 2000 ms, so a second call in that window is dropped. Example: showVideo at t=0 ms shows, a
     * call at t=1500 ms is ignored, a call at t=2100 ms shows again.
     */
    private static boolean isShowBanner = false;
    private static boolean isShowAd = false;

    private static boolean isShowVideo = false;
    private static boolean isShowShare = false;
    /**
     * One-shot flag for getNetInfo; it is never cleared, so the ad data load runs at most once per
     * process.
     */
    private static boolean isGetInfo = false;

    private static boolean isShowAttention = false;
    /**
     * Shared by showAd(Activity,String) and newShowAd, so an ad shown through either blocks both
     * for two seconds; showBanner, showFullAd and showVideo also pass through it after their own
     * flag.
     */
    private static boolean isShowAllAd = false;

    public static String userName = null;
    public static String vipName;

    public static int gameLevel = -1;

    private UnityCallOffAbsent() {
    }

    private UnityCallOffAbsent(Context context) {
    }

    private UnityCallOffAbsent(String text) {
    }

    public void UnityCallOffAbsentStart() {

    }

    /**
     * Stores the callback first so the listener built by setHandleName routes success to it,
     * passes an empty handle name, then runs init.
     */
    public static void initJava(Activity _this, HtmlCallback callback) {
        htmlCallback = callback;
        setHandleName(_this, "");
        init(_this);
    }

    /**
     * Every call updates activ, but the SDK setup runs only on the first call. Inside the try,
     * AdController and Reporter are initialised before StartReporter sends the start report and
     * before ConfigLoader and getNetInfo load data. An exception in that block is logged and skips
     * the remaining steps, yet isInit stays true, so a later call does not retry.
     */
    public static void init(Activity _this) {
        activ = _this;
        if (!isInit) {
            isInit = true;
            AdScheduler.requestAd();
            AdScheduler.initSdks();
            AdScheduler.requestAd();
            AdScheduler.init(_this);

            // All three start times take the same init moment.
            adStartTime = System.currentTimeMillis();
            videoStartTime = System.currentTimeMillis();
            rewardAdStartTime = System.currentTimeMillis();

            SharedPreferences sp = _this.getSharedPreferences("user_login_file", Context.MODE_PRIVATE);
            // getString returns the given default when the key has never been written, so this
            // branch runs only on a launch with no stored mark; commit writes synchronously, so
            // the mark is stored before setup continues.
            if ("".equals(sp.getString("user_login_key", ""))) {
                sp.edit().putString("user_login_key", "true").commit();
                firstLoginTime = System.currentTimeMillis();
            }

            try {
                game_startTimeStamp = System.currentTimeMillis();
                // SimpleDateFormat uses the device's default time zone and locale here.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
                String startText = sdf.format(new Date(game_startTimeStamp));
                // The start report carries type 1, the formatted text and the raw millisecond
                // timestamp.
                GameStartInfo info = new GameStartInfo();
                info.setType(1);
                info.setStartTimeText(startText);
                info.setStartTimeStamp(game_startTimeStamp);

                AdLog.info(_this);
                AdLog.debug("init");
                AdController.init(_this);
                Reporter.init(_this);
                StartReporter.report(_this, info);
                ConfigLoader.getInstance().load(_this);
                UnityCallOffAbsent.getNetInfo();
                SdkBootstrap.start();
                FlurryApiAbsent.reflowUser();

            } catch (Exception e) {
                AdLog.error(e);
            }
        }
    }

    /**
     * Loads the ad data on a background thread so the network work stays off the caller's thread;
     * errors are only logged.
     */
    public static void getNetInfo() {
        if (!isGetInfo) {
            isGetInfo = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        AdLog.info("获取下发广告数据");
                        AdDataLoader.load();
                    } catch (Exception e) {
                        AdLog.error(e);
                    }
                }
            }.start();
        }
    }


	/*分享*/

    public static void shareFb(final Activity _this) {
        // Allows one share action per two seconds. On the UI thread it checks the gate first and
        // records afterwards: the toast appears only when the gate is not done and lastShareTime
        // is non-zero, and record runs after that check in every case.
        if (!isShowShare) {
            isShowShare = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        isShowShare = false;
                    } catch (Exception e) {
                        AdLog.error(e);
                    }
                }
            }.start();
            _this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!ShareGate.getInstance().isDone() && ShareGate.lastShareTime != 0) {

                        toast("Completed today’s sharing!");
                    }
                    ShareGate.getInstance().record();
                }
            });
        }


    }

    /**
     * Converts the number to a string and forwards it with activ; for example 3 becomes "3" and is
     * parsed back to 3 before AdController.showAd.
     */
    public static void showAd(int adId) {
        showAd(activ, adId + "");
    }

    /**
     * 展示banner广告调用方法
     *
     * @param _this Activity对象
     * @param adId  广告ID
     */
    public static void showBanner(final Activity _this, final String adId) {
        // Banner, full ad and video share this shape: their own two-second flag, then showAd on
        // the UI thread, which also applies isShowAllAd, so a banner call is dropped if showAd or
        // newShowAd ran in the last two seconds.
        if (!isShowBanner) {
            isShowBanner = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        isShowBanner = false;
                    } catch (Exception e) {
                        AdLog.error(e);
                    }
                }
            }.start();
            _this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAd(_this, adId);
                }
            });
        }
    }

    public static void showFullAd(final Activity _this, final String adId) {
        if (!isShowAd) {
            isShowAd = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        isShowAd = false;
                    } catch (Exception e) {
                        AdLog.error(e);
                    }
                }
            }.start();
            _this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAd(_this, adId);
                }
            });
        }

    }

    public static void showVideo(final Activity _this, final String adId) {
        if (!isShowVideo) {
            isShowVideo = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        isShowVideo = false;
                    } catch (Exception e) {
                        AdLog.error(e);
                    }
                }
            }.start();
            _this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAd(_this, adId);
                }
            });
        }
    }


    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric id; because the flag and its
     * reset thread are set first, the flag still clears after two seconds. The result goes to the
     * shared callback, which is null until setHandleName has run.
     */
    public static void showAd(Activity _this, final String adId) {
        if (!isShowAllAd) {
            isShowAllAd = true;
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        isShowAllAd = false;
                    } catch (Exception e) {
                        AdLog.error(e);
                    }
                }
            }.start();
            AdLog.debug("showAd() ---> " + adId);
            AdController.showAd(Integer.parseInt(adId), callback);
        }
    }

    /**
     * Same guard as showAd, but takes a numeric id and stores level in gameLevel before showing,
     * so gameLevel is updated whether or not the ad succeeds.
     */
    public static void newShowAd(int adId, int level) {
        if (!isShowAllAd) {
            isShowAllAd = true;
            gameLevel = level;
            AdLog.info("Flurrylevel" + gameLevel);
            new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        isShowAllAd = false;
                    } catch (Exception e) {
                        AdLog.error(e);
                    }
                }
            }.start();
            AdLog.debug("showAd() ---> " + adId);
            AdController.showAd(adId, callback);
        }
    }


    /**
     * Shared listener passed to AdController.showAd by every showAd and newShowAd variant;
     * replaced by each call to the two-argument setHandleName.
     */
    public static AdShowListener callback;
    /**
     * Set only by showExitDialog; closeApp does nothing while it is null.
     */
    private static Activity unityActivity;

    /**
     * Stores the Unity object name and builds a fresh listener. The listener reads htmlCallback
     * and handleName when an event fires, not when it is built, so later changes to either take
     * effect. onFail, onNoData and onPlaying only log.
     */
    public static void setHandleName(final Activity _this, final String name) {
        handleName = name;
        callback = new AdShowListener() {
            @Override
            public void onSuccess(int adType) {
                AdLog.debug("success ---> " + adType);
                // When the dispatcher reports ready, every successful ad is reported. Otherwise
                // only a video is reported. In both cases htmlCallback takes precedence over the
                // Unity message "handleResult" with argument "1".
                if (AdDispatcher.getInstance().ready) {
                    if (htmlCallback != null) {
                        htmlCallback.onResult();
                    } else {
                        UnityPlayer.UnitySendMessage(handleName, "handleResult", "1");
                    }
                } else {
                    if (adType == AdModel.AdType.Video.value) {
                        if (htmlCallback != null) {
                            htmlCallback.onResult();
                        } else {
                            UnityPlayer.UnitySendMessage(handleName, "handleResult", "1");
                        }
                    }
                }

            }

            @Override
            public void onFail(int adType) {
                AdLog.debug("fail ---> " + adType);
            }

            @Override
            public void onNoData(int adType) {
                AdLog.debug("nodata ---> " + adType);
            }

            @Override
            public void onPlaying(int adType) {
                AdLog.debug("playing ---> " + adType);
            }

            @Override
            public void onLimit(int adType) {
                AdLog.debug("OnLimit ---> " + adType);
                // Only a video shows a toast, and only while the share gate is not done.
                if (adType == AdModel.AdType.Video.value) {
                    if (!ShareGate.getInstance().isDone()) {
                        toast("please try later!");
                    }
                } else if (evaluate_Delays != 0) {
                } else if (adType == AdModel.AdType.AD.value) {
                    if (!AdGate.getInstance().canShow()) {
                    }
                }
            }
        };
    }


    /**
     * Name of the Unity GameObject that receives handleResult; initJava sets it to an empty
     * string.
     */
    public static String handleName = null;

    /**
     * Holds the last large-icon dialog so the next show or hide can dismiss it; the reference is
     * kept after dismissal.
     */
    public static LargeIconDialog dialog = null;

    private static Context mContext = null;

    public static boolean isSuperVip = false;

    public static int vipLevel = 0;


    private static String moreGame(Activity _this, String info) {
        return "";
    }

    /**
     * Builds the dialog on the calling thread and shows it on the UI thread, and records the
     * activity for closeApp. OK flushes Reporter, then sleeps 1000 to 1999 ms (1000 plus
     * nextInt(1000), which ranges 0 to 999) before finish and System.exit(0); the click runs on
     * the UI thread, so the screen does not respond during that wait. Cancel only closes the
     * dialog.
     */
    public static void showExitDialog(final Activity _this, final String text) {
        unityActivity = _this;
        AlertDialog.Builder builder = new AlertDialog.Builder(_this);
        builder.setMessage(text);
        builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {
                    Reporter.flush();
                    Thread.sleep(1000 + (new Random()).nextInt(1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                _this.finish();
                System.exit(0);

            }
        });
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        _this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                builder.show();
            }
        });

    }

    /**
     * All toast overloads end here and show only the text through AdController.
     */
    public static void toast(String text) {
        AdController.showToast(text);
    }

    /**
     * Precondition: AdController.getActivity() must return an activity, since it is used here
     * without a null check. Shows a one-entry list and dismisses it when that entry is tapped.
     */
    public static void showAlertDialog(final String msg) {
        AdController.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> list = new ArrayList<String>();
                list.add(msg);
                final ListDialog listDialog = new ListDialog();
                listDialog.show(AdController.getActivity(), list);
                listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        listDialog.dismiss();
                    }
                });
            }
        });
    }

    public static void setVip() {
        isVip = true;
    }


    public static void linkTo(Activity _this, String info) {
        moreGame(_this, info);
    }


    //关闭应用
    public static void closeApp() {
        // Posts to the main looper so finish runs on the UI thread from any caller thread; it acts
        // only after showExitDialog has stored an activity.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (unityActivity != null) {
                    unityActivity.finish();
                    System.exit(0);
                }
            }
        });
    }


    public static void showIcon(Context context, int adId, int iconType, int number, int isTest, boolean isLandscape) {
    }

    public static void hiddenIcon() {
    }

    //游戏关卡相关数据
    public static void startGameLevels(int level, int count) {
    }

    public static void startGameLevels(int level, int count, String name) {
    }

    public static void endGameLevels(int level, int count) {
    }

    public static void quitGameLevels(int level, int count) {
    }

    public static void consumeGoods(String name, int type, String reason) {
    }

    public static void buyGoods(String name, int type, String reason) {
    }

    public static void homePage() {
    }

    public static void playLevelTime(int time, int isWin, int score) {
    }

    public static void gameRelive() {
    }

    public static void roleChange() {
    }

    /**
     * 显示大配图
     * */

    public static void showLargeIcon(final String imageUrl, final String linkUrl, final int iconType, final int number, final int isTest, final int video) {
        // Dropped when AdController has no activity. On the UI thread it looks up the
        // edit_AlertDialog_style style, dismisses any previous dialog, then replaces it, so the
        // field holds at most one dialog.
        AdLog.info("showVideoIcon");
        if(AdController.getActivity() != null) {
            AdController.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int styleId = getResourceIdByName(AdController.getActivity(), "edit_AlertDialog_style", "style");
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    dialog = new LargeIconDialog(AdController.getActivity(), imageUrl, linkUrl, iconType, number, isTest, video, styleId);
                    dialog.show();
                }
            });
        }
    }

    /**
     * 隐藏大配图
     * */

    public static void hiddenLargeIcon() {
        // Dismisses on the UI thread but keeps the reference, so a second call dismisses the same
        // dialog again.
        if(AdController.getActivity() != null) {
            AdController.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * 视频中的图标
     * */
    public static void showVideoIcon(final String imageUrl, final String linkUrl, final int iconType, final int number, final int x, final int y, final boolean isLandscape) {
        // Both icon variants use the VideoIcon singleton for the current activity on the UI
        // thread; this one calls show, showVideoIcon2 calls showAlt with the same arguments. With
        // no activity the call is dropped.
        AdLog.info("showVideoIcon");
        if(AdController.getActivity() != null) {
            AdController.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoIcon.getInstance(AdController.getActivity()).show(imageUrl, linkUrl, iconType, number, x, y, isLandscape);
                }
            });
        }
    }

    public static void showVideoIcon2(final String imageUrl, final String linkUrl, final int iconType, final int number, final int x, final int y, final boolean isLandscape) {
        AdLog.info("showVideoIcon2");
        if(AdController.getActivity() != null) {
            AdController.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoIcon.getInstance(AdController.getActivity()).showAlt(imageUrl, linkUrl, iconType, number, x, y, isLandscape);
                }
            });
        }
    }

    /**
     * The hit tests run on the caller's thread against the same VideoIcon singleton and return
     * false when no activity exists; the three variants differ only in the VideoIcon method they
     * call.
     */
    public static boolean checkVideoIconClick(float x, float y) {
        AdLog.info("点击区域:[" + x + "," + y +"]");
        if(AdController.getActivity() != null) {
            return VideoIcon.getInstance(AdController.getActivity()).isClickInside(x, y);
        }else {
            return false;
        }
    }

    public static boolean checkVideoIconClickAttention(float x, float y, String name) {
        AdLog.info("点击区域:[" + x + "," + y +"]");
        if(AdController.getActivity() != null) {
            return VideoIcon.getInstance(AdController.getActivity()).isClickInside(x, y, name);
        }else {
            return false;
        }
    }

    public static boolean checkVideoIconClickDouble(float x, float y) {
        AdLog.info("点击区域:[" + x + "," + y + "]");
        if(AdController.getActivity() != null) {
            return VideoIcon.getInstance(AdController.getActivity()).isDoubleClick(x, y);
        }else {
            return false;
        }
    }

    /**
     * Hides on the UI thread; without an activity nothing happens.
     */
    public static void hiddenVideoIcon() {
        AdLog.info("hiddenVideoIcon");
        if(AdController.getActivity() != null) {
            AdController.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoIcon.getInstance(AdController.getActivity()).hide();
                }
            });
        }
    }

    public static boolean checkVideoIsReadyToPlay() {
        return AdDispatcher.getInstance().isAvailable();
    }

    /**
     * Each log method sends the event twice: first to FlurryApiAbsent, then as {"level_log":
     * {...}} through LogSender to the URL from ConfigAbsent. Keys differ from parameter names:
     * name goes to "car", level to "point", count to "n2o", isWin to "level". If a put throws, the
     * exception is printed and whatever was added is still sent.
     */
    public static void gotoGameLevels(String name, int level, int count, final int isWin) {
        AdLog.info("关卡日志");
        //Flurry
        FlurryApiAbsent.gotoGameLevels(name, level, count, isWin);
        //Json
        JSONObject json = new JSONObject();
        JSONObject sendjson = new JSONObject();
        try {
            json.put("car", name);
            json.put("point", level);
            json.put("n2o", count);
            json.put("level", isWin);
            sendjson.put("level_log", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogSender.getInstance(AdController.getActivity()).send(ConfigAbsent.getInstance().getURL_SEND_GAME_MESSAGE(), sendjson);
    }

    /**
     * Mapping: name to "name", type to "amount", count to "position", modelId to "level", wrapped
     * under "get_goods_log".
     */
    public static void getGoods(String name, int type, int count, int modelId) {
        AdLog.info("获取物品");
        //Flurry
        FlurryApiAbsent.getGoods(name, type, count, modelId);
        //Json
        JSONObject json = new JSONObject();
        JSONObject sendjson = new JSONObject();
        try {
            json.put("name", name);
            json.put("amount", type);
            json.put("position", count);
            json.put("level", modelId);
            sendjson.put("get_goods_log", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogSender.getInstance(AdController.getActivity()).send(ConfigAbsent.getInstance().getURL_SEND_GAME_MESSAGE(), sendjson);
    }

    /**
     * Same mapping as getGoods, wrapped under "consume_goods_log"; the overload that takes a
     * String reason is a separate method.
     */
    public static void consumeGoods(String name, int type, int count, int modelId) {
        AdLog.info("物品消耗");
        //Flurry
        FlurryApiAbsent.consumeGoods(name, type, count, modelId);
        //Json
        JSONObject json = new JSONObject();
        JSONObject sendjson = new JSONObject();
        try {
            json.put("name", name);
            json.put("amount", type);
            json.put("position", count);
            json.put("level", modelId);
            sendjson.put("consume_goods_log", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogSender.getInstance(AdController.getActivity()).send(ConfigAbsent.getInstance().getURL_SEND_GAME_MESSAGE(), sendjson);
    }

    /**
     * type is sent under "position"; the object is wrapped under "button_log".
     */
    public static void buttonClick(String name, int type) {
        AdLog.info("按钮点击");
        //Flurry
        FlurryApiAbsent.buttonClick(name, type);
        //Json
        JSONObject json = new JSONObject();
        JSONObject sendjson = new JSONObject();
        try {
            json.put("name", name);
            json.put("position", type);
            sendjson.put("button_log", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogSender.getInstance(AdController.getActivity()).send(ConfigAbsent.getInstance().getURL_SEND_GAME_MESSAGE(), sendjson);
    }

    /**
     * Wrapped under "user_log" with carModel as "car" and level as "user_level".
     */
    public static void userCar(String carModel, int level) {
        AdLog.info("玩家日志");
        //Flurry
        FlurryApiAbsent.userCar(carModel, level);
        //Json
        JSONObject json = new JSONObject();
        JSONObject sendjson = new JSONObject();
        try {
            json.put("car", carModel);
            json.put("user_level", level);
            sendjson.put("user_log", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogSender.getInstance(AdController.getActivity()).send(ConfigAbsent.getInstance().getURL_SEND_GAME_MESSAGE(), sendjson);
    }

    /**
     * control is sent under "level" and both percent strings pass through as given under
     * "gravite_percent" and "gesture_percent", wrapped under "control_log".
     */
    public static void userControl(int control, String gravityPercent, String gesturePercent) {
        AdLog.info("控制日志");
        //Flurry
        FlurryApiAbsent.userControl(control, gravityPercent, gesturePercent);
        //Json
        JSONObject json = new JSONObject();
        JSONObject sendjson = new JSONObject();
        try {
            json.put("level", control);
            json.put("gravite_percent", gravityPercent);
            json.put("gesture_percent", gesturePercent);
            sendjson.put("control_log", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogSender.getInstance(AdController.getActivity()).send(ConfigAbsent.getInstance().getURL_SEND_GAME_MESSAGE(), sendjson);
    }

    /**
     * Returns 0 when the resource does not exist, as getIdentifier returns 0 then, and also when
     * the lookup throws.
     */
    private static int getResourceIdByName(Context context, String resName, String type) {
        int resId = 0;
        try{
            resId = context.getApplicationContext().getResources().getIdentifier(resName, type, context.getPackageName());
        }catch(Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    // The overloads below ignore their extra arguments.

    public static void closeBannerAd(Activity _this) {
        AdLog.debug("closeBannerAd");
        AdController.closeBanner();
    }

    public static void closeBannerAd(Activity _this, String extra) {
        AdLog.debug("closeBannerAd");
        AdController.closeBanner();
    }

    public static void closeBannerAd(Activity _this, String extra, String extra2) {
        AdLog.debug("closeBannerAd");
        AdController.closeBanner();
    }

    public static void closeBannerAd(Activity _this, String extra, String extra2, String extra3) {
        AdLog.debug("closeBannerAd");
        AdController.closeBanner();
    }

    /**
     * Only initialises AdController and Reporter: it does not set activ or isInit, start
     * AdScheduler, or load data, so showAd(int) still needs init(Activity) for activ. Extra
     * arguments are ignored.
     */
    public static void init(Activity _this, String extra) {
        try {
            AdLog.info(_this);
            AdLog.debug("init");
            AdController.init(_this);
            Reporter.init(_this);
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    public static void init(Activity _this, String extra, String extra2) {
        try {
            AdLog.info(_this);
            AdLog.debug("init");
            AdController.init(_this);
            Reporter.init(_this);
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    public static void init(Activity _this, String extra, String extra2, String extra3) {
        try {
            AdLog.info(_this);
            AdLog.debug("init");
            AdController.init(_this);
            Reporter.init(_this);
        } catch (Exception e) {
            AdLog.error(e);
        }
    }

    /**
     * Unlike showAd(Activity,String), these overloads skip the two-second isShowAllAd guard and
     * show on the caller's thread; parseInt still throws for a non-numeric id.
     */
    public static void showAd(Activity _this, String adId, String extra) {
        AdLog.debug("showAd() ---> " + adId);
        AdController.showAd(Integer.parseInt(adId), callback);
    }

    public static void showAd(Activity _this, String adId, String extra, String extra2) {
        AdLog.debug("showAd() ---> " + adId);
        AdController.showAd(Integer.parseInt(adId), callback);
    }

    public static void showAd(Activity _this, String adId, int extra) {
        AdLog.debug("showAd() ---> " + adId);
        AdController.showAd(Integer.parseInt(adId), callback);
    }

    /**
     * Leaves handleName and callback unchanged, unlike the two-argument setHandleName.
     */
    public static void setHandleName(Activity _this, String name, String extra) {
    }

    public static void setHandleName(Activity _this, String name, String extra, int extra2) {
    }

    public static void toast(String text, String extra) {
        AdController.showToast(text);
    }

    public static void toast(String text, String extra, int extra2) {
        AdController.showToast(text);
    }

    public static void toast(String text, String extra, String extra2) {
        AdController.showToast(text);
    }
}
