/*
 * Chooses and shows full-screen interstitial ads from several ad SDKs, using a weighted list of
 * configured nodes. resetConfig passes each AD_NODE_EX to doPrepareAd. doPrepareAd initializes and
 * preloads the matching SDK object, caches it in mAds by ad_type, and appends the node to the
 * static rotation list mAdNodes only if setup got that far. showAd asks requestPreparedAdNode for
 * the next node by weighted round robin, optionally limited to a group, and posts doShowAd to the
 * current activity's UI thread. When the chosen SDK has nothing ready, showAdPlus falls back to
 * the dooziiad settings saved during preparation.
 */
package com.obmerel.facade;

import android.app.Activity;

import cn.domob.android.ads.DomobAdManager;
import cn.domob.android.ads.DomobInterstitialAd;
import cn.domob.android.ads.DomobInterstitialAdListener;
import cn.guomob.android.GuomobInScreenAd;

import com.lanvilio.screen.Manager;
import com.chartboost.sdk.Chartboost;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.kfcmc.dzd.Dout;
import com.qq.e.ads.InterstitialAdListener;
import com.wandoujia.ads.sdk.Ads;
import com.wandoujia.ads.sdk.loader.Fetcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 插屏广告分配类
 * 
 */
public class AdInterstitial 
{
    // GROUP_ID_NORMAL默认的广告组，如果请求时不指定分组，则使用默认广告组，默认广告组所拥有的广告不受限制。
    private static final String GROUP_ID_NORMAL = null;

    //GROUP_ID_IN_WINDOW支付时的广告组
    public static final String GROUP_ID_IN_WINDOW = "1";

    //待请求的广告列表，在doPrepareAd中增加，只包括已经初始化过的广告
    private static ArrayList<AD_NODE_EX> mAdNodes = new ArrayList<AD_NODE_EX>();
    //保存广告的局部数据供使用
    private HashMap<String, Object> mAds = new HashMap<String, Object>();

    //单列模式
    private static AdInterstitial mInstance = null;

    //轮流请求广告的索引，每一次请求广告则向后递进一次
    private static int REQUEST_INDEX = 0;//请求的索引
    /**
     * Upper bound of REQUEST_INDEX for one weighted cycle: the largest node weight times the node
     * count. resetConfig recomputes it, and a value of zero makes requestPreparedAdNode always
     * return null.
     */
    private static int MAX_REQUEST_INDEX = 0;
    //广告加入插件的参数列表,S_AD_PLUS_PARAM1广告ID,S_AD_PLUS_PARAM2广告尺寸

    private static String S_AD_PLUS_PARAM1 = "";
    /**
     * S_AD_PLUS_PARAM2 is parsed as "width;height", for example "320;480". Both fields are written
     * only when a dooziiad node is prepared, and while S_AD_PLUS_PARAM1 is empty showAdPlus does
     * nothing.
     */
    private static String S_AD_PLUS_PARAM2 = "";

    /**
     * Rebuilds the rotation from a new configuration. mAds is never cleared, so SDK objects
     * created by an earlier call are reused for nodes of the same ad_type. A null list only sets
     * MAX_REQUEST_INDEX to 0, which leaves the old nodes in mAdNodes but stops any of them from
     * being picked.
     */
    public static void resetConfig(ArrayList<AD_NODE_EX> listAdNode)
    {
        if(listAdNode != null)
        {
            //清除原广告列表
            if(mAdNodes != null)
            {
                mAdNodes.clear();
            }
            else
            {
                mAdNodes = new ArrayList<AD_NODE_EX>();
            }

            // doPrepareAd appends to mAdNodes itself, and only for types whose setup did not
            // throw, so mAdNodes can end up shorter than listAdNode.
            for(int i = 0; i < listAdNode.size(); ++i)
            {
                sharedInstance().doPrepareAd(listAdNode.get(i));
            }

            // Only the largest weight counts here. With weights 3 and 1 over two nodes,
            // MAX_REQUEST_INDEX is 3 * 2 = 6, and each node gets one slot in every round whose
            // number is below its weight.
            int nMaxWeight = 0;
            for(int i = 0; i < mAdNodes.size(); ++i)
            {
                if(mAdNodes.get(i).ad_weight > nMaxWeight)
                    nMaxWeight = mAdNodes.get(i).ad_weight;
            }

            //计算最大的请求索引
            MAX_REQUEST_INDEX = nMaxWeight * mAdNodes.size();

            // Random.nextInt throws on zero, hence the check. When every weight is 0, the old
            // REQUEST_INDEX is kept. A random start spreads the first picks across the nodes.
            if(MAX_REQUEST_INDEX > 0)
            {
                //设置广告请求的起始位置
                REQUEST_INDEX = new Random().nextInt(MAX_REQUEST_INDEX);
            }
        }
        else
        {
            MAX_REQUEST_INDEX = 0;
        }
    }

