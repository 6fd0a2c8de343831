/*
 * Pairs a day index with a display name. Equality and hashing use only the index, so two instances
 * with the same index but different names are equal.
 */
package com.hs.erad.client;

class WeekDay {

	private int m_index;
	private String m_name;

	public WeekDay(int index, String name){
		m_index = index;
		m_name = name;
	}

	public String toString() {
		return m_name;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + m_index;
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final WeekDay other = (WeekDay) obj;
		if (m_index != other.m_index)
			return false;
		return true;
	}

	public int getIndex() {
		return m_index;
	}
	
}
