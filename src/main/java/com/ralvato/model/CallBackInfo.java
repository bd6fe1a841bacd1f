/*
 * Groups an Order with a list of Courier objects and a count starting at 0 that is set on its own,
 * not taken from the list size.
 */
package com.ralvato.model;

import java.util.List;

public class CallBackInfo {

	private Order order;
	private List<Courier>couriers;
	private int count=0;
	public Order getOrder() {
		return order;
	}
	public void setOrder(Order order) {
		this.order = order;
	}
	public List<Courier> getCouriers() {
		return couriers;
	}
	public void setCouriers(List<Courier> couriers) {
		this.couriers = couriers;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	
}
