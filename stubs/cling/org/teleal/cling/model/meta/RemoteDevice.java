/*
 * Part of the stand-in for the UPnP library org.teleal.cling, which no registry serves here:
 * only what the app calls, doing the real SSDP search and description fetch.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

/** A device found on the network. */
public class RemoteDevice extends Device {

    public RemoteDevice(RemoteDeviceIdentity identity, DeviceType type, DeviceDetails details) {
        super(identity, type, details);
    }

    @Override
    public RemoteDeviceIdentity getIdentity() {
        return (RemoteDeviceIdentity) super.getIdentity();
    }

    /** The friendly name once it is known, else where the description is served. */
    public String getDisplayString() {
        return isFullyHydrated() ? getDetails().getFriendlyName() : getIdentity().getDescriptorURL().toString();
    }
}
