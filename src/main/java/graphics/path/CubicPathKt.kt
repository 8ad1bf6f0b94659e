/*
 * Builds android.graphics.Path objects from lists of cubic segments and maps a CubicPath through a
 * Matrix; both toPath variants fill a caller-supplied or new Path through pathFromCubics.
 */
package graphics.path

import android.graphics.Matrix
import android.graphics.Path
import androidx.collection.FloatFloatPair

@JvmOverloads
fun CubicPath.toPath(path: Path = Path()): Path =
    path.apply { pathFromCubics(path, cubics) }

fun CubicSequence.toPath(progress: Float, path: Path = Path()) = path.apply {
    pathFromCubics(path, cubicsAt(progress))
}

private fun pathFromCubics(path: Path, cubics: List<CubicSegment>) {
    var first = true
    with(path) {
        // Clears earlier contours so a reused Path ends up holding only these cubics.
        rewind()
        cubics.forEach {
            // Only the first segment's start becomes the moveTo point; each later cubicTo draws on
            // from the previous end.
            if (first) {
                moveTo(it.startX, it.startY)
                first = false
            }
            cubicTo(it.control1X, it.control1Y, it.control2X, it.control2Y, it.endX, it.endY)
        }
        close()
    }
}

fun CubicPath.transformed(matrix: Matrix): CubicPath {
    // One scratch array is reused for every point the transform visits.
    val points = FloatArray(2)
    return transform { x, y ->
        points[0] = x; points[1] = y
        matrix.mapPoints(points)
        FloatFloatPair(points[0], points[1])
    }
}
