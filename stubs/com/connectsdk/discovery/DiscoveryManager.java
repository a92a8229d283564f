// Stand-in for ConnectSDK (not served): the list of known devices, one per application (process); nothing is discovered, tests add devices.
package com.connectsdk.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryManager {

    private static DiscoveryManager instance;
    private final Map<String, ConnectableDevice> devices = new LinkedHashMap<>();
    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();

    private final Context application;

    private DiscoveryManager(Context application) {
        this.application = application;
    }

    public static synchronized void init(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application)
            instance = new DiscoveryManager(application);
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null)
            throw new IllegalStateException("Call DiscoveryManager.init(Context) first");
        return instance;
    }

    /**
     * No effect here; ConnectSDK uses the filters to choose which devices it reports.
     */
    public void setCapabilityFilters(CapabilityFilter... filters) {
    }

    public void registerDeviceService(Class<? extends DeviceService> service, Class<? extends DiscoveryProvider> provider) {
    }

    /**
     * Starts no discovery, so devices appear only through addDeviceForTest.
     */
    public void start() {
    }

    public synchronized Map<String, ConnectableDevice> getAllDevices() {
        return new LinkedHashMap<>(devices);
    }

    public void addListener(DiscoveryManagerListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    public void addDeviceForTest(ConnectableDevice device) {
        synchronized (this) {
            devices.put(device.getFriendlyName(), device);
        }
        tell(device, true);
    }

    public void removeDeviceForTest(ConnectableDevice device) {
        synchronized (this) {
            if (devices.remove(device.getFriendlyName()) == null)
                return;
        }
        tell(device, false);
    }

    private void tell(ConnectableDevice device, boolean added) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (DiscoveryManagerListener l : listeners) {
                if (added)
                    l.onDeviceAdded(this, device);
                else
                    l.onDeviceRemoved(this, device);
            }
        });
    }
}
