/*
 * Empty marker interface with no methods, so implementers take on no obligations.
 */
package com.htc.sense.ime.latinim.Intf;

public interface ILatinVendorEngine {

}
