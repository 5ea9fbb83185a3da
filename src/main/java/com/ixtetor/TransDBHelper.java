/*
 * Creates database.db in the app's default database location with one wide trans table. Each row
 * records a single transaction: amounts, serial and voucher numbers with their "old" counterparts,
 * card data, response codes and EMV fields. Amounts and most identifiers are stored as text, while
 * flags, counters and modes use int columns.
 */
package com.ixtetor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TransDBHelper extends SQLiteOpenHelper {
	private static final int VERSION = 1;
	private static final String DB_NAME = "database.db";

	public TransDBHelper(Context context) {
		// Unlike PosDatabaseHelper, no directory is passed, so the plain file name resolves to the
		// app's private databases folder.
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * trans
	 */
	public void onCreate(SQLiteDatabase db) {
		// No primary key or constraint is declared, so rows are told apart only by their column
		// values. Renaming a column here means changing every query that names it.
		String sql = "create table trans(batchSendFlag int,"
				+ "tr_code text,"
				+ "ret_code text,"
				+ "amt text,"
				+ "tipamt text,"
				+ "disamt text,"
				+ "adjustamt text,"
				+ "CashBackAmt text,"
				+ "balance text,"
				+ "pos_ser text,"
				+ "oldpos_ser text,"
				+ "voucherNo text,"
				+ "oldVoucherNo text,"
				+ "batchNumer text,"
				+ "oldBatchNumber text,"
				+ "trans_no int,"
				+ "oldtrans_no int,"
				+ "pos_id text,"
				+ "unit_num text,"
				+ "otherUnitNum text,"
				+ "card_type text,"
				+ "card_name_en text,"
				+ "card_name_cn text,"
				+ "card_sn text,"
				+ "card_no text,"
				+ "date text,"
				+ "time text,"
				+ "freshid int,"
				+ "host_ser text,"
				+ "oldhost_ser text,"
				+ "authno text,"
				+ "oldAuthNo text,"
				+ "expiry text,"
				+ "enter_mode int,"
				+ "tellerNumber text,"
				+ "send_id int,"
				+ "send_fail int,"
				+ "adjusted int,"
				+ "authMode text,"
				+ "authUnit text,"
				+ "issuerResp text,"
				+ "centerResp text,"
				+ "recvBankResp text,"
				+ "issuerBankId text,"
				+ "recvBankId text,"
				+ "centerId text,"
				+ "emv_trans int,"
				+ "netInfoCode text,"
				+ "old_date text,"
				+ "trans_flag int,"
				+ "hidecardno_flag int,"
				+ "confirm_flag int,"
				+ "iccdata text,"
				+ "iccdataLen text,"
				+ "card_seq text,"
				+ "ic_online_id text,"
				+ "tc text,"
				+ "authRespCode text,"
				+ "TransResult text,"
				+ "TVR text,"
				+ "AID text,"
				+ "applable text,"
				+ "fallback int,"
				+ "TSI text,"
				+ "ATC text,"
				+ "Tag9f63 text,"
				+ "vis_qpboc_flag text,"
				+ "EcTrans text,"
				+ "Ec_Balance text,"
				+ "user_name text,"
				+ "dest_card_no text,"
				+ "dest_expiry text,"
				+ "payment text,"
				+ "item_no text,"
				+ "item_name text,"
				+ "first_amt text,"
				+ "fees_amt text," 
				+ "frees_mode text,"
				+ "cvd2 text,"
				+ "moble_Num text,"
				+ "dcc_rate text,"
				+ "dcc_fees text,"
				+ "write_id text,"
				+ "prt_id text,"
				+ "nii text,"
				+ "TCC text,"
				+ "CBCC text,"
				+ "nextpacket text,"
				+ "opt_out text,"
				+ "currencyamt text,"
				+ "currencytipamt text,"
				+ "vips_persons text,"
				+ "vips_usage text,"
				+ "vips_item_type text,"
				+ "vips_item_name text,"
				+ "vips_user_name text,"
				+ "vips_free_num text,"
				+ "integral_ex text,"
				+ "dest_user_name text,"
				+ "insure_No text,"
				+ "Increment_Code text)";

		// This runs only when the file does not exist yet. With VERSION 1 and an empty onUpgrade,
		// editing this statement does not change a table already on a device.
		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
