/*
 * Loads one page of media from the API off the main thread and passes it to the view, choosing the
 * endpoint from the tournament id and the teamIsPlayer flag. Each loadMedia cancels any request
 * still in flight, so only the latest page reaches the view. Page 0 fills or empties the screen.
 * Later pages are appended, and a failed later page is reported as an empty one.
 */
package com.norrinor.ui.team.media;

import android.util.Log;

import com.norrinor.core.ui.base.MvpLceRxPresenter;
import com.norrinor.network.ProManagerAPI;
import com.norrinor.network.resultModels.Media;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TeamMediaPresenter extends MvpLceRxPresenter<TeamMediaView, List<Media>> {

  private ProManagerAPI api;

  /**
   * Subscription of the latest request, or null before the first loadMedia.
   */
  private Subscription subscription;

  private void unsubscribe() {
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
  }

  @Override public void detachView(boolean retainInstance) {
    super.detachView(retainInstance);
    // A retained view keeps the request running, so a reattached view can still receive its
    // result.
    if (!retainInstance) {
      unsubscribe();
    }
  }

  TeamMediaPresenter(ProManagerAPI api) {
    this.api = api;
  }

  public void loadMedia(int tid, int teamId, int page, boolean teamIsPlayer) {
    unsubscribe();

    Observable<List<Media>> obs;

    // Example: tid 0 always takes the team endpoint, even with teamIsPlayer true, while tid 5 with
    // teamIsPlayer false takes getTTeamMedia.
    if( tid == 0 ) {
      obs = api.getTeamMedias(teamId, page);
    } else if( teamIsPlayer ){
      obs = api.getTournamentTeamIsPlayerMedia(tid, teamId, page);
    } else {
      obs = api.getTTeamMedia(tid, teamId, page);
    }

    // The network call runs on the IO scheduler, and callbacks arrive on the main thread, where
    // the view can be touched.
    subscription = obs
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<Media>>() {
          @Override
          public void onCompleted() {
            if (isViewAttached()) getView().showContent();
          }

          @Override
          public void onNext(List<Media> mediaList) {
            // page here is loadMedia's own argument, captured when the request was made, not the
            // fragment's current counter.
            if (isViewAttached()) {
              // Later pages are appended, the first page replaces the content
              if (page > 0) {
                getView().addMoreMedia(mediaList);
              } else {
                if (mediaList.isEmpty()) {
                  getView().showEmptyState();
                } else {
                  getView().hideEmptyState();
                  getView().setData(mediaList);
                }
              }
            }
          }
          @Override
          public void onError(Throwable e) {
            // String.valueOf turns a null message into text before logging.
            Log.e("", String.valueOf(e.getMessage()));
            if (isViewAttached()) {
              // A later page that failed comes back empty, so its page is lowered again and the
              // next scroll to the end asks for it once more
              if (page > 0) getView().addMoreMedia(new ArrayList<>());
              getView().showError(e, page > 0);
            }
          }
        });

  }
}
