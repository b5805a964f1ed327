/*
 * Implements every callback of the beta-upgrade UI lifecycle listener as a no-op, so each
 * lifecycle event it receives is ignored. The application passed to the constructor is not stored.
 */
package app.charger.ui;

import android.content.Context;
import android.view.View;

import com.valdalix.charger.MyApplication;
import com.tencent.bugly.beta.ui.UILifecycleListener;

public class BetaUiLifecycleStub implements UILifecycleListener {
    public BetaUiLifecycleStub(MyApplication application) {}

    @Override
    public void onCreate(Context context, View view, Object o) { }

    @Override
    public void onStart(Context context, View view, Object o) { }

    @Override
    public void onResume(Context context, View view, Object o) { }

    @Override
    public void onPause(Context context, View view, Object o) { }

    @Override
    public void onStop(Context context, View view, Object o) { }

    @Override
    public void onDestroy(Context context, View view, Object o) { }
}