    //请求广告,在函数内部使用，所以不用同步
    private static AD_NODE_EX requestPreparedAdNode(String groupId)
    {               //模仿时间计时器的对值
                    //如先秒再分再时再日，则分下标为秒基+1，时下标为秒基+分基，日下标为秒基+分基+时基。于是
                    //秒=指针%秒基,分/秒基数,时/(秒基*分基),日/(秒基*分基*时基)
                    //这样用同一个数，不断的增加指针，可以实现平衡轮询不同的不等权值（权为小于秒基的基准值）的权值数组。
        if(mAdNodes != null && !mAdNodes.isEmpty() && MAX_REQUEST_INDEX > 0)
        {
            // REQUEST_INDEX is read as a round (index / node count) and a position (index % node
            // count), and the node at that position is eligible only while its weight exceeds the
            // round. Example with weights 3 and 1 and MAX 6: indexes 0, 1 and 2 pick node0, node1
            // and node0. Index 3 skips node1 because 1 > 1 fails, and 4 picks node0. Indexes 5, 6
            // and 7 fail, and at 7 the index is past MAX and resets to 0. Each cycle therefore
            // gives node0, node1, node0, node0, a 3:1 ratio.
            AD_NODE_EX adNode = null;
            //权值与REQUEST_INDEX/mAdNodes.size()比较，则可以得到所求权值的对象下标。同等权值的对象重复
            int nReqIndex = REQUEST_INDEX % mAdNodes.size();
            int nMaxIndex = REQUEST_INDEX / mAdNodes.size();

            int i = 0;
            // Each pass either advances REQUEST_INDEX by one or resets it, so the
            // MAX_REQUEST_INDEX + 2 cap bounds the search. A group with no matching node uses up
            // the cap and ends with a null result.
            for(i = 0; i < MAX_REQUEST_INDEX + 2; ++i)
            {
                if(mAdNodes.get(nReqIndex).ad_weight > nMaxIndex)
                {
                    adNode = mAdNodes.get(nReqIndex);
                    //若处在组中
                    if(groupId == null || groupId.equals(adNode.ad_param3))
                    {
                        // Breaking leaves i below the cap, which is how the check after the loop
                        // tells a hit from an exhausted search.
                        break;
                    }
                    else
                    {
                        //检查下一个，一直到所有的广告列表
                        ++REQUEST_INDEX;
                        //同等权值的下一个，最大权值的重置
                        nReqIndex = REQUEST_INDEX % mAdNodes.size();
                        nMaxIndex = REQUEST_INDEX / mAdNodes.size();

                    }

                }
                else if(REQUEST_INDEX > MAX_REQUEST_INDEX)
                {
                    //若超过最大权值，则重置
                    REQUEST_INDEX = 0;

                    // The reset only happens once the index has passed MAX_REQUEST_INDEX, so MAX
                    // and MAX + 1 are first tried as ordinary positions. No weight can exceed
                    // their round, so they always fail.
                    nReqIndex = 0;
                    nMaxIndex = 0;

                }
                else
                {
                    ++REQUEST_INDEX;
                    //同等权值的下一个，最大权值的重置
                    nReqIndex = REQUEST_INDEX % mAdNodes.size();
                    nMaxIndex = REQUEST_INDEX / mAdNodes.size();
                }
            }

            // Stepping past the chosen index makes the next call start at the following slot
            // instead of returning this node again.
            if(i < MAX_REQUEST_INDEX + 2)
            {
                //若之前找到了显示的对象，则得到请求下标了，则+1作为下次请求的初始索引
                ++REQUEST_INDEX;
            }
            else
            {
                //组中没有可用的广告
                adNode = null;
            }

            return adNode;

        }
        else
        {
            //若没有可用的广告返回NULL
            return null;
        }
    }

    /**
     * Created lazily on the first call, without locking. resetConfig also goes through here, so
     * the instance that owns mAds exists before any ad is prepared.
     */
    public static AdInterstitial sharedInstance()
    {
        if(mInstance == null)
        {
            mInstance = new AdInterstitial();
        }

        return mInstance;
    }

