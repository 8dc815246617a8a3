/*
 * Fills a table from RippleShape ordinal to case number, 1 for CIRCLE and 2 for SQUARE; any other
 * slot stays 0.
 */
package com.velmetro.battery.view;

class RippleShapeSwitchMap {
    static final int[] caseByOrdinal = new int[RippleShape.values().length];

    RippleShapeSwitchMap() {
    }

    static {
        try {
            caseByOrdinal[RippleShape.CIRCLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            caseByOrdinal[RippleShape.SQUARE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
