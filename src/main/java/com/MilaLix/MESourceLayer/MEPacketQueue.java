/*
 * Fixed-size ring of frames with one slot always left empty, so it holds at most len-1 frames.
 * enQueue silently drops an item when the ring is full, and deQueue returns null when it is empty.
 */
package com.MilaLix.MESourceLayer;

public class MEPacketQueue {
	private TSourceFrame[] mqueue;
	private int length;
	private volatile int front;
	private volatile int rear;

	public MEPacketQueue(int len) {
		this.length = len;
		mqueue = new TSourceFrame[length];
		front = 0;
		rear = 0;
	}

	public void enQueue(TSourceFrame item) {
		if (((rear + 1) % length) != front) {
			mqueue[rear] = item;
			rear = (rear + 1) % length;
		}
	}

	public TSourceFrame deQueue() {
		TSourceFrame item = null;
		if (size() == 0) {
			item = null;
		} else {
			item = mqueue[front];
			front = (front + 1) % length;
		}
		return item;
	}

	public int size() {
		// For example, with len 4, rear 1 and front 3, the size is (1+4-3)%4 = 2.
		return (rear + length - front) % length;
	}

	public void clear() {
		front = 0;
		rear = 0;
	}

	public boolean isEmpty() {
		return size() == 0;
	}
}
