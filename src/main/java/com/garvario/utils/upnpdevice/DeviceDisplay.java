/*
 * Wraps a UPnP device for list display, computing a friendly name and host once at construction.
 * The setters can later replace those strings, while equality and hashing follow only the wrapped
 * device.
 */
package com.garvario.utils.upnpdevice;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;

public class DeviceDisplay {

    Device device;
    String strFriendlyName;
    String strHostIP;
    
	public DeviceDisplay(Device device) {
    	
        this.device = device;
       
        // The cast requires a device with a remote identity; the host comes from its descriptor
        // URL.
        RemoteDeviceIdentity identity = (RemoteDeviceIdentity)getDevice().getIdentity();
        strHostIP = identity.getDescriptorURL().getHost();
        
        String details = (device.getDetails() != null && device.getDetails().getFriendlyName() != null)
                        ? device.getDetails().getFriendlyName() : "Unknown";
        // Without details the name is "Unknown"; a device not fully hydrated gets " *" appended,
        // so "Kitchen TV" becomes "Kitchen TV *".
        this.strFriendlyName = device.isFullyHydrated() ? details : details + " *";
    }

   
	/**
	 * Sets the friendly name.
	 *
	 * @param strName the new friendly name
	 */
	public void setFriendlyName(String strName) 
	{
	  strFriendlyName = strName;
	} 
	
	public String getFriendlyName() {
	    return strFriendlyName;
	} 
	
    public void setHostIP(String strIP){
    	strHostIP = strIP;
    } 	
    
	public String getHostIP() {
	    return strHostIP;
	}
	
    public Device getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeviceDisplay that = (DeviceDisplay) o;

        // Equality is only based on the wrapped device
        if (!device.equals(that.device)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals, so sets and list lookups find a display by its device even after
        // renaming.
        return device.hashCode();
    }
}
