package com.norvotor.chartfragment.types

/**
 * Bar periods, in the order the legend lists them. seconds is the length of one bar.
 */
enum class Period(val seconds: Int) {
    NONE(0),
    TICK(1),
    MIN_1(60),
    MIN_3(180),
    MIN_5(300),
    MIN_10(600),
    MIN_15(900),
    MIN_30(1800),
    MIN_60(3600),
    HOUR_4(14400),
    DAY(86400),
    WEEK(604800),
    MONTH(2678400),
    QUARTER(8035200),
    YEAR(32140800),
    YEAR_10(321408000)
}
