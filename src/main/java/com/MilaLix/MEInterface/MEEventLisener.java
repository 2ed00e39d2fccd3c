/*
 * Declares an empty interface with no methods.
 */
package com.MilaLix.MEInterface;

public interface MEEventLisener{

}
