/*
 * Defines a contract that turns an IdQuery into an array of long ids.
 */
package app.keys;

import app.IdQuery;

public interface IdProvider {

  long[] getIds(IdQuery idQuery);

}
