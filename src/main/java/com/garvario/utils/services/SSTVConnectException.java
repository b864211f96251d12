/*
 * Checked exception signalling a connection failure, carrying only an error message.
 */
package com.garvario.utils.services;

public class SSTVConnectException extends Exception{
	private static final long serialVersionUID = 1L;

	/**
	    * Constructor
	    * @param strErr Error message
	    */
	   public SSTVConnectException(String strErr)
	   {
	      super(strErr);
	   }
}
