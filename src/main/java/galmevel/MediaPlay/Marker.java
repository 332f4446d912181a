/*
 * Empty interface with no methods, so implementing it only gives a class this type.
 */
package galmevel.MediaPlay;

public interface Marker {

}
