/*
 * Observable holder for the latest String message; setData notifies observers only when the text
 * differs by equals from the stored one.
 */
package com.ralvato.jpush;

import java.util.Observable;

public class PPMessageWatched extends Observable {

	private String callerResponse = null;

	public PPMessageWatched() {

		callerResponse = new String();

	}

	public String getData() {
		return callerResponse;
	}

	public void setData(String data) {

		if (!callerResponse.equals(data)) {
			callerResponse = data;
			setChanged();
		}

		this.notifyObservers();
	}

}
