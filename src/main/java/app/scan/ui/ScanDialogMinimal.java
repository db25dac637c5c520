package app.scan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import app.printer.callback.MessageCallback;

/**
 * Only what PrinterSearchDialog calls of ScanDialog, while the camera scanner (ScanDialog.java,
 * the scanner issue) is still out of the build: the text a printer's QR code holds is typed in
 * rather than scanned, and handed to the callback. Delete this file when ScanDialog.java comes in.
 */
class ScanDialog extends AlertDialog {
	private final EditText text;
	private MessageCallback callback;

	ScanDialog(Context context) {
		super(context);
		setTitle("扫描");
		text = new EditText(context);
		text.setHint("[{\"sn\":\"\",\"ip\":\"\",\"port\":0}]");
		setView(text);
		setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (callback != null) callback.onMessage(text.getText().toString());
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
	}

	public void setResultCallback(MessageCallback callback) {
		this.callback = callback;
	}
}