    public void showAd()
    {
        // The null group is treated by requestPreparedAdNode as matching every node, whatever its
        // ad_param3.
        showAd(GROUP_ID_NORMAL);
    }

    public void showAd(final String groupId)
    {
        // Selection runs on the calling thread and advances the shared REQUEST_INDEX even when
        // nothing is shown afterwards, for example when ad_param1 is empty or there is no current
        // activity.
        final AD_NODE_EX adNode = requestPreparedAdNode(groupId);

        if(adNode != null && adNode.ad_param1.length() > 0)
        {
            Activity act = CMainApp.getCurActivity();
            if(act != null)
            {
                // SDK show calls are made on the UI thread. adNode and groupId are final so that
                // the Runnable can capture them.
                act.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        doShowAd(adNode, groupId);
                    }
                });
            }
        }
    }

    //初始化并预加载广告
    private void doPrepareAd(AD_NODE_EX adNode)
    {
        // ad_type picks the branch case-insensitively, but mAds is keyed by the string exactly as
        // given, and doShowAd looks it up the same way. Each branch reuses an SDK object already
        // cached for the type.
        if(adNode != null && adNode.ad_type.length() > 0)
        {
            Activity act = CMainApp.getCurActivity();

            if(adNode.ad_type.equalsIgnoreCase("admob"))
            {
                try
                {
                   InterstitialAd ad = null;
                    // Reusing the cached object keeps one interstitial per type across repeated
                    // resetConfig calls. The listener is replaced on each call.
                    if(!mAds.containsKey(adNode.ad_type))
                    {
                        ad = new InterstitialAd(act, adNode.ad_param1);
                    }
                    else
                    {
                        ad = (InterstitialAd) mAds.get(adNode.ad_type);
                    }

                    ad.setAdListener(new AdListener()
                    {

                        public void onReceiveAd(Ad sourceAd)
                        {

                        }

                        public void onFailedToReceiveAd(Ad sourceAd,
                                AdRequest.ErrorCode errorCode)
                        {


                        }

                        public void onPresentScreen(Ad sourceAd)
                        {

                        }

                        public void onDismissScreen(Ad sourceAd)
                        {
                            // Reloading after the ad closes lets the next isReady check in
                            // doShowAd succeed without a separate request.
                            sourceAd.loadAd(new AdRequest());
                        }

                        public void onLeaveApplication(Ad sourceAd)
                        {

                        }
                    });

                    ad.loadAd(new AdRequest());

                    mAds.put(adNode.ad_type, ad);
                    // Reached only if construction and loadAd did not throw NoClassDefFoundError,
                    // so a missing SDK library keeps the node out of the rotation.
                    mAdNodes.add(adNode);

                }
                catch(NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                }

            }
            else if (adNode.ad_type.equalsIgnoreCase("inmobi"))
            {
                try
                {
                    // InMobi.initialize runs on every preparation, including when a cached
                    // IMInterstitial is reused.
                    InMobi.initialize(act, adNode.ad_param1);

                    IMInterstitial ad = null;
                    if(!mAds.containsKey(adNode.ad_type))
                    {
                        ad = new IMInterstitial(act, adNode.ad_param1);
                    }
                    else
                    {
                        ad = (IMInterstitial) mAds.get(adNode.ad_type);
                    }

                    // Every callback is empty, so after a display the ad is reloaded only when
                    // doShowAd finds its state is not READY.
                    ad.setIMInterstitialListener(new IMInterstitialListener()
                    {

                        public void onShowInterstitialScreen(IMInterstitial sourceAd)
                        {


                        }

                        public void onLeaveApplication(IMInterstitial sourceAd)
                        {

                        }

                        public void onInterstitialLoaded(IMInterstitial sourceAd)
                        {

                        }

                        public void onInterstitialInteraction(
                                IMInterstitial sourceAd,
                                Map<String, String> params)
                        {

                        }

                        public void onInterstitialFailed(IMInterstitial sourceAd,
                                IMErrorCode errorCode)
                        {

                        }

                        public void onDismissInterstitialScreen(
                                IMInterstitial sourceAd)
                        {

                        }
                    });

                    ad.loadInterstitial();

                    mAds.put(adNode.ad_type, ad);
                    mAdNodes.add(adNode);
                }
                catch(NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                }
            }
            else if(adNode.ad_type.equalsIgnoreCase("wandoujia"))
            {
                try
                {
                   // ad_param3 is the placement passed to preLoad here and to isLoaded and
                   // showAppWidget in doShowAd.
                   Ads.init(act, adNode.ad_param1, adNode.ad_param2);
                   Ads.preLoad(act, Fetcher.AdFormat.interstitial, adNode.ad_param3);
                   // No SDK object is kept for this type; the string only satisfies the non-null
                   // mAds check in doShowAd. This branch catches Exception, so a setup failure
                   // thrown as an Exception leaves the node out of the rotation.
                   mAds.put(adNode.ad_type, "wandoujia");
                   mAdNodes.add(adNode);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if(adNode.ad_type.equalsIgnoreCase("domob"))
            {
                try
                {
                    DomobInterstitialAd ad = null;
                    if(!mAds.containsKey(adNode.ad_type))
                    {
                        ad = new DomobInterstitialAd(act, adNode.ad_param1, "300x250");
                    }
                    else
                    {
                        ad = (DomobInterstitialAd) mAds.get(adNode.ad_type);
                    }
                    // fad is a final copy so the anonymous listener can reload this same object
                    // when the ad is dismissed.
                    final DomobInterstitialAd fad = ad;

                    ad.setInterstitialAdListener(new DomobInterstitialAdListener()
                    {

                        public void onInterstitialAdReady()
                        {

                        }

                        public void onInterstitialAdPresent()
                        {
                        }

                        public void onInterstitialAdLeaveApplication()
                        {
                        }

                        public void onInterstitialAdFailed(DomobAdManager.ErrorCode arg0)
                        {

                        }

                        public void onInterstitialAdDismiss()
                        {
                            fad.loadInterstitialAd();
                        }

                        public void onLandingPageOpen()
                        {
                        }

                        public void onLandingPageClose()
                        {

                        }
                    });

                    ad.loadInterstitialAd();
                    mAds.put(adNode.ad_type, ad);
                    mAdNodes.add(adNode);

                }
                catch(NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                }

            }
            else if(adNode.ad_type.equalsIgnoreCase("guomob"))
            {
                try
                {
                    GuomobInScreenAd ad = null;
                    if(!mAds.containsKey(adNode.ad_type))
                    {
                        ad = new GuomobInScreenAd(act, adNode.ad_param1);
                    }
                    else
                    {
                        ad = (GuomobInScreenAd)mAds.get(adNode.ad_type);
                    }

                    // The ad is only constructed here, with no preload; doShowAd calls InScreenAd
                    // on it directly.
                    mAds.put(adNode.ad_type, ad);
                    mAdNodes.add(adNode);
                }
                catch (NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                }

            }
            else if (adNode.ad_type.equalsIgnoreCase("daoyoudao"))
            {
                try
                {
                    // Setup runs once per type, but the node is appended even when the Dout object
                    // already exists, so later configurations still put it in the rotation.
                    if(!mAds.containsKey(adNode.ad_type))
                    {
                        Dout ad = Dout.getIs(act, adNode.ad_param1);
                        ad.lcp(act);

                        ad.cfg(act, 3, 1, false, true, true);
                        ad.newcfg(act, false, false, 0);

                        mAds.put(adNode.ad_type, ad);
                    }
                    mAdNodes.add(adNode);
                }
                catch(NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                }
            }
            else if (adNode.ad_type.equalsIgnoreCase("chartboost"))
            {
                try
                {
                    
                    // onStart gets the current activity on every preparation. onCreate,
                    // startSession and cacheInterstitial run only the first time, and
                    // cacheInterstitial prepares the ad that doShowAd later shows.
                    Chartboost ad = Chartboost.sharedChartboost();
                    ad.onStart(act);
                    
                    if(!mAds.containsKey(adNode.ad_type))
                    {
                        ad.onCreate(act, adNode.ad_param1, adNode.ad_param2, null);
                        ad.startSession();
                        ad.cacheInterstitial();
      
                        mAds.put(adNode.ad_type, ad);
                    }
                    mAdNodes.add(adNode);
                }
                catch(NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                }
            }
            else if(adNode.ad_type.equalsIgnoreCase("lanvilio"))
            {
                try
                {
                    // Manager comes from getInstance; init and setDlModel run only the first time
                    // this type is prepared.
                    Manager ad = Manager.getInstance();
                    if(!mAds.containsKey(adNode.ad_type))
                    {
                        ad.init(act, adNode.ad_param1);
                        ad.setDlModel(act, 1);

                        mAds.put(adNode.ad_type, ad);
                    }
                    mAdNodes.add(adNode);
                }
                catch(NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                }
            }
            else if(adNode.ad_type.equalsIgnoreCase("gdt"))
            {
                try
                {
                    if(!mAds.containsKey(adNode.ad_type))
                    {
                        // Created only once. The first loadAd starts the preload, and the listener
                        // reloads after onBack so that a later show has content.
                        final com.qq.e.ads.InterstitialAd ad = new com.qq.e.ads.InterstitialAd(act, adNode.ad_param1, adNode.ad_param2);

                        ad.setAdListener(new InterstitialAdListener()
                        {
                            @Override
                            public void onBack() 
                            {
                                ad.loadAd();
                            }
                            
                            @Override
                            public void onAdReceive() 
                            {
                            }

                            @Override
                            public void onFail()
                            {
                            }
                        });
                        
                        ad.loadAd();

                        mAds.put(adNode.ad_type, ad);
                    }
                    mAdNodes.add(adNode);
                }
                catch(NoClassDefFoundError e)
                {
                    e.printStackTrace();
                }
            }
            else if(adNode.ad_type.equalsIgnoreCase("dooziiad"))
            {
                try
                {
                    // Every dooziiad node overwrites these statics, so the last one prepared
                    // supplies the settings showAdPlus uses.
                    S_AD_PLUS_PARAM1 = adNode.ad_param1;
                    S_AD_PLUS_PARAM2 = adNode.ad_param2;
                    
                    DZSpot ad = null;
                    if(!mAds.containsKey(adNode.ad_type))
                    {
                        // ad_param2 is read as "width;height". "320;480" gives a 320 by 480
                        // DZSpot, while "320" or "0;480" falls back to the default constructor. A
                        // non-numeric part makes Integer.valueOf throw NumberFormatException,
                        // which the NoClassDefFoundError catch does not handle.
                        String[] param2Values = adNode.ad_param2.split(";");

                        if (param2Values.length >= 2 && Integer.valueOf(param2Values[0]).intValue() > 0 && Integer.valueOf(param2Values[1]).intValue() > 0) {
                            ad = new DZSpot(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, Integer.valueOf(param2Values[0]).intValue(), Integer.valueOf(param2Values[1]).intValue());
                        }
                        else
                        {
                            ad = new DZSpot(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        }
                    }
                    else
                    {
                        ad = (DZSpot)mAds.get(adNode.ad_type);
                    }

                    ad.setAdListener(new DZSpot.DZSpotListener() 
                    {
                        
                        @Override
                        public void onReceiveAd(DZSpot sourceAd) 
                        {
                            
                        }
                        
                        
                        @Override
                        public void onDismissScreen(DZSpot sourceAd) 
                        {
                            // Reloads on dismiss through the no-argument loadAd, so isReady in
                            // doShowAd can be true next time.
                            sourceAd.loadAd();
                        }
                    });
                    
                    ad.loadAd(adNode.ad_param1);

                    
                    
                    mAds.put(adNode.ad_type, ad);
                    mAdNodes.add(adNode);
                    
                }
                catch(NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                }
            }


        }
    }

    private void doShowAd(AD_NODE_EX adNode, String groupId)
    {
        // Nothing happens unless preparation left a non-null mAds entry for the type. For admob,
        // inmobi, domob and dooziiad, an unready ad starts the showAdPlus fallback and a reload.
        // The other types show directly and use the fallback only when their SDK classes are
        // missing.
        if(adNode != null && adNode.ad_type.length() > 0 && mAds.containsKey(adNode.ad_type) && mAds.get(adNode.ad_type) != null)
        {
            Activity act = CMainApp.getCurActivity();

            if(adNode.ad_type.equalsIgnoreCase("admob"))
            {
                try
                {
                    InterstitialAd ad = (InterstitialAd) mAds.get(adNode.ad_type);

                    if(ad.isReady())
                    {
                        ad.show();
                    }
                    else
                    {
                        // The fallback starts before the reload, so the dooziiad ad can appear
                        // while this one loads. showAdPlus does nothing if no dooziiad node was
                        // prepared.
                        showAdPlus();
                        //当前无可用状态只能加载广告
                        ad.loadAd(new AdRequest());

                    }
                }
                catch(NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                }
            }
            else if(adNode.ad_type.equalsIgnoreCase("inmobi"))
            {
                try
                {
                    IMInterstitial ad = (IMInterstitial) mAds.get(adNode.ad_type);

                    if(ad.getState() == IMInterstitial.State.READY)
                    {
                        ad.show();
                    }
                    else
                    {
                        showAdPlus();
                        ad.loadInterstitial();
                    }
                }
                catch(NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                }
            }
            else if(adNode.ad_type.equalsIgnoreCase("wandoujia"))
            {
                try
                {
                    // When nothing is loaded for the placement, this type shows nothing and starts
                    // neither a reload nor the fallback.
                    if(Ads.isLoaded(Fetcher.AdFormat.interstitial, adNode.ad_param3))
                    {
                        Ads.showAppWidget(act, null, adNode.ad_param3, Ads.ShowMode.FULL_SCREEN);
                    }


                }
                catch(NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                }

            }
            else if(adNode.ad_type.equalsIgnoreCase("domob"))
            {
                try
                {
                    DomobInterstitialAd ad = (DomobInterstitialAd) mAds.get(adNode.ad_type);

                    if(ad.isInterstitialAdReady())
                    {
                        ad.showInterstitialAd(act);
                    }
                    else
                    {
                        showAdPlus();
                        ad.loadInterstitialAd();
                    }
                }
                catch(NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                }
            }
            else if(adNode.ad_type.equalsIgnoreCase("guomob"))
            {
                try
                {
                    GuomobInScreenAd ad = (GuomobInScreenAd)mAds.get(adNode.ad_type);
                    ad.InScreenAd();

                }
                catch (NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                    // For this type the fallback runs only when the SDK class is missing at show
                    // time.
                    showAdPlus();
                }
            }
            else if (adNode.ad_type.equalsIgnoreCase("daoyoudao"))
            {
                try
                {

                    Dout ad = (Dout)mAds.get(adNode.ad_type);
                    ad.scp(act);

                }
                catch(NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                    showAdPlus();
                }
            }
            else if (adNode.ad_type.equalsIgnoreCase("chartboost"))
            {
                try
                {

                    Chartboost ad = (Chartboost)mAds.get(adNode.ad_type);
                    ad.showInterstitial();
                }
                catch(NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                    showAdPlus();
                }
            }
            else if(adNode.ad_type.equalsIgnoreCase("lanvilio"))
            {
                try
                {
                    Manager ad = (Manager)mAds.get(adNode.ad_type);
                    ad.showAds(act);
                }
                catch(NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                    showAdPlus();
                }
            }
            else if(adNode.ad_type.equalsIgnoreCase("gdt"))
            {
                try
                {
                    com.qq.e.ads.InterstitialAd ad = (com.qq.e.ads.InterstitialAd)mAds.get(adNode.ad_type);
                    ad.show(act);
                }
                catch(NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                    showAdPlus();
                }
            }
            else if(adNode.ad_type.equalsIgnoreCase("dooziiad"))
            {
                try
                {
                    DZSpot ad = (DZSpot)mAds.get(adNode.ad_type);
                    if(ad.isReady())
                    {
                        ad.show();
                    }
                    else
                    {
                        showAdPlus();
                        ad.loadAd(adNode.ad_param1);
                    }
                }
                catch(NoClassDefFoundError ex)
                {
                    ex.printStackTrace();
                }
            }

        }
    }
    
    /**
     * Builds a new DZSpot on every call from the saved dooziiad settings, parsing S_AD_PLUS_PARAM2
     * the same way doPrepareAd does, and shows it as soon as it is received. The object is not
     * stored in mAds, so it is separate from the dooziiad rotation entry.
     */
    private void showAdPlus()
    {
        if(S_AD_PLUS_PARAM1.length() > 0)
        {

            final Activity act = CMainApp.getCurActivity();
            DZSpot ad = null;
            
            String[] param2Values = S_AD_PLUS_PARAM2.split(";");

            if (param2Values.length >= 2 && Integer.valueOf(param2Values[0]).intValue() > 0 && Integer.valueOf(param2Values[1]).intValue() > 0) {
                ad = new DZSpot(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, Integer.valueOf(param2Values[0]).intValue(), Integer.valueOf(param2Values[1]).intValue());
            }
            else
            {
                ad = new DZSpot(act, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            }
                    
            ad.loadAd(S_AD_PLUS_PARAM1);
            
            ad.setAdListener(new DZSpot.DZSpotListener() 
            {
                
                @Override
                public void onReceiveAd(final DZSpot sourceAd) 
                {
                    // show is posted to the activity captured when the fallback started, so it
                    // runs on that activity's UI thread.
                    act.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            sourceAd.show();
                        }
                    });
                }
                
                @Override
                public void onDismissScreen(DZSpot sourceAd) 
                {
                    
                }
            });
        }
    }
}
