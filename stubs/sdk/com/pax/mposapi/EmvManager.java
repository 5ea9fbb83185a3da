// Stand-in for the card terminal's SDK (not served by any registry): the EMV kernel for the
// contact chip. Its steps work on the presented chip card and call the app's handler.
package com.pax.mposapi;

import android.content.Context;

import com.pax.mposapi.model.EMV_APPLIST;
import com.pax.mposapi.model.EMV_PARAM;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class EmvManager {
	public interface EmvCallbackHandler {
		int onOnlineProc(byte[] respCode, byte[] authCode, byte[] iAuthData, byte[] script) throws IOException, ProtoException;
		int onWaitAppSel(int tryCnt, int appNum, EMV_APPLIST[] apps) throws IOException, ProtoException;
		void onVerifyPinOk() throws IOException, ProtoException;
		int onSetParam() throws IOException, ProtoException;
		void onAdviceProc() throws IOException, ProtoException;
		int onCertVerify() throws IOException, ProtoException;
		int onGetHolderPwd(int pinFlag, int tryFlag, int remainCnt, int pinStatus) throws IOException, ProtoException;
		int onReferProc() throws IOException, ProtoException;
		int onInputAmount(String[] amts) throws IOException, ProtoException;
		int onUnknownTLVData(short tag, int len, byte[] data) throws IOException, ProtoException;
	}

	private static final int AID_TAG = 0x4F;
	private EmvCallbackHandler handler;
	private EMV_PARAM param = new EMV_PARAM();
	private final ArrayList<EMV_APPLIST> apps = new ArrayList<EMV_APPLIST>();
	private EMV_APPLIST selected;

	public EmvManager(Context context) {
	}

	public void setCallbackHandler(EmvCallbackHandler handler) {
		this.handler = handler;
	}

	public EMV_PARAM getParameter() throws EmvException, IOException, ProtoException {
		return param;
	}

	public void setParameter(EMV_PARAM param) throws EmvException, IOException, ProtoException {
		this.param = param;
	}

	public void addApp(EMV_APPLIST app) throws EmvException, IOException, ProtoException {
		apps.add(app);
		Terminal.show("DDOL " + dol(app.dDOL) + " TDOL " + dol(app.tDOL));
	}

	// a DOL as the app stores it: its length, then the tags and lengths
	private static String dol(byte[] stored) {
		StringBuilder hex = new StringBuilder();
		for (int i = 1; i <= (stored[0] & 0xFF); i++) {
			hex.append(String.format("%02X", stored[i]));
		}
		return hex.toString();
	}

	// 0 when the card's AID (tag 4F, or none) starts with an added application's AID
	public int appSelect(short slot, byte tryCnt) throws EmvException, IOException, ProtoException {
		byte[] cardAid = PresentedCard.tag(AID_TAG);
		for (EMV_APPLIST app : apps) {
			byte[] aid = Arrays.copyOf(app.AID, app.AidLen);
			if (cardAid == null || (cardAid.length >= aid.length && Arrays.equals(aid, Arrays.copyOf(cardAid, aid.length)))) {
				selected = app;
				return handler.onWaitAppSel(tryCnt, 1, new EMV_APPLIST[] { app });
			}
		}
		return -1;
	}

	public void readAppData() throws EmvException, IOException, ProtoException {
		if (selected == null || !PresentedCard.isPresent(PresentedCard.CHIP)) {
			throw new EmvException(-2);
		}
		Terminal.show("read application data of " + new String(selected.AppName).trim());
	}

	public int cardAuth() throws EmvException, IOException, ProtoException {
		// No offline data authentication is done here and only the handler's answer is returned,
		// unlike an EMV kernel, which checks the card's certificates.
		return handler.onCertVerify();
	}

	public int procTrans() throws EmvException, IOException, ProtoException {
		// Every transaction goes online once the setup and PIN callbacks return 0, with the
		// remaining PIN tries fixed at 3; an EMV kernel goes online only when action analysis asks
		// for it.
		int ret = handler.onSetParam();
		if (ret == 0) {
			ret = handler.onGetHolderPwd(0, 0, 3, 0);
		}
		if (ret == 0) {
			byte[] respCode = new byte[2];
			ret = handler.onOnlineProc(respCode, new byte[6], new byte[16], new byte[0]);
			Terminal.show(String.format("online response %02X%02X", respCode[0], respCode[1]));
		}
		return ret;
	}

	public byte[] getTLVData(short tag) throws EmvException, IOException, ProtoException {
		return PresentedCard.tag(tag);
	}
}
