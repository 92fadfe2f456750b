package com.norrinor.network.resultModels;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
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
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import it.mirkocazzolla.mclibmodule.activity.MaterialActivity;

import java.util.HashMap;

public class AdvKeyPath {

    @Expose
    @SerializedName("ADV")
    private Adv adv;

    public AdvKeyPath.Adv getAdv() {
        return adv;
    }

    public static class Adv {

        @Expose
        @SerializedName("type")
        private String type;
        @Expose
        @SerializedName("source")
        private AdvSource source;
        @Expose
        @SerializedName("weburl")
        private String webUrl;
        @Expose
        @SerializedName("photourl")
        private String photoUrl;
        @Expose
        @SerializedName("category")
        private String category;
        @Expose
        @SerializedName("buttonText")
        private String buttonText;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("description")
        private String description;
        @Expose
        @SerializedName("id")
        private Integer adId;

        /**
         * Not serialized. These fields cache the views that getAdView builds on first use.
         */
        private com.facebook.ads.AdView facebookAdView;
        private AdView adMobView;
        private ImageView norrinorImageView;

        /**
         * Stays empty until setAdUnitId runs. The ADMOB and FACEBOOK views take whatever value is
         * here when they are first built.
         */
        private String adUnitId = "";

        /**
         * Opens webUrl only when it is set and non-empty, but always reports the click. The id is
         * sent as text, so a missing id is sent as "null".
         */
        private void onAdClicked(FragmentActivity activity, View v) {
            if (webUrl != null && !webUrl.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                activity.startActivity(intent);
            }
            HashMap<String, String> data = new HashMap<>();
            data.put("id", "" + adId);
            activity.callEndpoint(activity.getString(R.string.ep_adv_click), activity.buildAuthHeaders() ,data);
        }

        /**
         * The fragment's host must be a FragmentActivity, otherwise the cast throws. The image
         * loads only when fragment.isAdded() holds, but the click handler is attached either way.
         */
        public ImageView createNorrinorView(Fragment fragment) {
            FragmentActivity activity = (FragmentActivity) fragment.getActivity();
            ImageView imageView = new ImageView(activity);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) MaterialActivity.dpToPx(50, activity)));
            if (fragment.isAdded()) {
                Glide.with(fragment.requireContext())
                        .load(photoUrl)
                        .centerCrop()
                        .into(imageView);
            }
            imageView.setOnClickListener(v -> onAdClicked(activity, v));
            return imageView;
        }

        /**
         * The view starts GONE. Of the listener callbacks, only onAdLoaded() makes it visible, and
         * onAdClosed() and onAdFailedToLoad() hide it again.
         */
        public AdView createAdMobView(Context context, String admobAdUnitID) {
            AdView adView = new AdView(context);
            adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            adView.setAdUnitId(admobAdUnitID);
            adView.setVisibility(View.GONE);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdClosed() {
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                }
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
            return adView;
        }

        /**
         * Visibility follows the load result. Until that result arrives, the view keeps its
         * default visibility, unlike the AdMob view, which starts GONE.
         */
        public com.facebook.ads.AdView createFacebookAdView(Context context, String facebookPlacementId) {

            //create the adView
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(context, facebookPlacementId, AdSize.BANNER_HEIGHT_50);

            // Set the listener for the ad and start loading
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(new AdListener() {

                @Override
                public void onError(Ad ad, AdError adError) {
                    adView.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            }).build());

            return adView;
        }

        /**
         * Each Adv builds its view once and reuses it, so the same instance moves between
         * containers through showAdIn. A source with no matching case, or none (an unknown wire
         * value), gets a new empty View on every call.
         */
        public View getAdView(Fragment fragment) {
            if (source != null) switch(source){
                case ADMOB:
                    if (adMobView == null) {
                        adMobView = createAdMobView(fragment.getActivity(), adUnitId);
                    }
                    return adMobView;
                case NORRINOR:
                    if (norrinorImageView == null)
                        norrinorImageView = createNorrinorView(fragment);
                    return norrinorImageView;
                case FACEBOOK:
                    if (facebookAdView == null) {
                        facebookAdView = createFacebookAdView(fragment.getActivity(), adUnitId);
                    }
                    return facebookAdView;
            }

            return new View(fragment.getActivity());
        }

        /**
         * Only ADMOB and FACEBOOK take an id; NORRINOR keeps the empty default. Call this before the
         * first getAdView, because a cached view keeps the id it was built with.
         */
        public void setAdUnitId(String fbAdvUnitId, String admobAdvUnitId) {
            if(source == AdvSource.ADMOB) {
                adUnitId = admobAdvUnitId;
            } else if(source == AdvSource.FACEBOOK) {
                adUnitId = fbAdvUnitId;
            }
        }

        /**
         * With a null target, the ad view is still built and cached but never attached.
         */
        public void showAdIn(Fragment fragment, @Nullable LinearLayout target) {
            View adView = getAdView(fragment);
            if (target != null) {
                target.removeAllViews();
                if (adView != null) {
                    // A view can have only one parent, so the cached view is detached from its old
                    // container first. This clears every child of that container, not just the ad.
                    ViewGroup parent = (ViewGroup) adView.getParent();
                    if (parent != null) {
                        parent.removeAllViews();
                    }
                    target.addView(adView);
                }
            }
        }

        enum AdvSource {
            @SerializedName("fb")
            FACEBOOK,
            @SerializedName("admob")
            ADMOB,
            @SerializedName("norrinor")
            NORRINOR;

            @Override
            public String toString() {
                // Needed because lower-casing FACEBOOK gives "facebook", which is not the wire
                // value "fb".
                if(this == AdvKeyPath.Adv.AdvSource.FACEBOOK) return "fb";
                return super.toString().toLowerCase();
            }
        }
    }
}
