/*
 * Routes the game's ad requests. init loads each ad channel once. showAd reads the server config
 * for a position and applies a show limit, a random probability gate, channel fallback, new-player
 * and cooldown windows and VIP status, then hands an AdRequest to AdDispatcher. Interstitial,
 * video and banner requests are each throttled by a static flag that a short-lived thread clears
 * one second later, and dispatch is posted to a Handler on the main looper. That Handler also
 * drives a loading dialog through numbered messages: 1 opens it, 3 swaps in a closable version
 * after 20 seconds, 5 reports a timeout and 2 closes it. All state is static, and the Activity
 * that dialogs and toasts use is only set by init.
 */
package com.adsdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.absent.fbabsent.FacebookAbsent;
import com.adsdk.api.core.AdLog;
import com.adsdk.mediation.core.ads.callback.load.AdLoadCallback;
import com.adsdk.api.core.ads.listener.AdShowListener;
import com.adsdk.mediation.core.ads.model.AdConfig;
import com.ads.sdk.core.plugin.model.AdModel;
import com.adsdk.mediation.core.ads.model.AdRequest;
import com.adsdk.mediation.core.ads.manager.AdDispatcher;
import com.adsdk.mediation.core.ads.manager.AdGate;
import com.adsdk.mediation.core.ads.state.AdLoadingState;
import com.ads.mediation.core.AdSdkHolder;
import com.ads.mediation.core.AdScheduler;
import com.ads.mediation.core.ChannelType;
import com.obnolix.UnityCallOffAbsent;

import java.util.Random;

/**
 * 负责管理广告各大业务的入口类
 */
public class AdController {

    public static String versionCode = "230";
    public static String subVersion = "02";
    public static boolean enabled = false;
    public static boolean isAdEnabled = true;

    /**
     * Set by the first init call. Messages 1, 3 and 6 build their dialogs and toasts on it, so it
     * is null until init runs.
     */
    private static Activity activity = null;
    /**
     * Texts for the waiting dialog and its close button, filled in by init.
     */
    private static String loadingMessage = "";
    private static String closeButtonText = "";
    /**
     * Runs on the main looper just after init. Every channel except Null loads with one shared
     * AdLoadCallback. If the dispatcher then reports no channels for AdType.Null, message 4
     * triggers destroy.
     */
    private static Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            AdLoadCallback loadCallback = new AdLoadCallback();
            for (ChannelType availableChannel : ChannelType.values()) {
                if (availableChannel != ChannelType.Null) {
                    AdScheduler.managerOf(availableChannel).load(loadCallback);
                }
            }

