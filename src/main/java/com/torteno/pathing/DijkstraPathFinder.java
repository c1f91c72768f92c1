/*
 * Precomputes, for every target cell and every start cell of a grid, the single step to take next,
 * separately for ground and water movement, and answers direction queries from that table.
 * buildField runs one Dijkstra search per target cell and domain, spreading costs outward from the
 * target with a NodeQueue. It then gives each cell the direction of its cheapest allowed
 * neighbour, packing both domains into one byte per (start, target) pair through writeNibble.
 * getDirection reads that table through readNibble, so buildField must run first.
 */
package com.torteno.pathing;

import com.torteno.combat.unit.Domain;
import com.torteno.combat.util.ProgressListener;
import com.toolkit.core.util.math.FloatMath;

/** Dijkstra implementation of {@link PathFinder}. */
public final strictfp class DijkstraPathFinder implements PathFinder
{
	/**
	 * One byte per (start, target) cell pair, ordered target Y, target X, start Y, start X from
	 * slowest to fastest; layerStride and rowStride are the sizes of the two outer blocks.
	 */
	private byte[] data;
	private int layerStride;
	private int rowStride;
	private int width;
	
	@Override
	public final void buildField(Grid grid, ProgressListener listener) 
	{
		if (listener != null) listener.setProgress(0);
		
		final int width = grid.getWidth();
		final int height = grid.getHeight();
		// Needs (width*height)^2 bytes: a 64 by 64 grid gives 4096 * 4096 = 16,777,216.
		this.data = new byte[width * height * width * height];
		this.layerStride = width * height * width;
		this.rowStride = width * height;
		this.width = width;
		
		final Node[] nodes = new Node[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) 
				nodes[(y * width) + x] = new Node(x, y);
		
		final NodeQueue queue = new NodeQueue();
		final boolean[] inQueue = new boolean[width * height];
		final boolean[] settled = new boolean[width * height];
		
		// Precompute which neighbouring moves are allowed from each cell, per domain
		final Domain[] domains = new Domain[] { Domain.GROUND, Domain.WATER };
		// One short per cell and domain, where the move by (xOff, yOff) sets bit (yOff+1)*4 +
		// (xOff+1); only bits 0-2, 4-6 and 8-10 are used, e.g. (xOff 1, yOff -1) is bit 2 and
		// staying in place is bit 5.
		short[][] canMove = new short[domains.length][width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				for (int i = 0; i < domains.length; i++)
				{
					final Domain domain = domains[i];
					
					for (int xOff = -1; xOff <= 1; xOff++)
						for (int yOff = -1; yOff <= 1; yOff++)
						{
							final int dstX = x + xOff;
							final int dstY = y + yOff;
							if ((dstX >= 0) &&
								(dstX < width) &&
								(dstY >= 0) &&
								(dstY < height))
								if (grid.canMove(domain, x, y, dstX, dstY))
									canMove[i][(y * width) + x] |= 1 << (((yOff + 1) << 2) + (xOff + 1));
						}
				}
		
		for (int endY = 0; endY < height; endY++)
			for (int endX = 0; endX < width; endX++)
			{
				// Fraction of targets done so far; the +1 in the divisor keeps it below 1 until
				// the final call.
				if (listener != null) listener.setProgress((float)((endY * width) + endX) / (float)((width * height) + 1));
				
				for (int i = 0; i < domains.length; i++)
				{
					// Ground directions go in the low nibble of each byte, water in the high one.
					int offset = (domains[i] == Domain.GROUND)
									? 0
									: 4;
					
					// Only a target whose own cell passes grid.canMove to itself (bit 5) is
					// searched; otherwise every start cell gets INVALID for this domain.
					if ((canMove[i][(endY * width) + endX] & (1 << 5)) != 0)
					{
						// The node costs and both flag arrays are shared by every search, so they
						// are reset here; MAX_VALUE marks a cell not yet reached.
						for (int resultY = 0; resultY < height; resultY++)
							for (int resultX = 0; resultX < width; resultX++)
							{
								nodes[(resultY * width) + resultX].cost = Integer.MAX_VALUE;
								inQueue[(resultY * width) + resultX] = false;
								settled[(resultY * width) + resultX] = false;
							}
	
						final Node initial = nodes[(endY * width) + endX];
						initial.cost = 0;
						queue.clear();
						queue.insert(initial);
						inQueue[(initial.y * width) + initial.x] = true;
	
						while (queue.size() > 0)
						{
							final Node current = queue.peek();
							final int currentX = current.x;
							final int currentY = current.y;
							
							queue.remove(current);
							inQueue[(currentY * width) + currentX] = false;
							settled[(currentY * width) + currentX] = true;
							
							for (int xOff = -1; xOff <= 1; xOff++)
								for (int yOff = -1; yOff <= 1; yOff++)
								{
									if (xOff != 0 || yOff != 0)
									{
										final int dstX = currentX + xOff;
										final int dstY = currentY + yOff;
										if ((dstX >= 0) &&
											(dstX < width) &&
											(dstY >= 0) &&
											(dstY < height))
											if ((canMove[i][(currentY * width) + currentX] & (1 << (((yOff + 1) << 2) + (xOff + 1)))) != 0)
											{
												final Node dst = nodes[(dstY * width) + dstX];
												// Costs grow outward from the target, using moves
												// allowed out of the current cell and
												// grid.distanceCost for each step.
												final int cost = current.cost + grid.distanceCost(currentX, currentY, dstX, dstY);
												boolean shouldQueue = false, unsettled = false;
												
												// A lower cost always requeues dst at the new cost,
												// first taking it out of the queue or clearing its
												// settled flag.
												if (cost < dst.cost)
												{
													if (inQueue[(dstY * width) + dstX])
													{
														queue.remove(dst);
														inQueue[(dstY * width) + dstX] = false;
													}
													else if (settled[(dstY * width) + dstX])
														settled[(dstY * width) + dstX] = false;

													shouldQueue = true;
												}
												else
												{
													// With an equal or higher cost, dst is queued only
													// when it is neither queued nor settled; otherwise
													// it is left unchanged.
													shouldQueue = !inQueue[(dstY * width) + dstX];
													unsettled = shouldQueue ? settled[(dstY * width) + dstX] : false;
												}
												
												if (shouldQueue && !unsettled)
												{
													dst.cost = cost;
													queue.insert(dst);
													inQueue[(dstY * width) + dstX] = true;
												}
											}
									}
								}
						}
	
						for (int y = 0; y < height; y++) 
							 for (int x = 0; x < width; x++)
							 {
								Direction direction = Direction.INVALID;
								
								Node best = nodes[(y * width) + x];
								int bestCost = best.cost;
								// Cells the search never reached get INVALID.
								if (bestCost == Integer.MAX_VALUE)
									direction = Direction.INVALID;
								else
								{
									for (int xOff = -1; xOff <= 1; xOff++)
										for (int yOff = -1; yOff <= 1; yOff++)
											if (xOff != 0 ||
												yOff != 0)
											{
												final int dstX = x + xOff;
												final int dstY = y + yOff;
												if ((dstX >= 0) &&
													(dstX < width) &&
													(dstY >= 0) &&
													(dstY < height))
												{
													final Node dst = nodes[dstX + (dstY * width)];
													// Keeps the allowed neighbour with the lowest cost
													// below this cell's own; with none, best stays this
													// cell, the offsets are (0, 0) and the result is
													// Y0X0. This is what the target cell at cost 0 gets
													// when no neighbour is cheaper.
													if ((dst.cost < bestCost) &&
														((canMove[i][(y * width) + x] & (1 << (((yOff + 1) << 2) + (xOff + 1)))) != 0))
													{
														best = dst;
														bestCost = dst.cost;
													}
												}
											}
	
									// A best neighbour at (x+1, y-1) gives fromOffset(1, -1),
									// index ((-1+1)<<2) + (1+2) = 3; indices run from 0 to 11, so
									// each fits in a nibble.
									direction = Direction.fromOffset(FloatMath.sign(best.x - x), FloatMath.sign(best.y - y));
								}
									
								writeNibble(offset, x, y, endX, endY, direction.getIndex());
							 }
					}
					else
						for (int y = 0; y < height; y++) 
						 	for (int x = 0; x < width; x++)
						 		writeNibble(offset, x, y, endX, endY, Direction.INVALID.getIndex());
				}
			}
		
		if (listener != null) listener.setProgress(1);
	}

	@Override
	public final Direction getDirection(Domain d, int fromX, int fromY, int toX, int toY)
	{
		Direction result = Direction.INVALID;
		
		// Reads the nibble stored for this cell pair and domain; data is allocated only by
		// buildField.
		switch (d)
		{
			case GROUND: result = Direction.fromIndex(readNibble(0, fromX, fromY, toX, toY));
						 break;
			case WATER:  result = Direction.fromIndex(readNibble(4, fromX, fromY, toX, toY));
						 break;
			// Ground is tried first, and water only when ground has no path. Y0X0 counts as valid,
			// so ground answers at the target itself.
			case AMPHIBIAN:	result = getDirection(Domain.GROUND, fromX, fromY, toX, toY);
							
							if (!result.isValid())
								result = getDirection(Domain.WATER, fromX, fromY, toX, toY);
							break;
			// Any other domain ignores the table and steps straight toward the target, e.g. from
			// (2, 5) to (0, 9) the offsets are (-1, 1).
			default: result = Direction.fromOffset(FloatMath.sign(toX - fromX), FloatMath.sign(toY - fromY));
					  break;
		}
					  
		return result;
	}
	
	// Each byte holds two 4-bit direction indices (ground at offset 0, water at offset 4), stored shifted by -127.
	private final int readNibble(int offset, int fromX, int fromY, int toX, int toY)
	{
		// Same index formula as writeNibble; adding 127 undoes the storage shift before the nibble
		// is masked out.
		int index = (toY * layerStride) + (toX * rowStride) + (fromY * width) + fromX;
		return (((data[index] + 127) >> offset) & 0x0F);
	}
	
	private final void writeNibble(int offset, int fromX, int fromY, int toX, int toY, int value)
	{
		int index = (toY * layerStride) + (toX * rowStride) + (fromY * width) + fromX;
		// Keeps the other nibble and adds the new one. A fresh byte 0 reads as 0x7F; writing
		// ground value 6 gives (0x7F & 0xF0) + 6 = 0x76, stored as 118 - 127 = -9. Writing water
		// value 11 then gives (0x76 & 0x0F) + 0xB0 = 0xB6, stored as 55.
		data[index] = (byte)(((data[index] + 127) & (0x0F << (4 - offset))) + (value << offset) - 127);
	}
}
