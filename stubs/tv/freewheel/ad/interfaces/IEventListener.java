/*
 * Stand-in for FreeWheel's IEventListener: told of ad events.
 */
package tv.freewheel.ad.interfaces;

public interface IEventListener {

	void run(IEvent event);
}
