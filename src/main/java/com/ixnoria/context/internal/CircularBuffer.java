package com.ixnoria.context.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * A fixed size circular buffer.
 * 
 * @param <T>
 *            element type
 */
public class CircularBuffer<T> {

	/** buffer array **/
	private T[] buffer;

	/** head pointer **/
	private int head;

	/**
	 * Capacity is fixed here; a capacity of 0 makes add and get throw ArithmeticException from the
	 * modulo.
	 */
	public CircularBuffer(final int capacity) {
		this.buffer = (T[]) new Object[capacity];
		this.head = 0;
	}

	public boolean isEmpty() {
		// True only for a zero-capacity buffer; stored items do not count.
		return this.capacity() <= 0;
	}

	/**
	 * returns the capacity of this buffer
	 * 
	 * @return buffer capacity
	 */
	public int capacity() {
		return this.buffer.length;
	}

	/**
	 * add an element to this buffer.
	 * 
	 * @param item
	 *            element to store at the head position
	 */
	public void add(final T item) {
		buffer[head] = item;
		// Once the head wraps, the next add overwrites the oldest slot.
		head = (head + 1) % buffer.length;
	}

	/**
	 * retrieve element pointed by index
	 * 
	 * @param position
	 *            index, negative values count from the end
	 * @return element at the index
	 */
	public T get(int position) {
		/*
		 * Simulate negative indexes from -1 to -bufferSize just like Python,
		 * i.e. -1 = last element, -2 = second last element, etc.
		 */
		int pos = position % buffer.length;
		// Java's % keeps the sign, so with capacity 5, get(-1) gives -1 % 5 = -1, which becomes 4.
		if (pos < 0)
			pos += buffer.length;
		return buffer[pos];
	}

	/**
	 * returns the current head index
	 * 
	 * @return head index
	 */
	public int getHead() {
		return head;
	}

	/**
	 * retrieves all the values from start to end index.
	 * 
	 * @param start
	 *            first index, inclusive
	 * @param end
	 *            last index, exclusive
	 * @return elements in the range
	 */
	public List<T> getRange(final int start, final int end) {

		ArrayList<T> content = new ArrayList<T>();

		/*
		 * Wrap end around when it precedes start
		 */
		int mEnd = end;
		// Indices are raw slots, not relative to head. With capacity 5, start 3 and end 1 give
		// mEnd 6, so slots 3, 4, 0 are read.
		if (end < start)
			mEnd = end + buffer.length;

		for (int i = start; i < mEnd; i++) {
			content.add(get(i));
		}

		return content;
	}

	/**
	 * Drops all references and moves head back to 0, keeping the same capacity.
	 */
	public void reset() {
		int size = capacity();
		buffer = (T[]) new Object[size];
		head = 0;
	}

	@Override
	public String toString() {
		return "CircularBuffer(size=" + buffer.length + ", head=" + head + ")";
	}
}
