/*
 * Holds one ad slot parsed from a JSON object and turns it into a view for a fragment. setAdUnitId
 * should run before the first getAdView or showAd call, because a banner view is built once with
 * whatever adUnitId holds at that moment and is then cached on this instance. showAd detaches the
 * cached view from any old parent and puts it alone into the given layout. Image ads load their
 * picture with Glide, and a click opens webUrl and reports the click to an endpoint. Banners show
 * or hide themselves from their load callbacks.
 */
package com.norrinor.object;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.norrinor.activity.FragmentActivity;
import com.norrinor.forzapescaraleague.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import it.mirkocazzolla.mclibmodule.activity.MaterialActivity;
import it.mirkocazzolla.mclibmodule.tools.JsonTool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad slot described by JSON. source picks the view that is built: "norrinor" gives an image, "fb"
 * or "admob" a banner, and anything else an empty view.
 */
public class Adv {

    private int id;
    private String photoUrl;
    private String webUrl;
    private String title;
    private String description;
    private String source;
    private String category;
    private String type;
    private String buttonText;
    private String adUnitId;

    /**
     * Cached views, one per source. Each is created on the first getAdView call for that source
     * and reused afterwards.
     */
    private ImageView imageView;
    private com.facebook.ads.AdView  facebookAdView;
    private AdView googleAdView;

    /**
     * adUnitId starts empty; only setAdUnitId gives it a value.
     */
    public Adv(JSONObject adv) throws JSONException {
        this.id = JsonTool.getInt(adv, "id");
        this.photoUrl = JsonTool.getString(adv, "photourl");
        this.buttonText = JsonTool.getString(adv, "buttonText");
        this.webUrl = JsonTool.getString(adv, "weburl");
        this.description = JsonTool.getString(adv, "description");
        this.source = JsonTool.getString(adv, "source");
        this.type = JsonTool.getString(adv, "type");
        this.category = JsonTool.getString(adv, "category");
        this.title = JsonTool.getString(adv, "title");

        adUnitId = "";
    }

    /**
     * Only the "admob" and "fb" sources take an id, and for any other source adUnitId keeps its
     * value. A null source throws NullPointerException on equals.
     */
    public void setAdUnitId(String facebookPID, String admobPID){
        if (source.equals("admob")){
            adUnitId = admobPID;
        } else if (source.equals("fb")){
            adUnitId = facebookPID;
        }
    }

    /**
     * Does nothing when ad_layout is null. The cached view may already sit in another layout, and
     * Android throws IllegalStateException when a view that still has a parent is added, so the
     * old parent is emptied first; this removes all of that parent's children, not only v.
     */
    public void showAd(Fragment fragment, LinearLayout ad_layout){
        View v = getAdView(fragment);
        if (ad_layout !=null) {
            ad_layout.removeAllViews();
            if (v != null) {
                ViewGroup parent = (ViewGroup) v.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                ad_layout.addView(v);
            }
        }
    }

    /**
     * A switch on a null source throws NullPointerException. An unknown source gets a fresh empty
     * View on every call, which is not cached.
     */
    public View getAdView(Fragment fragment){
        View mView;
        switch (source) {
            case "norrinor" :
                if (imageView==null){
                    imageView = createImageAdView(fragment);
                }
                mView = imageView;
                break;
            case "fb" :
                if (facebookAdView==null){
                    // Built with adUnitId as it is now; a later setAdUnitId does not change this
                    // cached view.
                    facebookAdView = createFacebookAdView(fragment.getActivity(), adUnitId);
                }
                mView = facebookAdView;
                break;
            case "admob" :
                if (googleAdView==null){
                    googleAdView = createAdmobAdView(fragment.getActivity(), adUnitId);
                }
                mView = googleAdView;
                break;
            default:
                mView = new View(fragment.getActivity());
        }
        return mView;
    }

    @Override
    public String toString() {
        return photoUrl+" - "+buttonText+" - "+webUrl+" - "+description+" - "+source+" - "+id+
                " - "+type+" - "+category+" - "+title;
    }

    public ImageView createImageAdView (Fragment fragment){
        // The fragment's getActivity() result must be a com.norrinor FragmentActivity, otherwise this cast
        // throws ClassCastException.
        final FragmentActivity fragmentActivity = (FragmentActivity)fragment.getActivity();
        ImageView adImageView = new ImageView(fragmentActivity);
        // Full width, with a fixed height of 50 dp converted to pixels.
        adImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) MaterialActivity.dpToPx(50.0F, fragmentActivity)));
        // The image is requested only when fragment.isAdded() holds. Otherwise the view stays blank but
        // still reacts to clicks.
        if (fragment.isAdded()){
            Glide.with(fragment.requireContext())
                    .load(photoUrl)
                    .centerCrop()
                    .into(adImageView);
        }
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty webUrl skips the browser, but the click is still reported below.
                if (!webUrl.isEmpty()){
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                    fragmentActivity.startActivity(browserIntent);
                }
                // The click report carries only the ad id, as a string, and is sent with auth
                // headers built by the activity.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("id", ""+id);
                fragmentActivity.callEndpoint(fragmentActivity.getString(R.string.ep_adv_click), fragmentActivity.buildAuthHeaders(), params);
            }
        });
        return adImageView;
    }

    /**
     * Builds a banner 50 dp high for the placement id and starts loading at once. It keeps its
     * default visibility until a callback hides it on error or shows it when loaded.
     */
    public static com.facebook.ads.AdView createFacebookAdView (Context context, String placementId){
        final com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, placementId, AdSize.BANNER_HEIGHT_50);
        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                adView.setVisibility(View.GONE);
            }
            @Override
            public void onAdLoaded(Ad ad) {
                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdClicked(com.facebook.ads.Ad ad){}
            @Override
            public void onLoggingImpression(Ad ad){}
        };
        // Request an ad
        // Load ads into Banner Ads
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
        return adView;
    }

    /**
     * Builds an AdMob BANNER for pid and starts loading right away, so the view is returned before
     * any ad has arrived.
     */
    public AdView createAdmobAdView(Context context, String pid){
        final AdView adView = new AdView(context);
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId(pid);
        // Hidden until an ad arrives. Only onAdLoaded() makes it visible, while onAdClosed() and onAdFailedToLoad() hide it again.
        adView.setVisibility(View.GONE);
        com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() { adView.setVisibility(View.VISIBLE);}
            @Override
            public void onAdClosed() {adView.setVisibility(View.GONE);}
            @Override
            public void onAdFailedToLoad(int errorCode) {adView.setVisibility(View.GONE);}
            @Override
            public void onAdOpened() { }
            @Override
            public void onAdLeftApplication() { }
        };
        // The listener is attached before loadAd so that the callbacks of the first load are
        // received.
        adView.setAdListener(adListener);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        return adView;
    }
}
