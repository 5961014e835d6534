/*
 * Stand-in for com.daasuu:EasingInterpolator (the Ease enum). The artifact is not served by any
 * registry here, and ShineButton 1.0.0 needs it at run time. Only the curve it uses is listed.
 */
package com.daasuu.ei;

public enum Ease {
    QUART_OUT
}
