// Stand-in for the card terminal's SDK (not served by any registry): the card that the run holds
// to the terminal. A run presents one card, magnetic (tracks) or chip or contactless (EMV tags).
package com.pax.mposapi;

import java.util.Map;

public class PresentedCard {
	public static final int MAGNETIC = 1;
	public static final int CHIP = 2;
	public static final int CONTACTLESS = 3;

	static int kind = 0;
	static String[] tracks;
	static Map<Integer, byte[]> tags;

	public static synchronized void presentMagnetic(String track1, String track2, String track3) {
		kind = MAGNETIC;
		tracks = new String[] { track1, track2, track3 };
	}

	public static synchronized void presentChip(Map<Integer, byte[]> emvTags) {
		kind = CHIP;
		tags = emvTags;
	}

	public static synchronized void presentContactless(Map<Integer, byte[]> emvTags) {
		kind = CONTACTLESS;
		tags = emvTags;
	}

	public static synchronized void remove() {
		kind = 0;
	}

	static synchronized boolean isPresent(int cardKind) {
		return kind == cardKind;
	}

	static synchronized byte[] tag(int tag) {
		return tags == null ? null : tags.get(tag);
	}
}
