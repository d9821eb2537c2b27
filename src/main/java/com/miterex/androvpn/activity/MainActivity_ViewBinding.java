/*
 * Wires the main screen's views into a MainActivity instance and routes four clickable views to
 * its handler methods. The constructor looks up each view by id inside the given source view,
 * stores it in the activity's fields, and attaches debounced click listeners. The four View fields
 * keep references to the clickable views so that unbind can detach their listeners later. Call
 * unbind at most once after construction, because it clears target and throws on a second call.
 */
package com.miterex.androvpn.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;

import com.miterex.androvpn.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind. A null value marks the bindings as cleared.
   */
  private MainActivity target;

  private View loginBtnView;

  private View connectBtnView;

  private View serverChooserView;

  private View checkIpView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from source or the view has the wrong type.
    // The quoted description names the field or method affected.
    target.toolbar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.main_toolbar, "field 'toolbar'", Toolbar.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.login_btn, "field 'loginBtnTextView' and method 'onLoginBtnClick'");
    target.loginBtnTextView = butterknife.internal.Utils.castView(view, R.id.login_btn, "field 'loginBtnTextView'", TextView.class);
    loginBtnView = view;
    // The debouncing listener ignores clicks that arrive before the previous one has been handled,
    // so a fast double tap calls onLoginBtnClick once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginBtnClick(v);
      }
    });
    target.loginStateTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.login_state, "field 'loginStateTextView'", TextView.class);
    target.loginProgressBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'loginProgressBar'", ProgressBar.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.connect_btn, "field 'connectBtnTextView' and method 'onConnectBtnClick'");
    target.connectBtnTextView = butterknife.internal.Utils.castView(view, R.id.connect_btn, "field 'connectBtnTextView'", TextView.class);
    connectBtnView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onConnectBtnClick(v);
      }
    });
    target.connectionStateTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.connection_state, "field 'connectionStateTextView'", TextView.class);
    target.connectionProgressBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.connection_progress, "field 'connectionProgressBar'", ProgressBar.class);
    target.trafficStats = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.traffic_stats, "field 'trafficStats'", TextView.class);
    target.trafficLimitTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.traffic_limit, "field 'trafficLimitTextView'", TextView.class);
    // The IP check view gets the same field-plus-click binding as the login and connect buttons.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.tvCheckIP, "field 'tvCheckIP' and method 'checkIPClick'");
    target.tvCheckIP = butterknife.internal.Utils.castView(view, R.id.tvCheckIP, "field 'tvCheckIP'", TextView.class);
    checkIpView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkIPClick(v);
      }
    });
    target.selectedServerTextView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.selected_server, "field 'selectedServerTextView'", TextView.class);
    // The optimal-server button is bound only for clicks and is stored in no activity field, so
    // serverChooserView is its only reference here.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.optimal_server_btn, "method 'onServerChooserClick'");
    serverChooserView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onServerChooserClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Clearing target first makes a second unbind call fail fast instead of touching the activity
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's view fields drops its references to the layout's views.
    target.toolbar = null;
    target.loginBtnTextView = null;
    target.loginStateTextView = null;
    target.loginProgressBar = null;
    target.connectBtnTextView = null;
    target.connectionStateTextView = null;
    target.connectionProgressBar = null;
    target.trafficStats = null;
    target.trafficLimitTextView = null;
    target.tvCheckIP = null;
    target.selectedServerTextView = null;

    // Detaching the listeners means the views no longer hold the anonymous listeners, each of
    // which captures the activity.
    loginBtnView.setOnClickListener(null);
    loginBtnView = null;
    connectBtnView.setOnClickListener(null);
    connectBtnView = null;
    checkIpView.setOnClickListener(null);
    checkIpView = null;
    serverChooserView.setOnClickListener(null);
    serverChooserView = null;
  }
}
