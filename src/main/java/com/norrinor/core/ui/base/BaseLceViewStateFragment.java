/*
 * Subclasses supply the layout, presenter, view state, current data and error text. The
 * presenter's LCE calls land here and are recorded in viewState, which is what lets a retained
 * fragment restore its screen. presenter and viewState live across view recreations, while the
 * ButterKnife binding is made per view and undone in onDestroyView.
 */
package com.norrinor.core.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.hannesdorfmann.fragmentargs.FragmentArgs;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.lce.MvpLceView;
import com.hannesdorfmann.mosby.mvp.viewstate.lce.LceViewState;

/**
 * A loading-content-error screen with a presenter and a view state, on an androidx Fragment: arguments are
 * injected and dependencies set up in onCreate, the layout of getLayoutRes() is bound with ButterKnife, the
 * presenter is attached, and data is loaded once (a retained view state is applied again instead).
 */
public abstract class BaseLceViewStateFragment<CV extends View, M, V extends MvpLceView<M>, P extends MvpPresenter<V>>
        extends Fragment implements MvpLceView<M> {

    protected P presenter;
    protected LceViewState<M, V> viewState;
    private Unbinder unbinder;

    protected abstract int getLayoutRes();

    public abstract P createPresenter();

    public abstract LceViewState<M, V> createViewState();

    public abstract M getData();

    /**
     * May return null to show no toast.
     */
    protected abstract String getErrorMessage(Throwable e, boolean pullToRefresh);

    protected void injectDependencies() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are injected before injectDependencies, so subclasses can use them there.
        FragmentArgs.inject(this);
        injectDependencies();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutRes(), container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // The presenter is created once and kept, so a recreated view reattaches to the same one.
        if (presenter == null) presenter = createPresenter();
        presenter.attachView((V) this);
        // A null viewState means a first start, so data is loaded. Otherwise the saved state is
        // replayed, with true marking a retained restore.
        if (viewState == null) {
            viewState = createViewState();
            loadData(false);
        } else {
            viewState.apply((V) this, true);
        }
    }

    @Override
    public void onDestroyView() {
        // Passing getRetainInstance tells the presenter whether the fragment survives.
        presenter.detachView(getRetainInstance());
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void showLoading(boolean pullToRefresh) {
        viewState.setStateShowLoading(pullToRefresh);
    }

    @Override
    public void showContent() {
        // getData must return the loaded model here, since the content state stores it for replay.
        viewState.setStateShowContent(getData());
    }

    @Override
    public void showError(Throwable e, boolean pullToRefresh) {
        viewState.setStateShowError(e, pullToRefresh);
        String message = getErrorMessage(e, pullToRefresh);
        if (message != null) Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
