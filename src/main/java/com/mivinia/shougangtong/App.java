/*
 * Application class that takes all of its behavior from RceApp.
 */
package com.mivinia.shougangtong;

import com.mivinia.shougangtong.kit.RceApp;

public class App extends RceApp {
}