            //如果死活都没有渠道可用,自己发消息destroy一下下
            if (!AdDispatcher.getInstance().hasChannels(AdModel.AdType.Null)) {
                getHandler().sendEmptyMessage(4);
            }
        }
    };

    private static ProgressDialog progressDialog = null;
    private static Handler handler = null;
    /**
     * Makes init run once; a second call is ignored even if it passes a different Activity.
     */
    private static boolean isInitStarted = false;
    /**
     * Each throttle flag is set when a request of its kind goes out and is cleared by a background
     * thread one second later. Requests that arrive while it is set are dropped silently, with no
     * listener call.
     */
    private static boolean isAdThrottled = false;
    private static boolean isVideoThrottled = false;
    private static boolean isBannerThrottled = false;

    /**
     * Read by message 5 to pick which channel manager gets the timeout and for which type; the
     * type defaults to Video.
     */
    private static ChannelType pendingChannel = null;
    private static AdModel.AdType pendingAdType = AdModel.AdType.Video;

    public static Activity getActivity() {
        return activity;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 初始化
    ///////////////////////////////////////////////////////////////////////////

    public static void init(Activity activity) {
        if (!isInitStarted) {
            isInitStarted = true;
            AdLog.debug("initAd");
            AdController.activity = activity;
            loadingMessage = "Loading...";
            closeButtonText = "close";
            // Posted rather than run inline, so channel loading happens on the main looper after
            // init returns.
            getHandler().postDelayed(initRunnable, 1L);
        }
    }

    public static void destroy() {
        // Drops any queued message 4, so the init check cannot trigger a second release.
        getHandler().removeMessages(4);
        AdDispatcher.getInstance().release();
    }

    ///////////////////////////////////////////////////////////////////////////
    // 显示插屏
    ///////////////////////////////////////////////////////////////////////////

    private static void requestAd(final AdRequest request) {
        // For example, two calls 300 ms apart dispatch only the first, while a call 1.2 seconds
        // after the first goes through.
        if (isAdThrottled) {
            return;
        }
        isAdThrottled = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    AdController.isAdThrottled = false;
                } catch (Exception ex) {
                    AdLog.logException(ex);
                }
            }
        }.start();
        // The type is forced to AD whatever the caller set, before dispatchAd runs on the main
        // looper.
        request.adType = AdModel.AdType.AD;
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdDispatcher.getInstance().dispatchAd(request);
            }
        }, 1L);
    }

    private static void requestVideo(final AdRequest request) {
        if (isVideoThrottled) {
            return;
        }
        isVideoThrottled = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    AdController.isVideoThrottled = false;
                } catch (Exception ex) {
                    AdLog.logException(ex);
                }
            }
        }.start();
        // Forced to Video. This also covers the negative-position path from showAd, where the
        // request had no type.
        request.adType = AdModel.AdType.Video;
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdDispatcher.getInstance().dispatchVideo(request);
            }
        }, 1L);
    }

    /**
     * 显示广告
     *
     * @param position 广告位置
     * @param listener 广告监听
     */
    public static void showAd(int position, AdShowListener listener) {
        AdConfig config = AdDispatcher.getInstance().getConfig(position);
        AdLog.debug("show()");
        AdRequest request = new AdRequest();
        request.listener = listener;
        request.position = position;
        request.fallback = false;
        request.channelType = ChannelType.Null;

        if (config == null) {
            //服务器没配置且位置>=0时不显示
            if (position >= 0) {
                AdLog.warn(String.format("\u4f4d\u7f6e%d\u7684\u5e7f\u544a\u4e0d\u80fd\u663e\u793a(\u670d\u52a1\u5668\u63a7\u5236)", position));
                // Result code 1 reports the refused position to the dispatcher, and the listener
                // gets onFail with the AD type value.
                AdDispatcher.getInstance().notifyResult(1, request.position, null);
                if (listener != null) {
                    listener.onFail(AdModel.AdType.AD.value);
                }
                return;
            }
            // 视频单独处理
            requestVideo(request);
            return;
        }
        // 有服务器配置的情况,按照下面进行安全控制:
        // 1 达到最大的展示次数后不继续进行展示
        if (config.maxShows > 0 && AdDispatcher.getInstance().getShowCount(position) >= config.maxShows) {
            // Reached only when maxShows is positive and already met. For example, maxShows 3 with
            // a show count of 3 gives onLimit and no dispatch.
            if (listener != null) {
                listener.onLimit(config.adType.value);
            }
        } else {
            // A negative priority marks an interstitial request as fallback. Priority -1 sets
            // fallback, while 0 leaves it false.
            if (config.adType == AdModel.AdType.AD && config.priority < 0) {
                request.fallback = true;
            }
            // 2 根据概率
            if (config.adType == AdModel.AdType.AD) {
                // nextInt(1000) gives 0 to 999, and the ad goes on only when the draw is below
                // probability. So 250 shows about a quarter of the time, 1000 or more always
                // shows, and 0 or less never shows.
                int luckVal = new Random().nextInt(1000);
                if (luckVal >= config.probability) {
                    if (listener != null) {
                        AdLog.info("概率控制不显示");
                        listener.onFail(config.adType.value);
                    }
                    return;
                }
            }
            // The configured channel is tried first. The checks below reset it to Null, the
            // default route, when that channel lacks this ad type or has failed too often.
            request.channelType = config.channelType;

            // 3 指定渠道的情况,如果该渠道没有指定类型的广告或者失败次数太多,直接用默认的广告
            if (request.channelType != ChannelType.Null) {
                if (!AdScheduler.managerOf(request.channelType).hasAd(config.adType)) {
                    AdLog.info(request.channelType + " 没有 " + config.adType + " 广告");
                    request.channelType = ChannelType.Null;
                } else {
                    if (AdScheduler.managerOf(request.channelType).isFailedTooOften(config.adType)) {
                        AdLog.info(request.channelType + " 的 " + config.adType + " 广告播放失败次数太多，切换为默认广告");
                        request.channelType = ChannelType.Null;
                    }
                }
            }

            if (config.adType == AdModel.AdType.AD) {
                // 新用户在 first_start_time 秒内不弹广告
                if (!(UnityCallOffAbsent.first_start_time < 0 || UnityCallOffAbsent.next_show_time < 0)) {
                    // Reached only when first_start_time and next_show_time are both non-negative.
                    // A negative value in either skips the whole interstitial block, so nothing is
                    // requested or notified.
                    if (UnityCallOffAbsent.firstLoginTime > 0) {
                        long userTime = System.currentTimeMillis() - UnityCallOffAbsent.firstLoginTime;
                        // first_start_time is in seconds and the elapsed time is in milliseconds.
                        // With 60, a player 45 seconds in is refused with result 2. At 61 seconds
                        // the check passes and firstLoginTime is cleared, so later calls skip it.
                        if (userTime <= UnityCallOffAbsent.first_start_time * 1000) {
                            AdLog.debug("新玩家游戏时间未超过" + UnityCallOffAbsent.first_start_time + "秒，不弹广告");
                            AdDispatcher.getInstance().notifyResult(2, request.position, null);
                            return;
                        } else {
                            UnityCallOffAbsent.firstLoginTime = 0;
                        }
                    }
                    // The cooldown check and the request run only once the evaluate_Delays window
                    // since game start has passed and AdGate allows ads. Otherwise nothing is
                    // requested and nothing is notified.
                    if (System.currentTimeMillis() - UnityCallOffAbsent.game_startTimeStamp >= UnityCallOffAbsent.evaluate_Delays * 1000L && AdGate.getInstance().isAllowed()) {
                        long time = System.currentTimeMillis() - UnityCallOffAbsent.adStartTime;
                        // The cooldown since adStartTime is inclusive. With next_show_time 30,
                        // 30000 ms still counts as cooling and reports result 2, while 30001 ms
                        // lets a non-VIP request through. A VIP gets neither a request nor a
                        // notification.
                        if (time <= UnityCallOffAbsent.next_show_time * 1000) {
                            AdLog.debug("插屏广告冷却中,冷却时间" + UnityCallOffAbsent.next_show_time);
                            AdDispatcher.getInstance().notifyResult(2, request.position, null);
                        } else if (!UnityCallOffAbsent.isVip) {
                            requestAd(request);
                        }
                    }
                }
            } else if (config.adType == AdModel.AdType.Video) {
                // Recorded before the cooldown check, so a tap during the cooldown is still
                // reported.
                FacebookAbsent.clickVideoButton(String.valueOf(position));
                long time = System.currentTimeMillis() - UnityCallOffAbsent.videoStartTime;
                // Same inclusive rule as for interstitials, computed as a long product; the player
                // also sees a toast.
                if (time <= UnityCallOffAbsent.video_next_show_time * 1000L) {
                    AdLog.debug("视频广告冷却中,冷却时间" + UnityCallOffAbsent.video_next_show_time);
                    AdDispatcher.getInstance().notifyResult(2, request.position, null);
                    UnityCallOffAbsent.toast("please try later!");
                } else {
                    requestVideo(request);
                }
            } else {
                // Any other type, such as Banner, goes to showBanner for non-VIP users. The
                // configured channel and fallback are not passed on, because showBanner builds its
                // own request with channel Null.
                if (!UnityCallOffAbsent.isVip) {
                    showBanner(position, listener);
                }
            }
        }
    }

    public static void showBanner(final int position, AdShowListener listener) {
        // Same one-second throttle as the other request types, on its own flag, so a banner never
        // blocks an interstitial or a video.
        if (isBannerThrottled) {
            return;
        }
        isBannerThrottled = true;
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    AdController.isBannerThrottled = false;
                } catch (Exception ex) {
                    AdLog.logException(ex);
                }
            }
        }.start();

        final AdRequest request = new AdRequest();
        request.listener = listener;
        request.position = position;
        request.fallback = false;
        request.channelType = ChannelType.Null;
        request.adType = AdModel.AdType.Banner;

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdDispatcher.getInstance().dispatchBanner(request);
            }
        }, 1L);
    }

    /** Closes the banner that is showing, on the UI thread. */
    public static void closeBanner() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdDispatcher.getInstance().closeBanner();
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // 播放回调
    ///////////////////////////////////////////////////////////////////////////

    public static void releaseChannel() {
        // Releases the SDK holder only when one exists.
        if (AdSdkHolder.instance != null) {
            AdSdkHolder.instance.release();
        }
    }

    public static void onAdShow(ChannelType channel, AdModel.AdType adType) {
    }

    public static void onAdClose(ChannelType channel, AdModel.AdType adType) {
    }

    public static void showToast(String text) {
        // Sent through the main-looper handler, so the toast appears on the UI thread whichever
        // thread calls this.
        Message message = new Message();
        message.what = 6;
        message.obj = text;
        getHandler().sendMessage(message);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 消息处理器
    ///////////////////////////////////////////////////////////////////////////

    private static Handler getHandler() {
        // Created lazily on first use and bound to the main looper, so every runnable and message
        // posted here runs on the UI thread.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                        case 1:
                            //接业务层进入等待状态开始
                            AdLoadingState.loading = true;
                            progressDialog = new ProgressDialog(activity);
                            progressDialog.setCancelable(false);
                            progressDialog.setMessage(loadingMessage);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.show();
                            // If nothing ends the wait within 20 seconds, message 3 replaces this
                            // dialog with one that can be closed.
                            getHandler().sendEmptyMessageDelayed(3, 20000);
                            break;
                        case 2:
                            //结束等待状态
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            AdLoadingState.loading = false;
                            // Cancels the pending 20-second switch and any repeated end messages,
                            // so a later 3 cannot reopen a dialog after the wait has ended.
                            getHandler().removeMessages(3);
                            getHandler().removeMessages(2);
                            break;
                        case 3:
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            // The replacement dialog keeps the same text but adds a close button.
                            // Pressing it sends message 5 at once instead of waiting.
                            progressDialog = new ProgressDialog(activity);
                            progressDialog.setMessage(loadingMessage);
                            progressDialog.setCancelable(false);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, closeButtonText, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    progressDialog.dismiss();
                                    getHandler().sendEmptyMessage(5);
                                    progressDialog = null;
                                }
                            });
                            // Any dismissal, by the button or by message 2, clears the loading
                            // flag and the queued end messages.
                            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    getHandler().removeMessages(2);
                                    AdLoadingState.loading = false;
                                }
                            });
                            progressDialog.show();
                            // Ten more seconds after the switch, so a wait with no result reaches
                            // message 5 about 30 seconds after message 1.
                            getHandler().sendEmptyMessageDelayed(5, 10000);
                            break;
                        case 4:
                            destroy();
                            break;
                        case 5:
                            // Tells the pending channel's manager that the wait for pendingAdType
                            // timed out, then message 2 closes the dialog.
                            AdScheduler.managerOf(pendingChannel).onTimeout(pendingAdType);
                            getHandler().sendEmptyMessage(2);
                            break;
                        case 6:
                            // Uses the Activity from init as context; the text comes from
                            // showToast.
                            Toast.makeText(getActivity(), (String) message.obj, Toast.LENGTH_SHORT).show();
                            break;
                    }
                    super.handleMessage(message);
                }
            };
        }
        return handler;
    }
}
