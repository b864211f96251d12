/*
 * Part of the stand-in for the UPnP library org.teleal.cling, which no registry serves here:
 * only what the app calls, doing the real SSDP search and description fetch.
 */
package org.teleal.cling.model.message.header;

import org.teleal.cling.model.types.DeviceType;

/** A search target of one device type. */
public class DeviceTypeHeader extends UpnpHeader {

    private final DeviceType type;

    public DeviceTypeHeader(DeviceType type) {
        this.type = type;
    }

    @Override
    public String getString() {
        return type.toString();
    }
}
