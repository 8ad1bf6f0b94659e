/*
 * A final class with an empty body, so all of its behaviour comes from the class it extends.
 */
package com.garbenor.migraineapp.util.fastimage;

import A0.a_2;

public final class FastImageGlideModule extends a_2 {
}
