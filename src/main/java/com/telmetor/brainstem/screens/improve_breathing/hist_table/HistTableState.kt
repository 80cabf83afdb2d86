/*
 * Pairs the table points with a loading flag; withPoints builds a state with new points and the
 * same flag.
 */
package com.telmetor.brainstem.screens.improve_breathing.hist_table

data class HistTableState (
    val points: List<HistTablePoint>,
    val isLoading: Boolean,
) {
    companion object {
        fun withPoints(state: HistTableState, points: List<HistTablePoint>): HistTableState {
            return HistTableState(points, state.isLoading) }
    }
}
