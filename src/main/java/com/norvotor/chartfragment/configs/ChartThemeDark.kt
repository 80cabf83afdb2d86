/*
 * Abstract dark theme that inherits every ChartTheme default unchanged.
 */
package com.norvotor.chartfragment.configs

abstract class ChartThemeDark : ChartTheme() {

}
