/*
 * Part of the stand-in for the UPnP library org.teleal.cling, which no registry serves here:
 * only what the app calls, doing the real SSDP search and description fetch.
 */
package org.teleal.cling.model.meta;

import org.teleal.cling.model.types.DeviceType;

/** A device that this phone itself offers; the app offers none. */
public class LocalDevice extends Device {

    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details) {
        super(identity, type, details);
    }
}
