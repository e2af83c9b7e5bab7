/*
 * Declares an empty marker type with no methods.
 */
package com.hikvision.swdf.util.network;

public interface Response {

}
