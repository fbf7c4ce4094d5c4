/*
 * An empty Serializable type that carries only its serialVersionUID.
 */
package org.garrorio.app.bean;

import java.io.Serializable;

public class LocationInfo implements Serializable {

	private static final long serialVersionUID = 1L;

}
