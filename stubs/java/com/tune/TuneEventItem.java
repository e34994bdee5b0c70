// Stand-in for the Tune attribution SDK's event item (outside code that can't be had here): a builder
// whose values stay readable in public fields.
package com.tune;

public class TuneEventItem {
	public final String itemName;
	public int quantity;
	public double unitPrice;
	public double revenue;

	public TuneEventItem(String itemName) {
		this.itemName = itemName;
	}

	public TuneEventItem withQuantity(int quantity) {
		this.quantity = quantity;
		return this;
	}

	public TuneEventItem withUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
		return this;
	}

	public TuneEventItem withRevenue(double revenue) {
		this.revenue = revenue;
		return this;
	}
}
