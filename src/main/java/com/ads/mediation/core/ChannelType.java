package com.ads.mediation.core;

import com.ads.mediation.core.AdSdkHolder;
import com.ads.sdk.core.plugin.mediation.facebook.FacebookManager;
import com.ads.sdk.core.plugin.mediation.sprinkle.SprinkleManager;
import com.ads.sdk.core.plugin.mediation.unity.UnityManager;
import com.ads.sdk.core.plugin.mediation.vungle.VungleManager;
import com.ads.sdk.core.plugin.mediation.ironsource.IronSourceManager;

import java.util.Locale;

public enum ChannelType {
    Null(""),
    vungle("vungle"),
    unity("unity"),
    sprinkle("sprinkle"),
    facebook("facebook"),
    admob("admob"),
    applovin("applovin"),
    ironsource("ironsource"),
    mintegral("mintegral"),
    adcolony("adcolony"),
    mopub("mopub");

    /**
     * This is the key compared by AdScheduler's delay-name checks.
     */
    private String _name = "";

    ChannelType(String value) {
        _name = value;
    }

    /**
     * Channels with no case here, including Null, get DefaultManager. Admob maps to AdSdkHolder.
     */
    public AdController Manager() {
        AdController mgr;
        switch (this) {
            case admob:
                mgr = AdSdkHolder.getInstance();
                break;
            case facebook:
                mgr = FacebookManager.getInstance();
                break;
            case ironsource:
                mgr = IronSourceManager.getInstance();
                break;
            case vungle:
                mgr = VungleManager.getInstance();
                break;
            case unity:
                mgr = UnityManager.getInstance();
                break;
            case sprinkle:
                mgr = SprinkleManager.getInstance();
                break;
            default:
                mgr = DefaultManager.getInstance();
                break;
        }
        return mgr;
    }


    public String GetName() {
        return _name;
    }

    /**
     * Unknown names fall back to Null, as do null input and "null". valueOf is case-sensitive and
     * every constant except Null is lowercase. Input is lowercased with Locale.ROOT first, so the
     * device's language cannot change a letter (a Turkish locale would make "I" a dotless i).
     */
    public static ChannelType ParseType(String type) {
        ChannelType channelType = ChannelType.Null;
        try {
            channelType = ChannelType.valueOf(type.toLowerCase(Locale.ROOT));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return channelType;
    }

    //线上测试代码
    public void OnlineChannelTypeTest()
    {
        System.out.print("no no no n on o ");
    }
    public void OnlineChannelTypeSkip()
    {
        System.out.println(20);
    }
}
