package com.s.core.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**Hands named notifications (e.g. "GET_PHONENUM_SUCCESS" with the phone number) to their observers.*/
public final class SNotificationCenter {
	public interface Observer {
		void onNotification(String name, Object data);
	}

	private static SNotificationCenter instance;
	private final Map<String, List<Observer>> observers = new HashMap<String, List<Observer>>();

	public static synchronized SNotificationCenter getInstance() {
		if(instance == null) {
			instance = new SNotificationCenter();
		}
		return instance;
	}

	public synchronized void addObserver(String name, Observer observer) {
		if(!observers.containsKey(name)) {
			observers.put(name, new ArrayList<Observer>());
		}
		observers.get(name).add(observer);
	}

	/**Called on the poster's thread, in the order the observers were added.*/
	public void post(String name, Object data) {
		List<Observer> targets;
		synchronized (this) {
			targets = observers.containsKey(name) ? new ArrayList<Observer>(observers.get(name)) : new ArrayList<Observer>();
		}
		for(Observer observer : targets) {
			observer.onNotification(name, data);
		}
	}
}
