/*
 * Data holder for one special item: title, description, quantity, id and icon name.
 */
package com.selvarix.wordcraft;

public class SpecialItem {
	public String title = "";
	public String description = "";
	public int qty = 1;
	public int id = 1;
	public String icon = "";
}
