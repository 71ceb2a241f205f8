// Stand-in for the IM UI kit's ILinkClickListener: told of a click on a link in message text.
package io.rong.imkit.widget;

public interface ILinkClickListener {
    boolean onLinkClick(String link);
}
