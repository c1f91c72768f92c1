/*
 * Priority queue kept as a singly linked list in ascending priority behind a sentinel head, with
 * unlinked nodes recycled through a pool. offer links a value in before the first node of equal or
 * higher priority, so equal priorities come out newest first; poll unlinks the first node, clears
 * it and returns it to the pool. size counts linked nodes only.
 */
package com.torteno.combat.unit;

import java.util.ArrayList;
import java.util.List;

public final class EventQueue {
	private int size;
	private QueueNode head = new QueueNode();
	private List pool;

	public EventQueue(int size) {
		pool = new ArrayList<QueueNode>(size);
		
		for (int i = 0; i < size; i++) {
			pool.add(new QueueNode());
		}
	}
	
	public final Prioritized poll() {
		Prioritized result;
		
		// An empty queue returns null instead of throwing.
		if (size > 0) {
			QueueNode node = head.next;
			head.next = node.next;
			// Clearing both links stops the pooled node from holding the old value or a piece of
			// the list.
			node.next = null;
			result = node.value;
			node.value = null;
			size--;
			pool.add(node);
		} else {
			result = null;
		}
		
		return result;
	}
	
	// Inserts before the first node of equal or higher priority, reusing pooled nodes.
	public final void offer(Prioritized value) {
		float priority = value.getPriority();
		QueueNode previous = head;
		QueueNode current = previous.next;
		for (int i = 0; i < size; ++i) {
			if (priority <= current.value.getPriority()) {
				QueueNode node;
				if (pool.size() > 0) {
					node = (QueueNode) pool.remove(pool.size() - 1);
				} else {
					node = new QueueNode();
				}
				node.next = current;
				node.value = value;
				previous.next = node;
				size++;
				return;
			}
			previous = current;
			current = current.next;
		}
		// Reached when the queue is empty or every queued priority is lower; e.g. with priorities
		// 1 and 4 queued, offering 7 appends after 4.
		QueueNode node;
		if (pool.size() > 0) {
			node = (QueueNode) pool.remove(pool.size() - 1);
		} else {
			node = new QueueNode();
		}
		node.value = value;
		previous.next = node;
		size++;
	}
}
