package com.norvotor.chartfragment.types

/**
 * State of a render's background calculation: None (idle), Active (queued or running on the worker
 * thread), Ready (finished and waiting to be published).
 */
enum class CalcState { None, Active, Ready }
