/*
 * Serializable record of one ring category: number, name and URL, each empty by default.
 */
package com.quatetia.baby.util;

import java.io.Serializable;

public class RingClass implements Serializable
{
	private static final long serialVersionUID = 9222812053718286345L;
	public String ringNumber = "";
	public String ringClassName ="";
	public String ringClassUrl = "";
}
