/*
 * Declares an empty type with no fields or methods, so it carries no data.
 */
package com.mivinia.shougangtong.lib.model.internal;

public class DeviceBean {}
