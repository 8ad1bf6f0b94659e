/*
 * Declares no members of its own and only inherits from Constants.
 */
package com.garbenor.service.migraine.test;

import com.garbenor.service.common.Constants;

public interface MigraineTestFixture extends Constants {

}
