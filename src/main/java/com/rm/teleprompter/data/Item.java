/*
 * Serializable holder for one prot row: _id, title and description.
 */
package com.rm.teleprompter.data;

import java.io.Serializable;

public class Item implements Serializable {
	public long id;
	public String title;
	public String description;
}
