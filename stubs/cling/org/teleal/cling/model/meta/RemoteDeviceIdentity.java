/*
 * Part of the stand-in for the UPnP library org.teleal.cling, which no registry serves here:
 * only what the app calls, doing the real SSDP search and description fetch.
 */
package org.teleal.cling.model.meta;

import java.net.URL;

/** A device on the network: its UDN and where its description is served. */
public class RemoteDeviceIdentity extends DeviceIdentity {

    private final URL descriptorURL;

    public RemoteDeviceIdentity(String udn, URL descriptorURL) {
        super(udn);
        this.descriptorURL = descriptorURL;
    }

    public URL getDescriptorURL() {
        return descriptorURL;
    }
}
