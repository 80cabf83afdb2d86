/*
 * Gives the UI layer the shared RealTimeRepository singleton and keeps no state of its own.
 */
package com.telmetor.brainstem.screens.realtime

import androidx.lifecycle.ViewModel

class RealTimeViewModel : ViewModel() {
    val repository = RealTimeRepository
}
