/*
 * Mutable link in EventQueue's list, holding one entry and its successor.
 */
package com.torteno.combat.unit;

final class QueueNode {
	QueueNode next;
	Prioritized value;
	
	QueueNode() {
		
	}
}
