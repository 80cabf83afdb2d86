package com.norvotor.chartfragment.types

/**
 * Commands SubChartList.dispatchParallelWork sends to every render: start a calculation when the
 * input changed, publish finished results for drawing, or drop the drawn data.
 */
enum class ParallelWorkCommand { UpdateDrawnDataset, CopyCalculated, SetEmpty }
