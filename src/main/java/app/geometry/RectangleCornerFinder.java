/*
 * Finds a roughly square dark region in a ZXing BitMatrix and returns four points near its
 * corners. The constructor fixes a small seed box around a centre point. detect grows that box
 * outward one side at a time while dark pixels lie on the edge being tested. It then searches
 * diagonally inward from each corner of the final box for the first dark pixel and shifts the four
 * hits by one pixel. Every failure throws NotFoundException. detect works on local copies of the
 * box, so repeated calls start from the same seed.
 */
package app.geometry;

import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.BitMatrix;

public final class RectangleCornerFinder {

	private final BitMatrix image;
	private final int top;
	private final int bottom;
	private final int left;
	private final int right;
	private final int height;
	private final int width;

	public RectangleCornerFinder(BitMatrix image) {
		// The default seed is a 10-pixel box centred in the image.
		this(image, 10, image.getWidth() / 2, image.getHeight() / 2);
	}

	public RectangleCornerFinder(BitMatrix image, int init_size, int x, int y) {
		this.image = image;

		height = image.getHeight();
		width = image.getWidth();

		// With init_size 10 and x 50, left is 45 and right 55; an odd size such as 11 still gives
		// a halfsize of 5.
		int halfsize = init_size / 2;
		left = x - halfsize;
		right = x + halfsize;
		top = y - halfsize;
		bottom = y + halfsize;

		if (top < 0 || left < 0 || bottom >= height || right >= width) {
			// A constructor without a throws clause cannot throw the checked NotFoundException
			// directly, so it goes through the helper unwrapped.
			throw rethrowUnchecked(NotFoundException.getNotFoundInstance());
		}
	}

	/**
	 * Adjust the corners
	 */
	private ResultPoint[] expandCorners(ResultPoint bottomRight, ResultPoint bottomLeft, ResultPoint topRight, ResultPoint topLeft) {
		float bottomRightX = bottomRight.getX();
		float bottomRightY = bottomRight.getY();
		float bottomLeftX = bottomLeft.getX();
		float bottomLeftY = bottomLeft.getY();
		float topRightX = topRight.getX();
		float topRightY = topRight.getY();
		float topLeftX = topLeft.getX();
		float topLeftY = topLeft.getY();
		// The one-pixel shifts applied depend on whether the bottomRight point lies left of the
		// image's vertical centre; with width 100, an x of 40 selects the first set. Both branches
		// return the points in the order topLeft, bottomLeft, topRight, bottomRight.
		if (bottomRightX < ((float) width) / 2) {
			return new ResultPoint[] { new ResultPoint(topLeftX - 1, topLeftY + 1), new ResultPoint(bottomLeftX + 1, bottomLeftY + 1),
					new ResultPoint(topRightX - 1, topRightY - 1), new ResultPoint(bottomRightX + 1, bottomRightY - 1) };
		} else {
			return new ResultPoint[] { new ResultPoint(topLeftX + 1, topLeftY + 1), new ResultPoint(bottomLeftX + 1, bottomLeftY - 1),
					new ResultPoint(topRightX - 1, topRightY + 1), new ResultPoint(bottomRightX - 1, bottomRightY - 1) };
		}
	}

