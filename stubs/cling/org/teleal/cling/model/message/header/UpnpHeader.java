/*
 * Part of the stand-in for the UPnP library org.teleal.cling, which no registry serves here:
 * only what the app calls, doing the real SSDP search and description fetch.
 */
package org.teleal.cling.model.message.header;

/** A header of an SSDP message. */
public abstract class UpnpHeader {

    /** The header's value as it is sent. */
    public abstract String getString();
}
