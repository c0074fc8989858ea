/*
 * Holds a product's ID, code and name; each is null until assigned.
 */
package com.dranonix.ilit.core;

public class ProductDetails {

	public String ProductID;
	public String ProductCode;
	public String ProductName;
}
