/*
 * Keeps a fine grid of float influence values in row-major order and a coarse grid with one
 * blurred sum per cellSize × cellSize block. setValue writes the fine grid, blur rebuilds the
 * coarse grid from it, and the blurredAt methods map fine coordinates to a coarse cell. Coarse
 * reads reflect only the values present at the last blur call.
 */
package com.torteno.ai.planner.model;

import com.torteno.pathing.Point;

public final strictfp class InfluenceMap {
   private float[] values;
   private int width;
   private int height;
   private int cellSize;
   private float[] blurred;
   private int blurWidth;
   private int blurHeight;

   public static InfluenceMap create(int width, int height, int cellSize) {
      InfluenceMap map = new InfluenceMap();
      map.width = width;
      map.height = height;
      map.values = new float[map.height * map.width];
      map.cellSize = cellSize;
      // Rounded-up division, so a partial block still gets a coarse cell: width 10 with cellSize 4
      // gives 3 columns.
      map.blurWidth = (width - 1) / cellSize + 1;
      map.blurHeight = (height - 1) / cellSize + 1;
      map.blurred = new float[map.blurHeight * map.blurWidth];
      return map;
   }

   // Sums each coarse cell's values, adding the surrounding values at 70% weight.
   public void blur() {
      int span = this.cellSize + this.cellSize;

      for(int cellY = 0; cellY < this.blurHeight; ++cellY) {
         int startY = cellY * this.cellSize;

         for(int cellX = 0; cellX < this.blurWidth; ++cellX) {
            int startX = cellX * this.cellSize;
            float sum = 0.0F;

            // The window runs from one block before the cell to two blocks after it, inclusive.
            // With cellSize 4 and startY 4, rows 0 to 12 are read: rows 4–7 count in full and the
            // rest at 0.7. Cells outside the fine grid are skipped.
            for(int y = startY - this.cellSize; y <= startY + span; ++y) {
               for(int x = startX - this.cellSize; x <= startX + span; ++x) {
                  if(y >= 0 && y < this.height && x >= 0 && x < this.width) {
                     if(y >= startY && y < startY + this.cellSize && x >= startX && x < startX + this.cellSize) {
                        sum += this.values[this.width * y + x];
                     } else {
                        sum += this.values[this.width * y + x] * 0.7F;
                     }
                  }
               }
            }

            this.blurred[this.blurWidth * cellY + cellX] = sum;
         }
      }

   }

   public int getCellSize() {
      return this.cellSize;
   }

   public float blurredAt(Point point) {
      return this.blurredAt(point.getX(), point.getY());
   }

   public float blurredAt(float x, float y) {
      // Float coordinates are truncated toward zero before the coarse lookup.
      return this.blurredCellAt((int)x, (int)y);
   }

   public float blurredCellAt(int x, int y) {
      return this.blurred[y / this.cellSize * this.blurWidth + x / this.cellSize];
   }

   public void setValue(int x, int y, float value) {
      this.values[this.width * y + x] = value;
   }

   public float getValue(int x, int y) {
      return this.values[this.width * y + x];
   }
}
