/*
 * Keeps the share panel's character counter in step with its input field, showing the stored
 * length against the 80-character limit.
 */
package galmevel.MediaPlay;

import android.text.Editable;
import android.text.TextWatcher;

final class CounterTextWatcher implements TextWatcher {

	CounterTextWatcher(SharePanel sharePanel) {
		super();
		panel = sharePanel;
	}

	final SharePanel panel;

	@Override
	public final void afterTextChanged(Editable editable) {
		// Runs after onTextChanged has stored the new length, so the counter shows the current
		// count, such as "12/80".
		panel.countText.setText((new StringBuilder(String
				.valueOf(panel.textLength))).append("/")
				.append(80).toString());

	}

	@Override
	public final void beforeTextChanged(CharSequence charsequence, int i, int j,
			int k) {
		// Runs before onTextChanged, so this shows the length stored by the previous edit.
		panel.countText.setText((new StringBuilder(String
				.valueOf(panel.textLength))).append("/")
				.append(80).toString());
	}

	@Override
	public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {
		panel.textLength = SharePanel.inputField.getText().length();
	}

}
