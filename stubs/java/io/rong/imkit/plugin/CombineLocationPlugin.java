// Stand-in for the IM UI kit's CombineLocationPlugin (send or share a location): as DefaultLocationPlugin.
package io.rong.imkit.plugin;

public class CombineLocationPlugin extends DefaultLocationPlugin {
}
