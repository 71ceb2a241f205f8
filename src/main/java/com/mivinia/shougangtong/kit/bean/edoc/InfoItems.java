package com.mivinia.shougangtong.kit.bean.edoc;

/**
 * One entry of the "infoItems" list of a cloud document folder answer. Nothing reads its fields,
 * so it carries none.
 */
public class InfoItems {
}
