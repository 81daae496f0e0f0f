/*
 * Binds BindCodeActivity's code view and refresh button by id, with the decor view as the default
 * source, and nulls both fields on unbind. findRequiredViewAsType fails if a view is missing or of
 * the wrong type.
 */
package com.belvarex.lamp.mastercontrol.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvarex.lamp.mastercontrol.R;

public class BindCodeActivity_ViewBinding implements Unbinder {
  private BindCodeActivity target;

  @UiThread
  public BindCodeActivity_ViewBinding(BindCodeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindCodeActivity_ViewBinding(BindCodeActivity target, View source) {
    this.target = target;

    target.codeView = Utils.findRequiredViewAsType(source, R.id.code_view, "field 'codeView'", TextView.class);
    target.refreshButton = Utils.findRequiredViewAsType(source, R.id.refresh_button, "field 'refreshButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindCodeActivity target = this.target;
    // Guards against a second unbind, since the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.codeView = null;
    target.refreshButton = null;
  }
}
