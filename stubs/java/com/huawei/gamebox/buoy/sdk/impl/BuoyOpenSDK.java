// Stand-in for the game-centre SDK, which is not rebuilt here: no game role has been saved.
package com.huawei.gamebox.buoy.sdk.impl;

import android.content.Context;

import java.util.HashMap;

public class BuoyOpenSDK {
	private static final BuoyOpenSDK INSTANCE = new BuoyOpenSDK();

	public static BuoyOpenSDK getIntance() {
		return INSTANCE;
	}

	/** The saved game role (gameRole, gameRank, gameArea); empty, as none is saved. */
	public HashMap<String, String> getRoleInfo(Context context) {
		return new HashMap<String, String>();
	}
}
