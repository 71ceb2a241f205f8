/*
 * Groups plain mutable holders with public fields: a feed repo, a text value, and load parameters
 * for a moment id with a refresh flag.
 */
package io.rongcloud.moment.lib;

import io.rongcloud.moment.lib.model.repo.FeedRepo;

public class MomentHolders {
  public static class FeedHolder {
    public FeedRepo feedRepo;
  }

  public static class TextHolder {
    public String text;
  }

  public static class LoadParams {
    public String momentId;
    public boolean refresh;
  }
}
