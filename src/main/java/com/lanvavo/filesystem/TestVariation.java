/*
 * Holds a test's variation count and, when built from values, those values too; the count then
 * equals their number.
 */
package com.lanvavo.filesystem;

public class TestVariation {
  private int count;
  private Object[] values;

  public TestVariation(int count) {
    this.count = count;
    values = null;
  }

  public TestVariation(Object[] values) {
    this.count = values.length;
    this.values = values;
  }

  public int getCount() {
    return count;
  }

  public Object[] getValues() {
    return values;
  }

}
