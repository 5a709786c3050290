/*
 * Stand-in for FreeWheel's IAdContext: one ad request with what it asks for, its event listeners
 * and the ad slots that it returned.
 */
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.view.View;

import java.util.List;

public interface IAdContext {

	IConstants getConstants();

	void addKeyValue(String key, String value);

	void setProfile(String profile, String globalLevelProfile, String slotProfile, String fallbackProfile);

	void setSiteSection(String id, int random, int networkId, String idType, int fallbackId);

	void setVideoAsset(String id, double duration, String location, String autoPlayType, int random,
			int networkId, String idType, int fallbackId, String durationType);

	void addSiteSectionNonTemporalSlot(String customId, String adUnit, int width, int height, String slotProfile,
			boolean acceptCompanion, String initialAdOption, String acceptPrimaryContentType, int maxSlotDuration,
			String compatibleDimensions);

	void setActivity(Activity activity);

	void registerVideoDisplay(View videoDisplay);

	void setActivityState(String state);

	/** Calls listener with each event of type eventType. */
	void addEventListener(String eventType, IEventListener listener);

	/** Sends the request; EVENT_REQUEST_COMPLETE tells when it is done. */
	void submitRequest(double timeoutSeconds);

	List<ISlot> getSiteSectionNonTemporalSlots();

	List<ISlot> getSlotsByTimePositionClass(String timePositionClass);

	/** The slot returned under customId, or null. */
	ISlot getSlotByCustomId(String customId);
}
