package chart

import android.content.Context
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.YAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler
import com.garbenor.migraineapp.util.LatoFont

/**
 * Left y-axis renderer of the detail charts: the axis labels use the app's bold Lato face, like
 * the labels of app.chart.XAxisRenderer2.
 */
class YAxisRenderer2(
    context: Context,
    viewPortHandler: ViewPortHandler,
    yAxis: YAxis,
    trans: Transformer,
) : YAxisRenderer(viewPortHandler, yAxis, trans) {

    init {
        yAxis.typeface = LatoFont.BOLD.typeFace
    }
}
