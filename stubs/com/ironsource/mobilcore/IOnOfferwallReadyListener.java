// Stand-in for the mobileCore SDK (ad services are not rebuilt): told when the offers are loaded.
package com.ironsource.mobilcore;

public interface IOnOfferwallReadyListener {
	void onOfferWallReady();
}
