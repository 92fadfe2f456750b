/*
 * Asks the server whether this app build is current and, on the main thread, shows a
 * non-cancelable dialog that offers the store page, or closing the app when the version is
 * dropped. Callers must set both a listener and an activity before checkVersion, which throws
 * otherwise. The request runs on the io scheduler; a response passes its message and update type
 * to showUpdateDialog and then notifies the listener, while an HTTP 410 error shows the
 * dropped-version dialog. The activity is held weakly so this service does not keep it alive.
 */
package com.norrinor.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.norrinor.forzapescaraleague.R;
import com.norrinor.network.resultModels.VersionCheckResponse;

import java.lang.ref.WeakReference;

import retrofit2.HttpException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Helper class to check for updates
 */
public class VersionCheckService {

    /**
     * Called from handleResponse only, after the dialog is shown or skipped.
     */
    private OnVersionCheckedListener listener;
    private ProManagerAPI api;
    /**
     * Weak so the activity can be collected while a request is pending; showUpdateDialog checks it
     * before building anything.
     */
    private WeakReference<Activity> activityRef;

    public VersionCheckService(ProManagerAPI api) {
        this.api = api;
    }

    /**
     * Interface to notify when the Service is complete
     */
    public interface OnVersionCheckedListener{
        void onVersionChecked ();
    }

    /**
     * Update type 0 makes showUpdateDialog return without a dialog, yet the listener is still
     * notified.
     */
    private void handleResponse(VersionCheckResponse versionCheckResponse) {
        showUpdateDialog(versionCheckResponse.getMessage(), versionCheckResponse.getUpdateType());
        listener.onVersionChecked();
    }

    /**
     * Only 410 changes what the user sees; the null message leaves the dropped dialog's message
     * text empty.
     */
    private void handleError(Throwable t) {
        t.printStackTrace();
        if (t instanceof HttpException && ((HttpException)t).code() == 410) {
            // We have GONE: dropped version
            showUpdateDialog(null, -1);
        }
    }

    private void onUpdateAvailableClick(View v) {
        openStore();
    }

    private static void dismissUpdateDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void onCriticalUpdateClick(View v) {
        openStore();
    }

    private static void dismissCriticalDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    private void onDroppedUpdateClick(View v) {
        openStore();
    }

    /**
     * Wired only to the dropped-version dialog's negative button.
     */
    private void closeApp(View v) {
        activityRef.get().finish();
    }

