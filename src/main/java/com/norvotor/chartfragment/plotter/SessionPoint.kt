/*
 * Declares an empty class that is visible only within this file.
 */
package com.norvotor.chartfragment.plotter

private class SessionPoint
