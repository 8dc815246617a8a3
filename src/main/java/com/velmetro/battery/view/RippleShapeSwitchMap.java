package com.velmetro.battery.view;

class RippleShapeSwitchMap {
    /**
     * Case numbers by ordinal: 1 for CIRCLE, 2 for SQUARE. An entry left unset, or one whose
     * NoSuchFieldError is swallowed, stays 0.
     */
    static final int[] $SwitchMap$com$velmetro$battery$view$RippleShape = new int[RippleShape.values().length];

    RippleShapeSwitchMap() {
    }

    static {
        try {
            $SwitchMap$com$velmetro$battery$view$RippleShape[RippleShape.CIRCLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$velmetro$battery$view$RippleShape[RippleShape.SQUARE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
    }
}
