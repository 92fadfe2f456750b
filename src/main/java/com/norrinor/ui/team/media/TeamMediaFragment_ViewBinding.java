/*
 * Attaches the layout's views to TeamMediaFragment's fields on construction and detaches them in
 * unbind. Both methods list the same six fields, so a newly bound field needs a line in each.
 */
package com.norrinor.ui.team.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norrinor.forzapescaraleague.R;

public class TeamMediaFragment_ViewBinding implements Unbinder {
  private TeamMediaFragment target;

  public TeamMediaFragment_ViewBinding(TeamMediaFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws IllegalStateException, naming the quoted field, when the id is
    // missing from the layout or holds a view of another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.placeholderLayout = Utils.findRequiredViewAsType(source, R.id.placeholderBox, "field 'placeholderLayout'", RelativeLayout.class);
    target.placeholderImage = Utils.findRequiredViewAsType(source, R.id.placeholderImage, "field 'placeholderImage'", ImageView.class);
    target.placeholderTitle = Utils.findRequiredViewAsType(source, R.id.placeholderTitle, "field 'placeholderTitle'", TextView.class);
    target.placeholderDesc = Utils.findRequiredViewAsType(source, R.id.placeholderDesc, "field 'placeholderDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    TeamMediaFragment target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    // Dropping the view references lets the old view hierarchy be collected while the retained
    // fragment lives on.
    target.recyclerView = null;
    target.refreshLayout = null;
    target.placeholderLayout = null;
    target.placeholderImage = null;
    target.placeholderTitle = null;
    target.placeholderDesc = null;
  }
}
