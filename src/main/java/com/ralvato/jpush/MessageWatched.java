/*
 * Observable holder for the latest Order; setData notifies observers only when the new value
 * differs by equals from the stored one.
 */
package com.ralvato.jpush;

import com.ralvato.model.Order;

import java.util.Observable;

public class MessageWatched extends Observable {

	private Order callerResponse = null;

	public MessageWatched() {

		callerResponse = new Order();

	}

	public Order getData() {
		return callerResponse;
	}

	public void setData(Order data) {

		if (!callerResponse.equals(data)) {
			callerResponse = data;
			setChanged();
		}

		this.notifyObservers();
	}

}
