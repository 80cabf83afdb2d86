/*
 * Builds volume bars as paths in data space and draws them scaled into a strip along the bottom of
 * the chart. prepare walks the bars from visibleCount to totalCount. It adds each bar to the
 * positive or negative path inherited from ForestPlotter, and it extends the x range and the
 * minVol/maxVol range in minMax. draw runs only on the pass matching typeId 8. It computes a
 * matrix from the volume range and a clip rect shrunk to the bottom widthRatio of the canvas, then
 * hands the paths and that matrix to drawPaths.
 */
package com.norvotor.chartfragment.plotter

import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Path
import com.norvotor.chartfragment.types.DrawContext
import com.norvotor.chartfragment.types.PrepContext

/**
 * 绘制成交量的绘图区对象
 */
class VolumePlotter : ForestPlotter()
{
    /**
     * Reused by every draw to hold the volume-to-pixel transform.
     */
    private val matrix = Matrix()

    /**
     * 准备阶段, 计算所有部分的数据范围
     * @param prepContext 传入的数据
     * @param plotConfig 画线配置
     */
    override fun prepare(prepContext: PrepContext, plotConfig: Plotter.Config)
    {
        val dataSet = prepContext.dataSet ?: return
        if(plotConfig !is Config)
            return

        // Half of barWidth on each side, so each rectangle spans barWidth around its index.
        val lineWidth = plotConfig.barWidth * 0.5f

        val pathPositive = positivePath
        val pathNegative = negativePath

        pathPositive.reset()
        pathNegative.reset()
        var lastVolume = Float.NaN

        for(index in prepContext.visibleCount until prepContext.totalCount)
        {
            val point = dataSet.getPoint(index)

            val currentVolume = plotConfig.getValue(point).toFloat()
            if(!currentVolume.isNaN())
            {
                // A bar goes to the negative path only when it is lower than the previous non-NaN
                // volume. The first bar, and a bar equal to the previous one, go to the positive
                // path.
                val path = if(lastVolume > currentVolume) pathNegative else pathPositive
                if(currentVolume > 0f)
                {
                    path.addRect(index.toFloat() - lineWidth, 0f,
                            index.toFloat() + lineWidth, currentVolume, Path.Direction.CW)
                }
                else
                {
                    // A zero or negative volume draws a flat segment at 0 instead of a rectangle.
                    path.moveTo(index.toFloat() - lineWidth, 0f)
                    path.lineTo(index.toFloat() + lineWidth, 0f)
                }

                lastVolume = currentVolume
            }

            // The x range grows even for bars whose volume is NaN.
            prepContext.minMax.includeX(index.toDouble())

            // 更新成交量的最小最大值
            val minMax = prepContext.minMax
            val volume = currentVolume.toDouble()
            if(!volume.isNaN())
            {
                // A NaN minVol or maxVol counts as unset, so the first real volume initialises it.
                if(minMax.minVol.isNaN() || volume < minMax.minVol)
                    minMax.minVol = volume
                if(minMax.maxVol.isNaN() || volume > minMax.maxVol)
                    minMax.maxVol = volume
            }
        }
    }

    /**
     * 重写Draw方法, 使之绘制指定的一部分
     * @param drawContext Draw方法调用上下文
     * @param plotConfig 画线配置
     */
    override fun draw(drawContext: DrawContext, plotConfig: Plotter.Config)
    {
        if(drawContext.drawPass != plotConfig.typeId)
            return

        if(plotConfig is Config)
        {

            val matrix = this.matrix
            val bottomRatio = plotConfig.widthRatio

            val clipRect = drawContext.volClipRect
            drawContext.canvas.getClipBounds(clipRect.value)

            // The paired swapVolume calls bracket computeMatrix, and the finally makes the second
            // call run even if computeMatrix throws.
            drawContext.minMax.swapVolume()
            try
            {
                // Example: with a clip bottom of 500 and a ratio of 0.2, top becomes 400, so the
                // bars fill the lowest 100 pixels.
                clipRect.value.top = ((1.0f - bottomRatio) * clipRect.value.bottom).toInt()
                DrawContext.computeMatrix(drawContext.minMax, clipRect.value, matrix)
            }
            finally
            {
                drawContext.minMax.swapVolume()
            }
            drawPaths(drawContext.canvas, plotConfig, matrix)
        }
    }

    /**
     * 画线配置
     * @param positiveColor 正向成交的颜色
     * @param negativeColor 负向成交的颜色
     */
    open class Config(positiveColor: Int = Color.GRAY,
                      negativeColor: Int = Color.LTGRAY) : ForestPlotter.Config(
            positiveColor,
            negativeColor,
            getValue = { point -> point?.valueAt(1) ?: Double.NaN },
            typeId = 8)
    {
        // 只画下面的百分之多少范围
        val widthRatio: Float = 0.2f
    }


}
