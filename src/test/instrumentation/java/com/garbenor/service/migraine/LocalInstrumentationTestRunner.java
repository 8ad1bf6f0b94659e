/*
 * Instrumentation runner whose suite holds every test class in this package and its subpackages;
 * getAllTests returns the same suite.
 */
package com.garbenor.service.migraine;

import android.test.InstrumentationTestRunner;
import android.test.suitebuilder.TestSuiteBuilder;

import junit.framework.TestSuite;

public class LocalInstrumentationTestRunner extends InstrumentationTestRunner {

  @Override
  public TestSuite getTestSuite() {
    return new TestSuiteBuilder(getClass()).includeAllPackagesUnderHere().build();
  }

  @Override
  public TestSuite getAllTests() {
    return getTestSuite();
  }
}
