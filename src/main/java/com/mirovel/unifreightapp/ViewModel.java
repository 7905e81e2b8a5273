/*
 * Holds five public string fields, each initialized to an empty string.
 */
package com.mirovel.unifreightapp;

public class ViewModel {

	public String Data1 = "";

	public String Data2 = "";

	public String Data3 = "";

	public String Data4 = "";

	public String Data5 = "";

}
