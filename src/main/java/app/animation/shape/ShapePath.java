/*
 * Immutable description of a shape layer made of a name, an index, an h_2 value and a hidden flag.
 * createContent ignores the composition argument and builds an r_2 from the drawable, the parent
 * and this object, so the r_2 reads its settings back through the getters. The index appears only
 * in toString.
 */
package app.animation.shape;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.animation.content.r_2;

public class ShapePath implements ContentFactory {
	
	private final String name;
	private final int index;
	private final com.airbnb.lottie.model.animatable.h_2 shapePath;
	private final boolean hidden;

	public ShapePath(String name, int index, com.airbnb.lottie.model.animatable.h_2 shapePath, boolean hidden) {
        this.name = name;
        this.index = index;
        this.shapePath = shapePath;
		this.hidden = hidden;
    }

	@Override
	public com.airbnb.lottie.animation.content.c_2 createContent(LottieDrawable drawable, com.airbnb.lottie.h_2 composition,
			com.airbnb.lottie.model.layer.b_2 parent) {
		return new r_2(drawable, parent, this);
	}

	public String getName() {
		return name;
	}

	public com.airbnb.lottie.model.animatable.h_2 getShapePath() {
		return shapePath;
	}

	public boolean isHidden() {
		return hidden;
	}

	@Override
	public String toString() {
		return "ShapePath{" + "name=" + name + ", index=" + index + '}';
	}
}
