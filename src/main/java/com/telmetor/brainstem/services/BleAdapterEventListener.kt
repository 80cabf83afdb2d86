/*
 * Marker type with no members, which MonitorService collects and casts on adapter changes.
 */
package com.telmetor.brainstem.services

interface BleAdapterEventListener
