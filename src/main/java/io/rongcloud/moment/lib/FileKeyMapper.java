/*
 * Maps a local File to the string key that identifies it.
 */
package io.rongcloud.moment.lib;

import java.io.File;

public interface FileKeyMapper {
  /**
   * 获取文件对应的key
   */
  String toFileKey(File file);
}
