/*
 * Binds AlarmActivity's five view fields by id under a source view and clears them again on
 * unbind. The one-argument constructor uses the window's decor view as the source.
 * findRequiredViewAsType looks up each id and casts the view to the given class, using the quoted
 * field name when it reports a view that is missing or of the wrong type.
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

public class AlarmActivity_ViewBinding implements Unbinder {
  private AlarmActivity target;

  @UiThread
  public AlarmActivity_ViewBinding(AlarmActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlarmActivity_ViewBinding(AlarmActivity target, View source) {
    this.target = target;

    target.statusView = Utils.findRequiredViewAsType(source, R.id.status_view, "field 'statusView'", TextView.class);
    target.timeView = Utils.findRequiredViewAsType(source, R.id.time_view, "field 'timeView'", TextView.class);
    target.microphoneButton = Utils.findRequiredViewAsType(source, R.id.microphone_button, "field 'microphoneButton'", ImageButton.class);
    target.loudspeakerButton = Utils.findRequiredViewAsType(source, R.id.loudspeaker_button, "field 'loudspeakerButton'", ImageButton.class);
    target.closeButton = Utils.findRequiredViewAsType(source, R.id.close_button, "field 'closeButton'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmActivity target = this.target;
    // Unbinding works only once. A second call throws, because the target reference has already
    // been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusView = null;
    target.timeView = null;
    target.microphoneButton = null;
    target.loudspeakerButton = null;
    target.closeButton = null;
  }
}
