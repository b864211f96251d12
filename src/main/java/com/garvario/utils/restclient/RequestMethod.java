/*
 * Names the four HTTP verbs a REST request may use.
 */
package com.garvario.utils.restclient;

public enum RequestMethod {
	  DELETE, GET, POST, PUT
}
