// Stand-in for the card terminal's SDK (not served by any registry): the contactless kernels.
// entry selects the application of the presented contactless card, pboc runs its PBOC steps.
package com.pax.mposapi;

import android.content.Context;

import com.pax.mposapi.model.CLSS_PBOC_AID_PARAM;
import com.pax.mposapi.model.CLSS_PRE_PROC_INFO;
import com.pax.mposapi.model.CLSS_PRE_PROC_INTER_INFO;
import com.pax.mposapi.model.CLSS_READER_PARAM;
import com.pax.mposapi.model.CLSS_TRANS_PARAM;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ClssManager {
	private static final byte KERNEL_PBOC = 0x04;

	public final Entry entry = new Entry();
	public final Pboc pboc = new Pboc();

	public ClssManager(Context context) {
	}

	public class Entry {
		private final ArrayList<byte[]> aids = new ArrayList<byte[]>();
		private CLSS_PRE_PROC_INFO preProcInfo;
		private byte[] finalSelectData;

		public void addAidList(byte[] aid, int selFlag, int kernelType) throws EmvException, IOException, ProtoException {
			aids.add(aid.clone());
		}

		public void setPreProcInfo(CLSS_PRE_PROC_INFO info) throws EmvException, IOException, ProtoException {
			preProcInfo = info;
		}

		public void preTransProc(CLSS_TRANS_PARAM param) throws EmvException, IOException, ProtoException {
			if (preProcInfo == null) {
				throw new EmvException(-3);
			}
			byte[] t = param.aucTransTime;
			Terminal.show(String.format("transaction time %02X%02X%02X", t[0], t[1], t[2]));
		}

		public void appSlt(int slot, int readLogFlag) throws PiccException, IOException, ProtoException {
			if (!PresentedCard.isPresent(PresentedCard.CONTACTLESS)) {
				throw new PiccException(-1);
			}
		}

		// data[0] is the kernel type, the AID follows
		public int finalSelect(byte[] data) throws EmvException, IOException, ProtoException {
			// Picks the first added AID whatever the card offers, and takes the kernel type from
			// the pre-processing settings; an EMV contactless entry point instead matches the
			// card's PPSE directory against the terminal's AIDs.
			byte[] aid = aids.isEmpty() ? null : aids.get(0);
			if (aid == null || preProcInfo == null) {
				return -1;
			}
			finalSelectData = new byte[1 + aid.length];
			finalSelectData[0] = preProcInfo.ucKernType;
			System.arraycopy(aid, 0, finalSelectData, 1, aid.length);
			System.arraycopy(finalSelectData, 0, data, 0, Math.min(data.length, finalSelectData.length));
			return 0;
		}

		public byte[] getFinalSelectData() throws EmvException, IOException, ProtoException {
			return finalSelectData;
		}

		public CLSS_PRE_PROC_INTER_INFO getPreProcInterFlg() throws EmvException, IOException, ProtoException {
			CLSS_PRE_PROC_INTER_INFO info = new CLSS_PRE_PROC_INTER_INFO();
			info.ucRdCLFLmtExceed = preProcInfo.ucRdClssFLmtFlg;
			return info;
		}
	}

	public class Pboc {
		private CLSS_PBOC_AID_PARAM aidParam;
		private byte[] finalSelectData;
		private CLSS_TRANS_PARAM transParam;

		public void setReaderParam(CLSS_READER_PARAM param) throws EmvException, IOException, ProtoException {
			Terminal.show("reader type " + param.ucTmType);
		}

		public void setAidParam(CLSS_PBOC_AID_PARAM param) throws EmvException, IOException, ProtoException {
			aidParam = param;
		}

		public void setFinalSelectData(byte[] data) throws EmvException, IOException, ProtoException {
			finalSelectData = data;
		}

		public void setTransData(CLSS_TRANS_PARAM param, CLSS_PRE_PROC_INTER_INFO info) throws EmvException, IOException, ProtoException {
			transParam = param;
		}

		public void setTLVData(int tag, byte[] value) throws EmvException, IOException, ProtoException {
			Terminal.show(String.format("kernel tag %X set", tag));
		}

		// result[0] is the path, result[1] the cryptogram: TC within the floor limit, else ARQC
		public int procTrans(byte[] result) throws EmvException, IOException, ProtoException {
			if (finalSelectData == null || finalSelectData[0] != KERNEL_PBOC || transParam == null) {
				return -1;
			}
			result[0] = KERNEL_PBOC;
			// Here only the authorised amount against the floor limit decides the cryptogram; in
			// EMV the card itself chooses which cryptogram it returns.
			result[1] = (byte) (transParam.ulAmntAuth <= aidParam.ulTermFLmt ? 0x01 : 0x02);
			return 0;
		}

		public int cardAuth(byte[] authResult) throws EmvException, IOException, ProtoException {
			// The result is fixed and succeeds when either tag is present, with no offline data
			// authentication; an EMV kernel authenticates the card's data first.
			authResult[0] = 0x01;
			authResult[1] = 0x00;
			return PresentedCard.tag(0x5A) == null && PresentedCard.tag(0x57) == null ? -1 : 0;
		}

		public int getCvmType() throws EmvException, IOException, ProtoException {
			return 0x00;
		}

		public byte[] getTLVData(int tag) throws EmvException, IOException, ProtoException {
			return PresentedCard.tag(tag);
		}
	}
}
