package com.weldera.jincaopan.bean;

import java.io.Serializable;

/**
 * Exposes an id, name, price, summary, explain and total through getters only. The class never
 * assigns these fields, so each getter returns null until something outside the class sets the
 * field.
 */
public class ToolBean implements Serializable {

	/**
	 * A fixed version id used to match serialized instances to this class.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String price;
	private String summary;
	private String explain;
	private String total;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getSummary() {
		return summary;
	}

	public String getExplain() {
		return explain;
	}

	public String getTotal() {
		return total;
	}
}
