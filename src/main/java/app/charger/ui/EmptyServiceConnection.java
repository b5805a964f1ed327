/*
 * Service connection whose connect and disconnect callbacks do nothing. It discards the activity
 * it is given and holds no state.
 */
package app.charger.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valdalix.charger.MainActivity;

public class EmptyServiceConnection implements ServiceConnection {
    public EmptyServiceConnection(MainActivity activity) { }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) { }

    @Override
    public void onServiceDisconnected(ComponentName name) { }
}