    /**
     * To the play store...
     */
    private void openStore() {
        // The market: URI opens the store app; when no activity handles it, the same id goes to
        // the store's web page instead. Neither launch dismisses the dialog.
        String appId = activityRef.get().getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + appId));
        try {
            activityRef.get().startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appId));
            activityRef.get().startActivity(rateIntent);
        }
    }

    @SuppressLint("InflateParams")
    private void showUpdateDialog (String message, int updateType) {
        // Nothing is shown once the activity is collected or finishing, so a late response after
        // leaving the screen is dropped.
        if (activityRef.get() == null || activityRef.get().isFinishing())
            return;
        final View dialogContent = activityRef.get().getLayoutInflater()
                .inflate(R.layout.dialog_version_check, null);

        FrameLayout headerBackground = dialogContent.findViewById(R.id.header_bg);
        ImageView headerImage = dialogContent.findViewById(R.id.header_image);

        TextView mTitle = dialogContent.findViewById(R.id.title);
        TextView mMessage = dialogContent.findViewById(R.id.message);

        Button mPositiveActionButton = dialogContent.findViewById(R.id.positive_button);
        Button mNegativeActionButton = dialogContent.findViewById(R.id.negative_button);


        // Not cancelable: back and outside taps do nothing, so only the buttons' handlers act on
        // it.
        AlertDialog versionCodeDialog = new AlertDialog.Builder(activityRef.get())
                .setView(dialogContent)
                .setCancelable(false)
                .create();
        // 1: update available, 2: critical update, -1: dropped version, 0: up to date
        switch (updateType) {
            // Optional update: the negative button dismisses, the positive opens the store and
            // leaves the dialog up.
            case 1:
                headerImage.setImageResource(R.drawable.ic_sync_black_24dp);
                headerBackground.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.green_md_500));
                mTitle.setText(R.string.update_available);
                mMessage.setText(message);
                mNegativeActionButton.setText(R.string.ignore);
                mPositiveActionButton.setText(R.string.update);

                mPositiveActionButton.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.green_md_500));
                mNegativeActionButton.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.gray_500));
                mPositiveActionButton.setOnClickListener(this::onUpdateAvailableClick);
                mNegativeActionButton.setOnClickListener(v -> dismissUpdateDialog(versionCodeDialog, v));
                break;
            // Critical update uses the same two button behaviours as case 1 and differs only in
            // icon, header color and title.
            case 2:

                headerImage.setImageResource(R.drawable.ic_warning_black_24dp);
                headerBackground.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.yellow_500));
                mTitle.setText(R.string.update_critical_available);
                mMessage.setText(message);
                mNegativeActionButton.setText(R.string.ignore);
                mPositiveActionButton.setText(R.string.update);

                mPositiveActionButton.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.green_md_500));
                mNegativeActionButton.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.gray_500));
                mPositiveActionButton.setOnClickListener(this::onCriticalUpdateClick);
                mNegativeActionButton.setOnClickListener(v -> dismissCriticalDialog(versionCodeDialog, v));
                break;
            // Dropped version: the negative button finishes the activity instead of dismissing, so
            // neither button returns the user to the screen.
            case -1:

                headerImage.setImageResource(R.drawable.ic_error_outline_black_24dp);
                headerBackground.setBackgroundColor(ContextCompat.getColor(activityRef.get(), R.color.red_500));
                mTitle.setText(R.string.app_dropped_title);
                mMessage.setText(message);
                mNegativeActionButton.setText(R.string.close_app);
                mPositiveActionButton.setText(R.string.update);

                mPositiveActionButton.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.green_md_500));
                mNegativeActionButton.setTextColor(ContextCompat.getColor(activityRef.get(), R.color.gray_500));
                mPositiveActionButton.setOnClickListener(this::onDroppedUpdateClick);
                mNegativeActionButton.setOnClickListener(this::closeApp);
                break;
            // Up to date: return before show(), leaving the created dialog unused.
            case 0:
                return;
            default:
                break;
        }

        versionCodeDialog.show();

        // The header icon shakes once on show; each end schedules a restart 700 ms later, so the
        // shake repeats every cycle plus 700 ms.
        Animation shakeAnimation = AnimationUtils.loadAnimation(activityRef.get(), R.anim.shake_dialog_update);
        shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                new Handler().postDelayed(() -> {
                    // Skips the restart if the animation is already running, so two pending posts
                    // can't stack a second start.
                    if(shakeAnimation.hasStarted() && !shakeAnimation.hasEnded()) return;
                    headerImage.startAnimation(shakeAnimation);
                }, 700);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Guard against restarting an animation already in progress; a freshly loaded one has not
        // started, so this normally starts it.
        if(!shakeAnimation.hasStarted() || shakeAnimation.hasEnded()) {
            headerImage.startAnimation(shakeAnimation);
        }
    }

    /**
     * Check the version in the api and notify through the listeners
     */
    public void checkVersion () {
        // Both setters are required first; a collected activity counts as unset.
        if (listener == null)
            throw new RuntimeException("You need to set the versionCheckedListener with .setVersionCheckedListener()");

        if (activityRef == null || activityRef.get() == null)
            throw new RuntimeException("You need to set the UITarget with .setUITarget()");

        // current app version code
        api.checkAppVersion(116)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleResponse, this::handleError);
    }

    /**
     * Set the target to show the AlertDialog builds
     * @param activity the UI Target
     */
    public void setActivity(Activity activity) {
        // Replaces any earlier target; only a weak reference is kept.
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Set the {@link OnVersionCheckedListener}
     * @param listener the listener
     */
    public void setListener(OnVersionCheckedListener listener) {
        this.listener = listener;
    }
}
