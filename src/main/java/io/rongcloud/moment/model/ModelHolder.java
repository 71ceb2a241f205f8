/*
 * Holds two empty nested classes, Item and Extra, with no members.
 */
package io.rongcloud.moment.model;

public class ModelHolder {
  public static class Item {}

  public static class Extra {}
}
