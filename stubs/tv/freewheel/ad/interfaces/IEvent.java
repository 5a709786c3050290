/*
 * Stand-in for FreeWheel's IEvent: an ad event, with its type and data keyed by IConstants'
 * INFO_KEY_ names.
 */
package tv.freewheel.ad.interfaces;

import java.util.Map;

public interface IEvent {

	String getType();

	Map<String, Object> getData();
}
