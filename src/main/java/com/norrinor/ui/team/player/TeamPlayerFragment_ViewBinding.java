/*
 * Attaches TeamPlayerFragment's seven view fields from the inflated layout on construction and
 * sets them back to null in unbind. A field added in one method needs the same line in the other.
 */
package com.norrinor.ui.team.player;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrinor.forzapescaraleague.R;

public class TeamPlayerFragment_ViewBinding implements Unbinder {
  private TeamPlayerFragment target;

  public TeamPlayerFragment_ViewBinding(TeamPlayerFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, naming the quoted field, if the id is absent from
    // the layout or holds a view of another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.placeholderLayout = Utils.findRequiredViewAsType(source, R.id.placeholderBox, "field 'placeholderLayout'", RelativeLayout.class);
    target.placeholderImage = Utils.findRequiredViewAsType(source, R.id.placeholderImage, "field 'placeholderImage'", ImageView.class);
    target.placeholderTitle = Utils.findRequiredViewAsType(source, R.id.placeholderTitle, "field 'placeholderTitle'", TextView.class);
    target.placeholderDesc = Utils.findRequiredViewAsType(source, R.id.placeholderDesc, "field 'placeholderDesc'", TextView.class);
    // The sticky header container must also exist in the layout, since the fragment's adapter is
    // built with it.
    target.stickyContainer = Utils.findRequiredViewAsType(source, R.id.sticky_header_container_2, "field 'stickyContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    TeamPlayerFragment target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    // Nulling every view lets the old hierarchy be collected while the retained fragment stays
    // alive.
    target.recyclerView = null;
    target.refreshLayout = null;
    target.placeholderLayout = null;
    target.placeholderImage = null;
    target.placeholderTitle = null;
    target.placeholderDesc = null;
    target.stickyContainer = null;
  }
}
