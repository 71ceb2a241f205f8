package com.mivinia.shougangtong.kit.error;

import io.rong.imkit.widget.provider.SightMessageItemProvider;

/**
 * The short video message item that NotifyTemplateModule registers with the video module: the
 * video's cover and length; a tap plays it.
 */
public class NotifyMessageTemplate extends SightMessageItemProvider {
}
