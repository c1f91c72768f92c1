/*
 * A priority queue, kept as a singly linked list in ascending cost order behind a sentinel head
 * node; insert and remove scan linearly. Scans stop after size nodes rather than at null, so clear
 * only resets the count.
 */
package com.torteno.pathing;

/** Linked list of nodes kept in ascending cost order. */
final class NodeQueue
{
	private int size;
	private Node head;
	
	public NodeQueue()
	{
		super();
		this.head = new Node();
	}
	
	public final strictfp Node peek() 
	{
		return head.next;
	}
									 		
	public final strictfp void clear()
	{
		size = 0;
	}
	
	public final strictfp void insert(Node n) 
	{		
        final int cost = n.cost;
        Node last = head;
        Node current = last.next;
        
        for (int i = 0; i < size; ++i)
        {
            // Using <= places a new node ahead of existing nodes of equal cost.
            if (cost <= current.cost)
            {
                last.next = n;
                n.next = current;
                ++size;
                
                return;
            }
            else 
            {
                last = current;
                current = current.next; 
            }
        }
        
        last.next = n;
        ++size;
	}
	
	public final strictfp void remove(Node n)
	{
		Node last = head;
        Node current = last.next;
        
        // Removing a node that is not in the queue leaves the queue unchanged.
        for (int i = 0; i < size; i++)
        {
            if (current == n)
            {
            	last.next = current.next;
                --size;
                break;
            }
            else
            {
            	last = current;
                current = current.next;
            }
        }
	}
	
	public final strictfp int size() { return this.size; }
}
