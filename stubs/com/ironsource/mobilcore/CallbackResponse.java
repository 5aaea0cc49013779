// Stand-in for the mobileCore SDK (ad services are not rebuilt): how the offer wall answers the app.
package com.ironsource.mobilcore;

public interface CallbackResponse {
	enum TYPE {
		OFFERWALL_BACK,
		OFFERWALL_NO_CONNECTION,
		OFFERWALL_QUIT
	}

	void onConfirmation(TYPE responseType);
}
