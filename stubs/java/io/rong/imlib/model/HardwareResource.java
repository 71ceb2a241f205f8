// Stand-in for the IM SDK's hardware resource kinds that modules may request.
package io.rong.imlib.model;

public class HardwareResource {
    public enum ResourceType { VIDEO, AUDIO }
}