	/**
	 * Both ends are inclusive. A horizontal check scans the row fixedColumnRow across columns; a
	 * vertical check scans the column fixedColumnRow across rows.
	 */
	private boolean hasBlackInLine(int fromRowColumn, int toRowColumn, int fixedColumnRow, boolean horizontal) {
		if (horizontal) {
			for (int x = fromRowColumn; x <= toRowColumn; x++) {
				if (image.get(x, fixedColumnRow)) {
					return true;
				}
			}
		} else {
			for (int y = fromRowColumn; y <= toRowColumn; y++) {
				if (image.get(fixedColumnRow, y)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Find black item for a given segment
	 */
	private ResultPoint findBlackOnSegment(float startX, float startY, float stopX, float stopY) {

		// The number of samples is the segment length rounded, and the stop point itself is never
		// sampled. A length of 0 makes the steps non-finite, but the loop does not run, so the
		// result is null.
		int dist = GeometryUtils.round(GeometryUtils.distance(startX, startY, stopX, stopY));
		float xStep = (stopX - startX) / dist;
		float yStep = (stopY - startY) / dist;

		// Sample every point in the segment
		for (int i = 0; i < dist; i++) {
			int x = GeometryUtils.round(startX + i * xStep);
			int y = GeometryUtils.round(startY + i * yStep);
			if (image.get(x, y)) {
				return new ResultPoint(x, y);
			}
		}
		return null;
	}

	/**
	 * Detects a rectangular region of black and white -- mostly black -- with more or less
	 * square proportions. Designed to detect a rectangle containing a multiple concentric
	 * squares in a finder pattern of a given size, starting at given coordinates.
	 * 
	 * @return
	 *            the corners of the detected region
	 * @throws NotFoundException
	 *            if no region is found
	 */
	public ResultPoint[] detect() throws NotFoundException {

		// Starting true makes the outer loop run at least once.
		boolean found = true;

		int top = this.top;
		int bottom = this.bottom;
		int left = this.left;
		int right = this.right;

		boolean size_exceeded = false;
		// Set once any pass has grown the region
		boolean any_found = false;

		// These flags persist across passes. Until a side first meets dark pixels it keeps moving
		// outward over empty lines; after that, the first empty line stops it.
		boolean right_border = false;
		boolean bottom_border = false;
		boolean left_border = false;
		boolean top_border = false;

		while (found) {

			found = false;

			// Look left at top, top right corner
			boolean least_one = true;
			// For example, with right_border false and empty columns, right steps outward until it
			// reaches a dark column or the image width.
			while ((least_one || !right_border) && right < width) {
				least_one = hasBlackInLine(top, bottom, right, false);
				if (least_one) {
					right++;
					right_border = true;
					found = true;
				} else {
					if (!right_border) {
						right++;
					}
				}
			}

			// Reaching any image edge aborts the whole search, and the method ends in
			// NotFoundException.
			if (right >= width) {
				size_exceeded = true;
				break;
			}

			// At right, look down
			least_one = true;
			// This side uses the right value just widened, so each side sees the box as grown by
			// the sides before it.
			while ((least_one || !bottom_border) && bottom < height) {
				least_one = hasBlackInLine(left, right, bottom, true);
				if (least_one) {
					found = true;
					bottom++;
					bottom_border = true;
				} else {
					if (!bottom_border) {
						bottom++;
					}
				}
			}

			if (bottom >= height) {
				size_exceeded = true;
				break;
			}

			// At bottom, look left
			least_one = true;
			while ((least_one || !left_border) && left >= 0) {
				least_one = hasBlackInLine(top, bottom, left, false);
				if (least_one) {
					found = true;
					left--;
					left_border = true;
				} else {
					if (!left_border) {
						left--;
					}
				}
			}

			if (left < 0) {
				size_exceeded = true;
				break;
			}

			// At left, look up
			least_one = true;
			while ((least_one || !top_border) && top >= 0) {
				least_one = hasBlackInLine(left, right, top, true);
				if (least_one) {
					found = true;
					top--;
					top_border = true;
				} else {
					if (!top_border) {
						top--;
					}
				}
			}

			if (top < 0) {
				size_exceeded = true;
				break;
			}

			// The outer loop repeats until a full pass over all four sides grows nothing.
			if (found) {
				any_found = true;
			}
		}
		// Success needs the box to stay inside the image and at least one pass to have grown it.
		if (!size_exceeded && any_found) {
			// The width bounds how far the corner diagonals may move inward, for all four corners.
			int diffX = right - left;

			// Right corner
			ResultPoint xRight = null;
			int d = 1;
			while (xRight == null && d < diffX) {
				// Diagonals are cut across the bottom-left corner with growing d; at d of 1 the
				// segment runs from (left, bottom-1) to (left+1, bottom), and the first dark pixel
				// found wins.
				xRight = findBlackOnSegment(left, bottom - d, left + d, bottom);
				d++;
			}
			if (xRight == null) {
				throw NotFoundException.getNotFoundInstance();
			}

			// Bottom corner
			ResultPoint xBottom = null;
			int d2 = 1;
			while (xBottom == null && d2 < diffX) {
				// The same diagonal search, here across the top-left corner.
				xBottom = findBlackOnSegment(left, top + d2, left + d2, top);
				d2++;
			}

			if (xBottom == null) {
				throw NotFoundException.getNotFoundInstance();
			}

			// Left corner
			ResultPoint xLeft = null;
			int d3 = 1;
			while (xLeft == null && d3 < diffX) {
				// Searches across the top-right corner, with diagonals stepping leftward and
				// downward from there.
				xLeft = findBlackOnSegment(right, top + d3, right - d3, top);
				d3++;
			}

			if (xLeft == null) {
				throw NotFoundException.getNotFoundInstance();
			}

			// Top corner
			ResultPoint xTop = null;
			int d4 = 1;
			while (xTop == null && d4 < diffX) {
				// Searches across the bottom-right corner.
				xTop = findBlackOnSegment(right, bottom - d4, right - d4, bottom);
				d4++;
			}
			if (xTop == null) {
				throw NotFoundException.getNotFoundInstance();
			}

			// The hits are passed by their position on the box: the bottom-right search as
			// bottomRight, bottom-left as bottomLeft, top-right as topRight, top-left as topLeft.
			return expandCorners(xTop, xRight, xLeft, xBottom);
		}
		throw NotFoundException.getNotFoundInstance();
	}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is erased at run time, so the original Throwable is thrown as is. The
		// declared RuntimeException return lets callers write throw in front of the call.
		throw (T) thrown;
	}
}
