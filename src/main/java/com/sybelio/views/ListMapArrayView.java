/*
 * Holds the two Integer-to-Integer maps it is given, storing the references as passed, with
 * getters and setters and no other behaviour.
 */
package com.sybelio.views;

import java.util.HashMap;

public class ListMapArrayView {
	private HashMap<Integer, Integer> mMap1;
	private HashMap<Integer, Integer> mMap2;

	public ListMapArrayView(HashMap<Integer, Integer> map1,
			HashMap<Integer, Integer> map2) {
		this.mMap1 = map1;
		this.mMap2 = map2;
	}

	public HashMap<Integer, Integer> getMap1() {
		return this.mMap1;
	}
	public void setMap1(HashMap<Integer, Integer> map1) {
		this.mMap1 = map1;
	}
	
	public HashMap<Integer, Integer> getMap2() {
		return this.mMap2;
	}
	
	public void setMap2(HashMap<Integer, Integer> map2) {
		this.mMap2 = map2;
	}
}
