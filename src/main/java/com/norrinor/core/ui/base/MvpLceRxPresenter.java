package com.norrinor.core.ui.base;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.hannesdorfmann.mosby.mvp.lce.MvpLceView;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A presenter for a loading-content-error view that loads with RxJava: subscribe shows loading, then the data
 * and the content, or the error, while the view is attached; detaching for good cancels the load.
 */
public class MvpLceRxPresenter<V extends MvpLceView<M>, M> extends MvpBasePresenter<V> {

    private Subscription subscription;

    protected void subscribe(Observable<M> observable, final boolean pullToRefresh) {
        if (isViewAttached()) getView().showLoading(pullToRefresh);
        unsubscribe();
        subscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<M>() {
                    @Override
                    public void onCompleted() {
                        if (isViewAttached()) getView().showContent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttached()) getView().showError(e, pullToRefresh);
                    }

                    @Override
                    public void onNext(M data) {
                        onData(data);
                    }
                });
    }

    /** Hands [data] to the view; a presenter may show it another way. */
    protected void onData(M data) {
        if (isViewAttached()) getView().setData(data);
    }

    private void unsubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) subscription.unsubscribe();
        subscription = null;
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        if (!retainInstance) unsubscribe();
    }
}
