/*
 * Declares the two constants, CIRCLE and SQUARE, used to choose a ripple shape.
 */
package com.velmetro.battery.view;

public enum RippleShape {
    CIRCLE,
    SQUARE
}
