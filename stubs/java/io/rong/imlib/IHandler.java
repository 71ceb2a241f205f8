// Stand-in for the IM SDK's service handle given to modules when the client service connects.
package io.rong.imlib;

public interface IHandler {
}
