package vn.lanbevan.skylightsdk;

/**
 * Implemented by the host Activity: EventFBManager tells it when an event dialog closes (code 0, msg = MoboID) or
 * when the event server answers with an account code (104, 106).
 */
public interface OnEventListener {
	void onEventNotify(int code, String msg);
}
