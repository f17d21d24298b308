package com.LorlaTro;

/**
 * Background music switch. The game holds no music resource, so only the wanted state and the
 * state last applied are kept.
 */
public class MusicHW {
	static boolean m_isPlayBgm = true;
	static boolean m_isPlayBgmPre = false;

	public MusicHW() {
	}
}
