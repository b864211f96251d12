/*
 * Part of the stand-in for the UPnP library org.teleal.cling, which no registry serves here:
 * only what the app calls, doing the real SSDP search and description fetch.
 */
package org.teleal.cling.model.types;

/** A device type, urn:{namespace}:device:{type}:{version}. */
public class DeviceType {

    private final String namespace;
    private final String type;
    private final int version;

    public DeviceType(String namespace, String type, int version) {
        this.namespace = namespace;
        this.type = type;
        this.version = version;
    }

    /** Reads a type as SSDP and device descriptions write it. */
    public static DeviceType valueOf(String s) {
        String[] parts = s.trim().split(":");
        if (parts.length != 5 || !parts[0].equals("urn") || !parts[2].equals("device")) {
            throw new IllegalArgumentException("Not a device type: " + s);
        }
        return new DeviceType(parts[1], parts[3], Integer.parseInt(parts[4]));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DeviceType)) {
            return false;
        }
        DeviceType that = (DeviceType) o;
        return namespace.equals(that.namespace) && type.equals(that.type) && version == that.version;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":device:" + type + ":" + version;
    }
}
