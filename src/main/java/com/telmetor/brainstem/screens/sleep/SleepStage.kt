package com.telmetor.brainstem.screens.sleep

/**
 * The calculator starts in UNKNOWN and never builds segments for UNKNOWN or UNDEFINED.
 */
enum class SleepStage {
    UNKNOWN,    // Initial state
    UNDEFINED,  // Excluded from the hypnogram
    DEEP,       // Deep sleep
    LIGHT,      // Light sleep
    REM,        // REM sleep
    AWAKE       // Wake time
}
