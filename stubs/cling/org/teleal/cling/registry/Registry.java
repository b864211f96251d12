/*
 * Part of the stand-in for the UPnP library org.teleal.cling, which no registry serves here:
 * only what the app calls, doing the real SSDP search and description fetch.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The devices known so far, by UDN, and the listeners told of each change. Listeners are called on
 * the thread that makes the change.
 */
public class Registry {

    private final Map<String, Device> devices = new LinkedHashMap<String, Device>();
    private final List<DefaultRegistryListener> listeners = new CopyOnWriteArrayList<DefaultRegistryListener>();

    public synchronized Collection<Device> getDevices() {
        return new ArrayList<Device>(devices.values());
    }

    public synchronized Device getDevice(String udn) {
        return devices.get(udn);
    }

    public void addListener(DefaultRegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DefaultRegistryListener listener) {
        listeners.remove(listener);
    }

    public void discoveryStarted(RemoteDevice device) {
        for (DefaultRegistryListener listener : listeners) {
            listener.remoteDeviceDiscoveryStarted(this, device);
        }
    }

    public void discoveryFailed(RemoteDevice device, Exception ex) {
        for (DefaultRegistryListener listener : listeners) {
            listener.remoteDeviceDiscoveryFailed(this, device, ex);
        }
    }

    public void addDevice(RemoteDevice device) {
        synchronized (this) {
            devices.put(device.getIdentity().getUdn(), device);
        }
        for (DefaultRegistryListener listener : listeners) {
            listener.remoteDeviceAdded(this, device);
        }
    }

    public void removeAllRemoteDevices() {
        List<RemoteDevice> removed = new ArrayList<RemoteDevice>();
        synchronized (this) {
            for (Device device : devices.values()) {
                if (device instanceof RemoteDevice) {
                    removed.add((RemoteDevice) device);
                }
            }
            devices.values().removeAll(removed);
        }
        for (RemoteDevice device : removed) {
            for (DefaultRegistryListener listener : listeners) {
                listener.remoteDeviceRemoved(this, device);
            }
        }
    }
}
