package com.torteno.ai.tasks;

import com.torteno.ai.tree.ActionNode;
import com.torteno.core.logic.ai.behavior.Context;
import com.torteno.ai.planner.model.UnitOrders;
import com.torteno.combat.unit.Domain;
import com.torteno.combat.unit.EntityList;
import com.torteno.combat.unit.Hex;
import com.torteno.combat.unit.Unit;
import com.torteno.combat.unit.UnitList;
import com.torteno.pathing.EntityPoint;
import com.torteno.pathing.Point;

public abstract strictfp class AbstractPlacementTask extends ActionNode {
    /**
     * Tries each type in the list in turn and returns the first unit found whose squared
     * distance to the given point is less than the given maximum.
     */
    protected final Unit findNearestOfAny(final Context context, final EntityList list, final Point target, final float maximum) {
        // List order is priority. The first type with any unit in range wins, even if a later type
        // has a closer one.
        for (int i = 0; i < list.size(); ++i) {
            Unit u = findNearestWithin(context, (Hex) list.get(i), target, maximum);

            if (u != null)
                return u;
        }

        return null;
    }

    /**
     * Searches the placement list for the unit closest to the target point whose type
     * matches the given type.
     */
    protected final Unit findNearestOfType(final Context context, final Hex type, final Point targetPoint) {
        // With Float.MAX_VALUE as the limit, any reachable unit at a finite distance qualifies.
        return findNearestWithin(context, type, targetPoint, Float.MAX_VALUE);
    }

    /**
     * Searches the placement list for the unit closest to the target point whose type
     * matches the given type, subject to the given maximum squared distance.
     */
    protected final Unit findNearestWithin(final Context context, final Hex type, final Point targetPoint, final float maximum) {
        UnitOrders orders = context.getOrders();
        // Comparisons are strictly less than, so a unit exactly at the maximum is excluded and
        // ties keep the earlier unit.
        float minVal = maximum;
        UnitList list = context.getOrders().getPending();
        Unit minUnit = null;

        for (int i = 0; i < list.size(); ++i) {
            Unit unit = list.get(i);

            if (unit.getHex() == type) {
                EntityPoint sourcePoint = unit.getPosition();

                // A unit with no source or an impassable one counts; one in a mobile host is skipped.
                // Reach is tested over the searched type's own terrain, from the target to the
                // unit.
                if ((((sourcePoint.getSource() == null) || sourcePoint.getSource().isImpassable()) && orders.canMoveTo(type.getTerrain(), targetPoint.getX(), targetPoint.getY(),
                        sourcePoint.getX(), sourcePoint.getY()))) {
                    float dist = targetPoint.distanceSquaredTo(sourcePoint);

                    if (dist < minVal) {
                        minVal = dist;
                        minUnit = unit;
                    }
                }
            }
        }

        return minUnit;
    }

    /**
     * Searches the local units for the unit closest to the given point whose type
     * matches the given type and which can be reached over the given domain.
     */
    protected final Unit findNearestInDomain(final Context context, final Domain domain, final Point point, final Hex type) {
        UnitOrders orders = context.getOrders();
        float minVal = Float.MAX_VALUE;
        // Searches local units rather than pending ones, with no source check. Reach is tested
        // over the given domain.
        UnitList list = context.getOrders().getLocalUnits();
        Unit minUnit = null;

        for (int i = 0; i < list.size(); ++i) {
            Unit unit = list.get(i);

            if (unit.getHex() == type) {
                if (orders.canMoveTo(domain, point.getX(), point.getY(), unit.getPosition().getX(), unit.getPosition().getY())) {
                    float dist = point.distanceSquaredTo(unit.getPosition());

                    if (dist < minVal) {
                        minVal = dist;
                        minUnit = unit;
                    }
                }
            }
        }

        return minUnit;
    }
}
