/*
 * Keeps the container given at construction and passes it along whenever sticky headers are
 * switched on or off.
 */
package com.norrinor.ui.shared.adapter;

import android.widget.FrameLayout;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;

/**
 * A FlexibleAdapter whose sticky headers go into a container of the screen's own layout.
 */
public class ManualFlexibleStickyAdapter<T extends IFlexible> extends FlexibleAdapter<T> {

    private final FrameLayout stickyContainer;

    public ManualFlexibleStickyAdapter(List<T> items, Object listeners, FrameLayout stickyContainer) {
        super(items, listeners);
        this.stickyContainer = stickyContainer;
    }

    @Override
    public FlexibleAdapter<T> setStickyHeaders(boolean sticky) {
        // Replaces the one-argument form so that callers needn't pass the container, and hands it
        // to the library's two-argument form.
        return setStickyHeaders(sticky, stickyContainer);
    }
}
