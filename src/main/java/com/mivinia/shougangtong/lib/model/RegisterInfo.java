package com.mivinia.shougangtong.lib.model;

/**
 * The answer to registering a new account.
 */
public class RegisterInfo {
}
